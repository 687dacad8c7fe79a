package com.torbelor.njmotecpark.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Bottom popup with "相册" (position 0), "拍照" (position 1) and "取消". Picking 相册 or 拍照
 * calls onItemClick; any other dismiss (取消, outside touch, back) calls onDismiss.
 */
public class PhotoPopupWindow extends PopupWindow {
    private boolean picked;

    public PhotoPopupWindow(Context context, final OnItemClickListener listener) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        int padding = (int) (14 * context.getResources().getDisplayMetrics().density);
        String[] items = {"相册", "拍照", "取消"};
        for (int i = 0; i < items.length; i++) {
            final int position = i;
            TextView item = new TextView(context);
            item.setText(items[i]);
            item.setTextSize(16);
            item.setGravity(Gravity.CENTER);
            item.setPadding(0, padding, 0, padding);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    picked = position < 2;
                    dismiss();
                    if (position < 2) {
                        listener.onItemClick(position);
                    }
                }
            });
            layout.addView(item, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        setContentView(layout);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (!picked) {
                    listener.onDismiss();
                }
                picked = false;
            }
        });
    }

    public interface OnItemClickListener {
        void onItemClick(int position);

        void onDismiss();
    }
}
