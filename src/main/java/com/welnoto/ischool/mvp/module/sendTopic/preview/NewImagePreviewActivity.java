/*
 * Previews the images picked for a post one at a time and lets the user drop some. init reads the
 * path list and the start index; tapping the image steps through the list and wraps to the first,
 * and the delete button removes the one shown. show keeps the index in range and closes the screen
 * once nothing is left. Every way out passes through the overridden finish, which returns the
 * current list with RESULT_OK.
 */
package com.welnoto.ischool.mvp.module.sendTopic.preview;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.view.TitleView;

import java.io.File;
import java.util.ArrayList;

/**
 * Previews the pictures chosen for a post ("EXTRA_IMAGE_PATH", from "EXTRA_SELECTED_IMAGE_POSITION"):
 * tap the picture for the next one, delete the one shown; leaving hands the list back under
 * "EXTRA_IMAGE_PATH" with RESULT_OK.
 */
public class NewImagePreviewActivity extends ActivityBase {
    private TitleView mTitleView;
    private ImageView mImageView;
    private ArrayList<String> mPaths;
    private int mPosition;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_new_image_preview;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mPaths = getIntent().getStringArrayListExtra("EXTRA_IMAGE_PATH");
        if (mPaths == null) {
            mPaths = new ArrayList<>();
        }
        mPosition = getIntent().getIntExtra("EXTRA_SELECTED_IMAGE_POSITION", 0);
        mTitleView = findViewById(R.id.image_preview_title);
        mImageView = findViewById(R.id.image_preview_image);
        mTitleView.setLeftButtonAsFinish(this);
        mTitleView.setRightButtonText(getString(R.string.circle2_delete));
        mTitleView.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteCurrent();
            }
        });
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mPaths.isEmpty()) {
                    // Wraps around: with 3 images, a tap at index 2 shows index 0.
                    mPosition = (mPosition + 1) % mPaths.size();
                    show();
                }
            }
        });
        show();
    }

    private void show() {
        if (mPaths.isEmpty()) {
            finish();
            return;
        }
        // Keeps the index in range after a delete or an out-of-range start extra: deleting the
        // last of 3 at index 2 leaves 2 images, so the index becomes 1.
        mPosition = Math.max(0, Math.min(mPosition, mPaths.size() - 1));
        mTitleView.setTitle((mPosition + 1) + "/" + mPaths.size());
        mImageView.setImageURI(Uri.fromFile(new File(mPaths.get(mPosition))));
    }

    /** Removes the picture shown; the last one removed closes the preview. */
    private void deleteCurrent() {
        if (!mPaths.isEmpty()) {
            // mPosition is an int, so this removes by position, not by value.
            mPaths.remove(mPosition);
        }
        show();
    }

    @Override
    public void finish() {
        Intent data = new Intent();
        data.putStringArrayListExtra("EXTRA_IMAGE_PATH", mPaths);
        setResult(RESULT_OK, data);
        super.finish();
    }
}
