// Stand-in for Baidu's face liveness screen (com.baidu.idl.face.platform.ui.FaceLivenessActivity),
// which no registry serves. A camera and the vendor's liveness check are not rebuilt: the screen
// shows that it is checking, and onLivenessCompletion is where the outcome arrives (a test or run
// hands in the status and the frames, base64 JPEGs keyed "bestImage0"...). As in the SDK, an OK
// outcome marks the check complete (mIsCompletion) before a subclass handles it.
package com.baidu.idl.face.platform.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.baidu.idl.face.platform.FaceStatusEnum;

import java.util.HashMap;

public class FaceLivenessActivity extends Activity {

    /** True once the check has ended with OK. */
    protected boolean mIsCompletion = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setGravity(Gravity.CENTER);
        view.setText("请正对屏幕，进行活体检测");
        setContentView(view);
    }

    public void onLivenessCompletion(FaceStatusEnum status, String message, HashMap<String, String> base64ImageMap) {
        if (status == FaceStatusEnum.OK) {
            mIsCompletion = true;
        }
    }
}
