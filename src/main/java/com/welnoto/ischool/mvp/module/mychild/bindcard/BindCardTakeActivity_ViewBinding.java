/*
 * Wires the camera screen's views into fields on the activity and sends clicks on the exit,
 * take-picture and switch buttons to the activity's onViewClicked. The constructor looks each view
 * up under a source root and keeps the clickable ones so that unbind can detach their listeners.
 * unbind reverses all of this and may be called only once.
 */
package com.welnoto.ischool.mvp.module.mychild.bindcard;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.cameraview.CameraView;
import com.zhy.autolayout.AutoRelativeLayout;
import com.welnoto.ischool.R;

public class BindCardTakeActivity_ViewBinding implements Unbinder {
  private BindCardTakeActivity target;

  private View view2131296908;

  private View view2131296521;

  private View view2131296913;

  @UiThread
  public BindCardTakeActivity_ViewBinding(BindCardTakeActivity target) {
    // The window's decor view is used as the lookup root, so ids are searched across the whole
    // window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BindCardTakeActivity_ViewBinding(final BindCardTakeActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the id is absent or the view is of another type; the quoted text names the field
    // in that error.
    target.mCameraView = Utils.findRequiredViewAsType(source, R.id.cameraView, "field 'mCameraView'", CameraView.class);
    target.mTextView = Utils.findRequiredViewAsType(source, R.id.textView, "field 'mTextView'", TextView.class);
    target.mBottomLayout = Utils.findRequiredViewAsType(source, R.id.bottom_layout, "field 'mBottomLayout'", AutoRelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.icon_exit, "method 'onViewClicked'");
    // The reference is kept only so unbind can remove this listener later.
    view2131296908 = view;
    // The debouncing listener drops further clicks until the main thread re-enables it, so a fast
    // double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_take_picture, "method 'onViewClicked'");
    view2131296521 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.icon_switch, "method 'onViewClicked'");
    view2131296913 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BindCardTakeActivity target = this.target;
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCameraView = null;
    target.mTextView = null;
    target.mBottomLayout = null;

    // Removing the listeners drops the anonymous classes that hold the activity, so the views no
    // longer keep it reachable.
    view2131296908.setOnClickListener(null);
    view2131296908 = null;
    view2131296521.setOnClickListener(null);
    view2131296521 = null;
    view2131296913.setOnClickListener(null);
    view2131296913 = null;
  }
}
