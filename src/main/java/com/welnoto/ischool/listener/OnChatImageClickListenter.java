/*
 * Opens the image viewer for a tapped chat picture, passing a one-item list of image locations and
 * a start index of zero.
 */
package com.welnoto.ischool.listener;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.welnoto.ischool.activity.ImagesActivity;
import com.welnoto.ischool.im.model.ChatMessage;

import java.util.ArrayList;

//聊天中查看大图
public class OnChatImageClickListenter implements View.OnClickListener {
    private Activity mActivity;
    private ChatMessage mChatMessage;
    
    public OnChatImageClickListenter(Activity activity,ChatMessage chatMessage){
        this.mActivity = activity;
        this.mChatMessage = chatMessage;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(mActivity, ImagesActivity.class);
        ArrayList<String> photos = new ArrayList<>();
        // The content is cast to MediaContent, so this listener only suits media messages; the
        // local file path is preferred, and the remote url is used when the path is null or empty.
        String imgFilePath = ((ChatMessage.MediaContent)mChatMessage.getContent()).filePath;
        photos.add(TextUtils.isEmpty(imgFilePath) ? ((ChatMessage.MediaContent)mChatMessage.getContent()).url:imgFilePath);
        intent.putStringArrayListExtra("extra_images", photos);
        intent.putExtra("image_index", 0);
        mActivity.startActivity(intent);
    }

}
