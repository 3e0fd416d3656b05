package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the lzy image picker's preview-and-delete screen (com.lzy.imagepicker, which no
 * registry serves), opened by NewSendTopicBaseActivity on a picked picture with the extras it sends:
 * "extra_image_items" (the pictures' paths) and "selected_image_position". It shows one picture at a
 * time ("n/total"), taps step to the next, "删除" drops the one shown; leaving hands back the
 * pictures kept under "EXTRA_IMAGE_PATH", where the caller reads them.
 */
public class ImagePreviewDelActivity extends Activity {
    private static final String EXTRA_IMAGE_ITEMS = "extra_image_items";

    private ArrayList<String> mImages;
    private int mPosition;
    private TextView mCount;
    private ImageView mImage;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> images = (List<String>) getIntent().getSerializableExtra(EXTRA_IMAGE_ITEMS);
        mImages = images == null ? new ArrayList<>() : new ArrayList<>(images);
        mPosition = getIntent().getIntExtra("selected_image_position", 0);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        mCount = new TextView(this);
        Button delete = new Button(this);
        delete.setText("删除");
        mImage = new ImageView(this);
        root.addView(mCount);
        root.addView(delete);
        root.addView(mImage, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        mImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mImages.isEmpty()) {
                    mPosition = (mPosition + 1) % mImages.size();
                    show();
                }
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPosition < mImages.size()) {
                    mImages.remove(mPosition);
                }
                if (mImages.isEmpty()) {
                    finish();
                } else {
                    mPosition = Math.min(mPosition, mImages.size() - 1);
                    show();
                }
            }
        });
        show();
    }

    private void show() {
        if (mImages.isEmpty()) {
            return;
        }
        mPosition = Math.max(0, Math.min(mPosition, mImages.size() - 1));
        mCount.setText((mPosition + 1) + "/" + mImages.size());
        mImage.setImageBitmap(BitmapFactory.decodeFile(mImages.get(mPosition)));
    }

    @Override
    public void finish() {
        Intent data = new Intent();
        data.putStringArrayListExtra("EXTRA_IMAGE_PATH", mImages);
        setResult(RESULT_OK, data);
        super.finish();
    }
}
