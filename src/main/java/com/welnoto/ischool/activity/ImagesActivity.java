/*
 * Shows a list of pictures in a ViewPager, one ImageView a page, loaded with Glide. The
 * page-change listener keeps the page label up to date. Unless the IS_FROM_ISCHOOL flag is set,
 * each address passes through AttachHelper.getBigUrl before loading.
 */
package com.welnoto.ischool.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.welnoto.ischool.R;
import com.welnoto.ischool.util.AttachHelper;

import java.util.ArrayList;

/**
 * 看大图: the pictures of "extra_images" (web addresses or local files), one a page, opened at
 * "image_index", with "index/count" below; a tap closes it. An attachment's address is shown in
 * its big size, unless IS_FROM_ISCHOOL says the addresses are the school's own, shown as given.
 */
public class ImagesActivity extends ActivityBase {
    private static final String EXTRA_IMAGES = "extra_images";
    private static final String EXTRA_INDEX = "image_index";
    /**
     * Prefixed with the class name so the key can't clash with other extras.
     */
    private static final String IS_FROM_ISCHOOL = ImagesActivity.class.getName() + ".IS_FROM_ISCHOOL";

    private ArrayList<String> mImages;
    private boolean mFromIschool;
    private TextView mIndexText;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_images;
    }

    @Override
    protected int setStatusBarColor() {
        return Color.BLACK;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mImages = getIntent().getStringArrayListExtra(EXTRA_IMAGES);
        // A missing list is treated as none, which gives an empty pager and an empty label.
        if (mImages == null) {
            mImages = new ArrayList<>();
        }
        mFromIschool = getIntent().getBooleanExtra(IS_FROM_ISCHOOL, false);
        mIndexText = findViewById(R.id.images_index);
        ViewPager pager = findViewById(R.id.images_pager);
        pager.setAdapter(new ImagesAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // Clamps the start index into range: with 3 pictures, 7 becomes 2 and -1 becomes 0. With
        // none, min gives -1 and max raises it to 0.
        int index = Math.max(0, Math.min(getIntent().getIntExtra(EXTRA_INDEX, 0), mImages.size() - 1));
        pager.setCurrentItem(index, false);
        // Called directly because selecting the page that is already current, such as 0, raises no
        // onPageSelected.
        showIndex(index);
    }

    private void showIndex(int position) {
        // The label is one-based: position 0 of 3 is formatted through images_activity_index with
        // 1 and 3.
        mIndexText.setText(mImages.isEmpty() ? "" : getString(R.string.images_activity_index, position + 1, mImages.size()));
    }

    private class ImagesAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mImages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so a page matches its key
            // only by identity.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView view = new ImageView(container.getContext());
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            String path = mImages.get(position);
            // Glide shows ic_default_image while the picture loads and keeps it if loading fails.
            Glide.with(ImagesActivity.this)
                    .load(mFromIschool ? path : AttachHelper.getBigUrl(path))
                    .placeholder(R.drawable.ic_default_image)
                    .error(R.drawable.ic_default_image)
                    .into(view);
            // The page must be added to the container before it is returned, here at full size.
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The key is the view itself, so removing it takes the page out of the pager.
            container.removeView((View) object);
        }
    }
}
