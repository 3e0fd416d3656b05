/*
 * Connects a CameraActivity to its views: the constructor finds each view by id under a root,
 * stores it in the activity's fields, and gives four of them debounced click listeners that call
 * the activity's onClick with the tapped view. unbind reverses this, clearing every field and
 * listener, and may be called only once. The four clickable views are also kept here so their
 * listeners can be removed at unbind.
 */
package com.welnoto.ischool.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.CameraPreview;

/**
 * Binds CameraActivity's views and sends the back, switch, shutter and pictures taps to onClick.
 */
public class CameraActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null marks the binding as cleared.
   */
  private CameraActivity target;
  /**
   * These four views are kept only to remove their click listeners at unbind.
   */
  private View cameraPicturesView;
  private View cameraBackpressView;
  private View cameraOkView;
  private View cameraSwitchView;

  @UiThread
  public CameraActivity_ViewBinding(CameraActivity target) {
    // The window's decor view is used as the root, so every view in the window can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CameraActivity_ViewBinding(final CameraActivity target, View source) {
    this.target = target;

    View view;
    // ButterKnife's required lookups throw IllegalStateException, naming the field in the message,
    // when the id is missing or the view is of another type.
    target.pbRecordLength = Utils.findRequiredViewAsType(source, R.id.pbRecordLength, "field 'pbRecordLength'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.camera_pictures, "field 'mVPictures' and method 'onClick'");
    target.mVPictures = Utils.castView(view, R.id.camera_pictures, "field 'mVPictures'", ImageView.class);
    cameraPicturesView = view;
    // The debouncing listener ignores further clicks that come before the first has been handled,
    // so a fast double tap runs onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The tapped view is passed on, so the one onClick method serves all four clickable views.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.camera_backpress, "field 'mTopLeftBackPress' and method 'onClick'");
    target.mTopLeftBackPress = Utils.castView(view, R.id.camera_backpress, "field 'mTopLeftBackPress'", ImageView.class);
    cameraBackpressView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mMRLPictures = Utils.findRequiredViewAsType(source, R.id.mRL_Pictures, "field 'mMRLPictures'", RelativeLayout.class);
    target.mMRLSwitch = Utils.findRequiredViewAsType(source, R.id.mRL_Switch, "field 'mMRLSwitch'", RelativeLayout.class);
    target.mMIvCameraFlash = Utils.findRequiredViewAsType(source, R.id.mIv_CameraFlash, "field 'mMIvCameraFlash'", ImageView.class);
    target.mVRedDot = Utils.findRequiredViewAsType(source, R.id.camera_red_dot, "field 'mVRedDot'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.camera_ok, "field 'mVOk' and method 'onClick'");
    target.mVOk = Utils.castView(view, R.id.camera_ok, "field 'mVOk'", ImageView.class);
    cameraOkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mVRecordTime = Utils.findRequiredViewAsType(source, R.id.camera_record_time, "field 'mVRecordTime'", TextView.class);
    target.mVRecordTimeCont = Utils.findRequiredViewAsType(source, R.id.camera_time_container, "field 'mVRecordTimeCont'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.camera_switch, "field 'mVSwitch' and method 'onClick'");
    target.mVSwitch = Utils.castView(view, R.id.camera_switch, "field 'mVSwitch'", ImageView.class);
    cameraSwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mPreview = Utils.findRequiredViewAsType(source, R.id.surface_view_preview, "field 'mPreview'", CameraPreview.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CameraActivity target = this.target;
    // A second unbind throws rather than clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before its fields, so the binding is marked as cleared from here on.
    this.target = null;

    target.pbRecordLength = null;
    target.mVPictures = null;
    target.mTopLeftBackPress = null;
    target.mMRLPictures = null;
    target.mMRLSwitch = null;
    target.mMIvCameraFlash = null;
    target.mVRedDot = null;
    target.mVOk = null;
    target.mVRecordTime = null;
    target.mVRecordTimeCont = null;
    target.mVSwitch = null;
    target.mPreview = null;

    // The listeners are removed because each one holds the activity, and the views would otherwise
    // keep it reachable.
    cameraPicturesView.setOnClickListener(null);
    cameraPicturesView = null;
    cameraBackpressView.setOnClickListener(null);
    cameraBackpressView = null;
    cameraOkView.setOnClickListener(null);
    cameraOkView = null;
    cameraSwitchView.setOnClickListener(null);
    cameraSwitchView = null;
  }
}
