/*
 * Connects SendTopicBaseActivity's fields to the views in its layout. The text box, the picture,
 * camera and video buttons and the video preview are each looked up by id in a source view.
 * unbind() clears the same fields and can run only once.
 */
package com.welnoto.ischool.activity;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.IconTextView;
import com.welnoto.ischool.view.VideoListItemView;

/**
 * Binds SendTopicBaseActivity's text input, the picture, camera and video buttons and the video view.
 */
public class SendTopicBaseActivity_ViewBinding implements Unbinder {
  private SendTopicBaseActivity target;

  @UiThread
  public SendTopicBaseActivity_ViewBinding(SendTopicBaseActivity target) {
    // Defaults the search root to the activity's window decor view, so the views must already be
    // in the activity's content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SendTopicBaseActivity_ViewBinding(SendTopicBaseActivity target, View source) {
    this.target = target;

    // Each lookup fails with an exception if the id is missing or the view has another type. The
    // label string names the field in that error.
    target.mEditText = Utils.findRequiredViewAsType(source, R.id.send_topic_edit, "field 'mEditText'", EditText.class);
    target.mSendTopicVideo = Utils.findRequiredViewAsType(source, R.id.send_topic_video, "field 'mSendTopicVideo'", IconTextView.class);
    target.mVideoView = Utils.findRequiredViewAsType(source, R.id.send_topic_videoView, "field 'mVideoView'", VideoListItemView.class);
    target.mImagePics = Utils.findRequiredViewAsType(source, R.id.send_topic_pics, "field 'mImagePics'", IconTextView.class);
    target.mTakePhoto = Utils.findRequiredViewAsType(source, R.id.send_topic_photo, "field 'mTakePhoto'", IconTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SendTopicBaseActivity target = this.target;
    // A second unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the views be collected once the activity is gone.
    target.mEditText = null;
    target.mSendTopicVideo = null;
    target.mVideoView = null;
    target.mImagePics = null;
    target.mTakePhoto = null;
  }
}
