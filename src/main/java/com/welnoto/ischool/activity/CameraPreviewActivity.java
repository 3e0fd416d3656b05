/*
 * Shows the photo or video the camera screen saved, and reports back whether to use it. The media
 * type picks which of the two views is visible; use answers RESULT_OK and retake answers
 * RESULT_CANCELED, with no data in either.
 */
package com.welnoto.ischool.activity;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.welnoto.ischool.R;

/**
 * 拍摄预览: shows the photo or video CameraActivity just saved (EXTRA_FILES_PATH, EXTRA_MEDIA_TYPE);
 * "使用" answers RESULT_OK, "重拍" and back answer RESULT_CANCELED, so the camera screen keeps or
 * drops the file.
 */
public class CameraPreviewActivity extends ActivityBase {

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_camera_preview;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        String path = getIntent().getStringExtra(CameraActivity.EXTRA_FILES_PATH);
        // A missing media type counts as an image.
        int type = getIntent().getIntExtra(CameraActivity.EXTRA_MEDIA_TYPE, CameraActivity.EXTRA_MEDIA_TYPE_IMAGE);
        ImageView image = findViewById(R.id.camera_preview_image);
        VideoView video = findViewById(R.id.camera_preview_video);
        // Only the video type shows the video view; any other value is treated as an image.
        if (type == CameraActivity.EXTRA_MEDIA_TYPE_VIDEO) {
            image.setVisibility(View.GONE);
            video.setVisibility(View.VISIBLE);
            video.setVideoPath(path);
            video.start();
        } else {
            video.setVisibility(View.GONE);
            image.setVisibility(View.VISIBLE);
            // decodeFile returns null when the file cannot be read or decoded, which leaves the
            // image view blank.
            image.setImageBitmap(BitmapFactory.decodeFile(path));
        }
        findViewById(R.id.camera_preview_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the result code is returned; the caller already knows the file's path.
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
        findViewById(R.id.camera_preview_retake).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
    }
}
