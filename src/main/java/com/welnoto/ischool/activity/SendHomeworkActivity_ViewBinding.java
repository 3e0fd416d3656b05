/*
 * Connects SendHomeworkActivity's annotated fields to views found by id and routes clicks to its
 * handlers, then undoes both in unbind. The super constructor binds the base activity's views
 * first. Each clickable view is kept in a field so unbind can detach its listener. Unbind clears
 * this class's fields and listeners before handing over to the base binding.
 */
package com.welnoto.ischool.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.mvp.module.voice_homework.SendVoiceBaseActivity_ViewBinding;
import com.welnoto.ischool.view.TitleView;
import com.welnoto.ischool.view.photolayout.BGASortableNinePhotoLayout;

public class SendHomeworkActivity_ViewBinding extends SendVoiceBaseActivity_ViewBinding {
  private SendHomeworkActivity target;

  private View viewSms;
  private View viewPics;
  private View viewPhoto;
  private View viewVideo;
  private View viewVoice;
  private View viewSelectGroup;

  @UiThread
  public SendHomeworkActivity_ViewBinding(SendHomeworkActivity target) {
    // The single-argument form binds against the window's decor view, covering the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SendHomeworkActivity_ViewBinding(final SendHomeworkActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.send_homework_title, "field 'mTitleView'", TitleView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.mSmsCheckBox = Utils.findRequiredViewAsType(source, R.id.send_homework_sms_check, "field 'mSmsCheckBox'", CheckBox.class);
    target.mRecyclerClass =
        Utils.findRequiredViewAsType(source, R.id.send_homework_recycler_class, "field 'mRecyclerClass'", RecyclerView.class);
    target.mSmsBackText = Utils.findRequiredViewAsType(source, R.id.send_homework_sms_back, "field 'mSmsBackText'", TextView.class);
    target.mPhotoLayout =
        Utils.findRequiredViewAsType(source, R.id.send_homework_photos, "field 'mPhotoLayout'", BGASortableNinePhotoLayout.class);
    // This view fills mSMSLayout and receives the onClick listener, so one lookup serves both.
    View view = Utils.findRequiredView(source, R.id.send_homework_sms, "field 'mSMSLayout' and method 'onClick'");
    target.mSMSLayout = Utils.castView(view, R.id.send_homework_sms, "field 'mSMSLayout'", RelativeLayout.class);
    viewSms = view;
    // DebouncingOnClickListener drops a repeat click that arrives before the previous click has
    // been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClick(view);
      }
    });
    target.mSelectGroupTv = Utils.findRequiredViewAsType(source, R.id.select_group, "field 'mSelectGroupTv'", TextView.class);
    // All four media buttons forward to the same onClick, which switches on the view id.
    view = Utils.findRequiredView(source, R.id.send_topic_pics, "method 'onClick'");
    viewPics = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.send_topic_photo, "method 'onClick'");
    viewPhoto = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.send_topic_video, "method 'onClick'");
    viewVideo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.send_topic_voice, "method 'onClick'");
    viewVoice = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClick(view);
      }
    });
    // The class area forwards to onSelectGroupClick, which opens the group picker.
    view = Utils.findRequiredView(source, R.id.send_homework_class, "method 'onSelectGroupClick'");
    viewSelectGroup = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onSelectGroupClick();
      }
    });
  }

  @Override
  public void unbind() {
    SendHomeworkActivity target = this.target;
    // The cleared target makes a second unbind throw instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mRecyclerView = null;
    target.mSmsCheckBox = null;
    target.mRecyclerClass = null;
    target.mSmsBackText = null;
    target.mPhotoLayout = null;
    target.mSMSLayout = null;
    target.mSelectGroupTv = null;

    // Removing listeners stops the views keeping references that reach back to the activity.
    viewSms.setOnClickListener(null);
    viewSms = null;
    viewPics.setOnClickListener(null);
    viewPics = null;
    viewPhoto.setOnClickListener(null);
    viewPhoto = null;
    viewVideo.setOnClickListener(null);
    viewVideo = null;
    viewVoice.setOnClickListener(null);
    viewVoice = null;
    viewSelectGroup.setOnClickListener(null);
    viewSelectGroup = null;

    // The base binding is released last, after this class's fields and listeners are cleared.
    super.unbind();
  }
}
