// Stand-in for com.google.android.cameraview.CameraView (not served). A camera is not rebuilt:
// what the lens sees is handed in by a test or run with showFrame(jpeg bytes); takePicture() then
// gives that picture to the callbacks, as the library does once the shutter fires. With no frame
// (no camera), takePicture() gives nothing.
package com.google.android.cameraview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class CameraView extends FrameLayout {

    public static final int FACING_BACK = 0;
    public static final int FACING_FRONT = 1;

    /** The library's callback; only the picture is of use here. */
    public abstract static class Callback {
        public void onPictureTaken(CameraView cameraView, byte[] data) {
        }
    }

    private final List<Callback> mCallbacks = new ArrayList<>();
    private int mFacing = FACING_BACK;
    private boolean mOpened;
    private byte[] mFrame;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addCallback(Callback callback) {
        mCallbacks.add(callback);
    }

    public void start() {
        mOpened = true;
    }

    public void stop() {
        mOpened = false;
    }

    public void setFacing(int facing) {
        mFacing = facing;
    }

    public int getFacing() {
        return mFacing;
    }

    /** What the lens sees now, as JPEG bytes. */
    public void showFrame(byte[] jpeg) {
        mFrame = jpeg;
    }

    public void takePicture() {
        if (!mOpened || mFrame == null) {
            return;
        }
        for (Callback callback : mCallbacks) {
            callback.onPictureTaken(this, mFrame);
        }
    }
}
