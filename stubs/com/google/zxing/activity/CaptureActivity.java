// Stand-in for zxing's QR scanner: no camera, so a person types the code's text and OK returns it as "qr_scan_result".
package com.google.zxing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CaptureActivity extends AppCompatActivity {

    public static final String RESULT_EXTRA = "qr_scan_result";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        TextView label = new TextView(this);
        label.setText("Text of the QR code");
        root.addView(label);

        // Unlike a camera scanner, this reads no image: whatever is typed, even empty text, is
        // returned as the scan result when OK is pressed.
        final EditText input = new EditText(this);
        input.setHint("{\"imei\":\"...\"}");
        root.addView(input, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra(RESULT_EXTRA, input.getText().toString());
                setResult(RESULT_OK, data);
                finish();
            }
        });
        root.addView(ok);

        setContentView(root);
    }
}
