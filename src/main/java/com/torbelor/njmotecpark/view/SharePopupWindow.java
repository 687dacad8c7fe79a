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
 * 底部分享弹窗：一行选项 微信(0)、朋友圈(1)、QQ(3)、QQ空间(4)，点击回调对应位置；取消 关闭弹窗。
 */
public class SharePopupWindow extends PopupWindow {

    private OnItemClickListener listener;

    public SharePopupWindow(Context context) {
        super(context);
        LinearLayout row = new LinearLayout(context);
        row.setBackgroundColor(Color.WHITE);
        addItem(row, "微信", 0);
        addItem(row, "朋友圈", 1);
        addItem(row, "QQ", 3);
        addItem(row, "QQ空间", 4);
        addItem(row, "取消", -1);
        setContentView(row);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // 有背景时点击弹窗外部即关闭
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    /**
     * 添加一个选项，position 为 -1 时是“取消”。
     */
    private void addItem(LinearLayout row, String text, final int position) {
        TextView item = new TextView(row.getContext());
        item.setText(text);
        item.setGravity(Gravity.CENTER);
        item.setPadding(0, 40, 0, 40);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position < 0) {
                    dismiss();
                } else {
                    listener.onItemClick(position);
                }
            }
        });
        row.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
