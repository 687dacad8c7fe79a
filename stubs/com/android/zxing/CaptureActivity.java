/* Plain stand-in for the zxing camera scanner (the camera is a device, not served): the code is
 * typed into a field; 确定 returns it as extra "result" with RESULT_OK, Back returns RESULT_CANCELED. */
package com.android.zxing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText editText = new EditText(this);
        Button button = new Button(this);
        button.setText("确定");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtra("result", editText.getText().toString()));
                finish();
            }
        });
        layout.addView(editText);
        layout.addView(button);
        setContentView(layout);
    }
}
