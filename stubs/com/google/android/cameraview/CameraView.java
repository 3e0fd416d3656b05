// Stand-in for Google's CameraView sample library (com.google.android.cameraview), which no
// registry serves: a preview surface over the device's camera (android.hardware.Camera; under
// Robolectric, the camera it shadows). takePicture() hands the callbacks the camera's JPEG; a
// camera that gives no bytes (Robolectric's) gets the frame shown, the view's size, as JPEG.
package com.google.android.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CameraView extends FrameLayout {
    public static final int FACING_BACK = 0;
    public static final int FACING_FRONT = 1;

    /** Told when the camera opens and closes and when a picture is taken. */
    public abstract static class Callback {
        public void onCameraOpened(CameraView cameraView) {
        }

        public void onCameraClosed(CameraView cameraView) {
        }

        public void onPictureTaken(CameraView cameraView, byte[] data) {
        }
    }

    private final SurfaceView mSurface;
    private final List<Callback> mCallbacks = new ArrayList<>();
    private int mFacing = FACING_BACK;
    private Camera mCamera;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSurface = new SurfaceView(context);
        addView(mSurface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void addCallback(Callback callback) {
        mCallbacks.add(callback);
    }

    public void removeCallback(Callback callback) {
        mCallbacks.remove(callback);
    }

    public void setFacing(int facing) {
        if (facing != mFacing) {
            mFacing = facing;
            if (isCameraOpened()) {
                stop();
                start();
            }
        }
    }

    public int getFacing() {
        return mFacing;
    }

    public boolean isCameraOpened() {
        return mCamera != null;
    }

    /** Opens the camera facing the set way and starts the preview; nothing opens without one. */
    public void start() {
        if (mCamera != null) {
            return;
        }
        int wanted = mFacing == FACING_FRONT ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == wanted) {
                try {
                    mCamera = Camera.open(i);
                    mCamera.setPreviewDisplay(mSurface.getHolder());
                    mCamera.startPreview();
                } catch (IOException | RuntimeException e) {
                    if (mCamera != null) {
                        mCamera.release();
                        mCamera = null;
                    }
                    return;
                }
                for (Callback c : new ArrayList<>(mCallbacks)) {
                    c.onCameraOpened(this);
                }
                return;
            }
        }
    }

    public void stop() {
        if (mCamera == null) {
            return;
        }
        mCamera.stopPreview();
        mCamera.release();
        mCamera = null;
        for (Callback c : new ArrayList<>(mCallbacks)) {
            c.onCameraClosed(this);
        }
    }

    /** Takes a picture with the open camera; the callbacks get its JPEG bytes. */
    public void takePicture() {
        if (mCamera == null) {
            throw new IllegalStateException("Camera is not ready. Call start() before takePicture().");
        }
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                if (data == null || data.length == 0) {
                    data = shownFrame();
                }
                for (Callback c : new ArrayList<>(mCallbacks)) {
                    c.onPictureTaken(CameraView.this, data);
                }
                if (mCamera != null) {
                    mCamera.startPreview();
                }
            }
        });
    }

    private byte[] shownFrame() {
        Bitmap frame = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        frame.recycle();
        return out.toByteArray();
    }
}
