package com.welnoto.ischool.common;

import android.hardware.Camera;
import android.media.CamcorderProfile;

import java.util.List;

/**
 * 相机辅助: opens the back camera, picks the preview size that fits a view's shape and the best
 * camcorder profile for recording.
 */
public class CameraHelper {
    /** How far a size's aspect ratio may be from the view's and still count as fitting it. */
    private static final double ASPECT_TOLERANCE = 0.1;

    /** The back camera (the first camera when none faces back), or null when none opens. */
    public static Camera getCamera() {
        int count = Camera.getNumberOfCameras();
        if (count == 0) {
            return null;
        }
        // Camera 0 is kept when no camera faces back.
        int id = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                id = i;
                break;
            }
        }
        try {
            return Camera.open(id);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Of the sizes whose aspect ratio is within 0.1 of w:h, the one whose height is nearest h; when
     * none is, the one whose height is nearest h. Null for no sizes.
     */
    public static Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
        // A zero height would make the target ratio infinite or NaN.
        if (sizes == null || h == 0) {
            return null;
        }
        double targetRatio = (double) w / h;
        Camera.Size optimal = null;
        // The first pass keeps only sizes within the tolerance. The second runs only when the
        // first found none, and accepts every size. For a 1080x1920 view the target is 0.5625, so
        // 1280x720 (1.78) is skipped in the first pass.
        for (boolean fitRatio : new boolean[]{true, false}) {
            // Reset per pass. optimal is still null whenever the second pass runs.
            int minDiff = Integer.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (fitRatio && Math.abs((double) size.width / size.height - targetRatio) > ASPECT_TOLERANCE) {
                    continue;
                }
                if (Math.abs(size.height - h) < minDiff) {
                    optimal = size;
                    minDiff = Math.abs(size.height - h);
                }
            }
            if (optimal != null) {
                break;
            }
        }
        // Also null for an empty list.
        return optimal;
    }

    /** The back camera's profile of the highest quality it records. */
    public static CamcorderProfile getBestCamcorderProfile() {
        return CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
    }
}
