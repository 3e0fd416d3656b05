// Stand-in for the com.dtr zxing capture screen, which no registry serves. A camera and the
// vendor's decoder are not rebuilt: the screen shows that it is scanning, and handleDecode(text)
// is where a decoded code arrives (a test or run hands it the text it "sees"); like the library it
// then answers RESULT_OK with the text under "result" and closes.
package com.dtr.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setGravity(Gravity.CENTER);
        view.setText("扫描中…");
        setContentView(view);
    }

    /** A code was decoded: its text goes back to the caller. */
    public void handleDecode(String text) {
        Intent data = new Intent();
        data.putExtra("result", text);
        setResult(RESULT_OK, data);
        finish();
    }
}
