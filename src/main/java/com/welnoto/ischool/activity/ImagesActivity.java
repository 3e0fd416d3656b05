package com.welnoto.ischool.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.welnoto.ischool.R;
import com.welnoto.ischool.util.AttachHelper;

import java.util.ArrayList;

/**
 * 查看大图：the pictures of "extra_images", swiped one by one from "image_index", with "n/total"
 * below; an attachment key is shown in its big size (pictures from i校园, IS_FROM_ISCHOOL, are
 * shown as given). A tap closes the screen.
 */
public class ImagesActivity extends ActivityBase {
    public static final String IS_FROM_ISCHOOL = "com.welnoto.ischool.activity.ImagesActivity.IS_FROM_ISCHOOL";

    private ArrayList<String> mImages;
    private TextView mIndex;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_images;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mImages = getIntent().getStringArrayListExtra("extra_images");
        if (mImages == null) {
            mImages = new ArrayList<>();
        }
        final boolean asGiven = getIntent().getBooleanExtra(IS_FROM_ISCHOOL, false);
        mIndex = findViewById(R.id.images_index);
        ViewPager pager = findViewById(R.id.images_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mImages.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView image = new ImageView(ImagesActivity.this);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                image.setOnClickListener(v -> finish());
                String url = mImages.get(position);
                Glide.with(ImagesActivity.this).load(asGiven ? url : AttachHelper.getBigUrl(url))
                        .placeholder(R.mipmap.default_image).error(R.mipmap.default_image).into(image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        int index = Math.max(0, Math.min(getIntent().getIntExtra("image_index", 0), mImages.size() - 1));
        pager.setCurrentItem(index);
        showIndex(index);
    }

    private void showIndex(int position) {
        mIndex.setText(mImages.isEmpty() ? "" : (position + 1) + "/" + mImages.size());
    }
}
