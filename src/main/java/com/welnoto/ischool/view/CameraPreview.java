package com.welnoto.ischool.view;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceView;

/**
 * 相机预览: the surface the camera draws its preview on; keeps the camera it shows and hands the
 * surface to the recorder.
 */
public class CameraPreview extends SurfaceView {
    /**
     * Only held here; this view never opens, starts or releases the camera.
     */
    private Camera mCamera;

    public CameraPreview(Context context) {
        super(context);
    }

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The camera shown, or null when it is released. */
    public void setCamera(Camera camera) {
        mCamera = camera;
    }

    public Surface getSurface() {
        // The holder's surface, used as the recorder's preview output.
        return getHolder().getSurface();
    }
}
