/*
 * Opens an image viewer when an item in an adapter view is tapped, passing the stored URL list and
 * the tapped position.
 */
package com.welnoto.ischool.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.welnoto.ischool.activity.ImagesActivity;

import java.util.ArrayList;
import java.util.List;

public class TopicImageListenter implements AdapterView.OnItemClickListener {
    private ArrayList<String> mImageUrls;
    private Activity mActivity;

    public TopicImageListenter(Activity activity, List<String> imageUrls) {
        this.mActivity = activity;
        // The intent extra needs an ArrayList, so the listener fills its own ArrayList from any
        // List it is given.
        mImageUrls = new ArrayList<>();
        for (String imageUrl : imageUrls) {
            mImageUrls.add(imageUrl);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(mActivity, ImagesActivity.class);
        intent.putStringArrayListExtra("extra_images", mImageUrls);
        // The position is used directly as the image index, so item positions must match list
        // order.
        intent.putExtra("image_index", position);

        mActivity.startActivity(intent);
    }
}
