/*
 * Binds NewSendCircleActivity's title, list, photo layout and tag icon fields to their views, and
 * routes clicks on the tag, picture, photo and video buttons to its onClick. The base binding
 * handles the parent's fields first. unbind reverses all of this exactly once.
 */
package com.welnoto.ischool.mvp.module.sendTopic;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.IconTextView;
import com.welnoto.ischool.view.TitleView;
import com.welnoto.ischool.view.photolayout.BGASortableNinePhotoLayout;

public class NewSendCircleActivity_ViewBinding extends NewSendTopicBaseActivity_ViewBinding {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private NewSendCircleActivity target;

  private View sendTopicTagView;

  private View sendTopicPicsView;

  private View sendTopicPhotoView;

  private View sendTopicVideoView;

  @UiThread
  public NewSendCircleActivity_ViewBinding(NewSendCircleActivity target) {
    // Looks views up from the window's decor view, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NewSendCircleActivity_ViewBinding(final NewSendCircleActivity target, View source) {
    // Base-class fields are bound before this class's.
    super(target, source);

    this.target = target;

    View view;
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.send_topic_title, "field 'mTitleView'", TitleView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.mPhotoLayout = Utils.findRequiredViewAsType(source, R.id.send_circle_photos, "field 'mPhotoLayout'", BGASortableNinePhotoLayout.class);
    // A single lookup serves both the mIconTag field and its click handler; castView checks that
    // the view is an IconTextView.
    view = Utils.findRequiredView(source, R.id.send_topic_tag, "field 'mIconTag' and method 'onClick'");
    target.mIconTag = Utils.castView(view, R.id.send_topic_tag, "field 'mIconTag'", IconTextView.class);
    sendTopicTagView = view;
    // The debouncing listener drops a click that follows another too quickly, then forwards it to
    // onClick with the tapped view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // These three views have no fields; they are kept only so unbind can detach their listeners.
    view = Utils.findRequiredView(source, R.id.send_topic_pics, "method 'onClick'");
    sendTopicPicsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.send_topic_photo, "method 'onClick'");
    sendTopicPhotoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.send_topic_video, "method 'onClick'");
    sendTopicVideoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    NewSendCircleActivity target = this.target;
    // Unbinding twice throws rather than clearing references that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mRecyclerView = null;
    target.mPhotoLayout = null;
    target.mIconTag = null;

    // Removing the listeners stops the views from holding the activity after unbind.
    sendTopicTagView.setOnClickListener(null);
    sendTopicTagView = null;
    sendTopicPicsView.setOnClickListener(null);
    sendTopicPicsView = null;
    sendTopicPhotoView.setOnClickListener(null);
    sendTopicPhotoView = null;
    sendTopicVideoView.setOnClickListener(null);
    sendTopicVideoView = null;

    // Base bindings are released last, the reverse of construction.
    super.unbind();
  }
}
