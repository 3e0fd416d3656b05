package com.welnoto.ischool.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dtr.zxing.activity.CaptureActivity;
import com.welnoto.ischool.scheme.SchemeParserManager;

/**
 * 扫一扫: opens the capture screen and then what the scanned code names (a web page, or an ischool
 * page or function), through the scheme parser.
 */
public class ScanQRCodeActivity extends Activity {

    private static final int REQUEST_SCAN = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the capture screen is already running; starting it again would open a
        // second one.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(this, CaptureActivity.class), REQUEST_SCAN);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SCAN && resultCode == RESULT_OK && data != null) {
            SchemeParserManager.showScheme(this, data.getStringExtra("result"));
        }
        // Finishes on every result, a cancel included; this screen has no content view of its own.
        finish();
    }
}
