/*
 * Connects AttendanceApplyActivity's bound fields and its click method to views under a root view,
 * which defaults to the activity's decor view. It keeps the right button so that unbind can remove
 * that button's listener. unbind clears every field, and it may run only once.
 */
package com.welnoto.ischool.mvp.module.attendance.apply;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.IconTextView;
import com.welnoto.ischool.view.LinearLayoutListItemView;
import com.welnoto.ischool.view.TitleView;

public class AttendanceApplyActivity_ViewBinding implements Unbinder {
  private AttendanceApplyActivity target;

  /**
   * The right button is kept here so unbind can detach its listener after the target fields have
   * been cleared.
   */
  private View rightBtnView;

  @UiThread
  public AttendanceApplyActivity_ViewBinding(AttendanceApplyActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AttendanceApplyActivity_ViewBinding(final AttendanceApplyActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is not found under source. The description string is used
    // in that error message.
    view = Utils.findRequiredView(source, R.id.attendance_apply_title_right_btn, "field 'mRightBtn' and method 'onClick'");
    target.mRightBtn = Utils.castView(view, R.id.attendance_apply_title_right_btn, "field 'mRightBtn'", IconTextView.class);
    rightBtnView = view;
    // DebouncingOnClickListener ignores rapid repeat clicks and forwards the others to the
    // activity's onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mTitlebar = Utils.findRequiredViewAsType(source, R.id.attendance_apply_titlebar, "field 'mTitlebar'", TitleView.class);
    target.item_start = Utils.findRequiredViewAsType(source, R.id.attendance_apply_start, "field 'item_start'", LinearLayoutListItemView.class);
    target.item_end = Utils.findRequiredViewAsType(source, R.id.attendance_apply_end, "field 'item_end'", LinearLayoutListItemView.class);
    target.item_reason = Utils.findRequiredViewAsType(source, R.id.attendance_apply_reason, "field 'item_reason'", LinearLayoutListItemView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AttendanceApplyActivity target = this.target;
    // A second unbind throws, because target is already null after the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRightBtn = null;
    target.mTitlebar = null;
    target.item_start = null;
    target.item_end = null;
    target.item_reason = null;

    // Removing the listener leaves the button with no reference back to the unbound activity.
    rightBtnView.setOnClickListener(null);
    rightBtnView = null;
  }
}
