/*
 * Butterknife binding for AttendanceManageActivity. It finds the title bar and the four menu items
 * by ID in a source view, casts each to its field's type and stores it on the activity. The
 * one-argument constructor searches the window's decor view, so the content view must be set
 * first. unbind releases the target and sets each bound field back to null.
 */
package com.welnoto.ischool.mvp.module.attendance.manage;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.LinearLayoutListItemView;
import com.welnoto.ischool.view.TitleView;

public class AttendanceManageActivity_ViewBinding implements Unbinder {
  private AttendanceManageActivity target;

  @UiThread
  public AttendanceManageActivity_ViewBinding(AttendanceManageActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AttendanceManageActivity_ViewBinding(AttendanceManageActivity target, View source) {
    this.target = target;

    // Each lookup throws if the ID is missing from the layout or the view has a different type;
    // the quoted field name is used in that error message.
    target.titleView = Utils.findRequiredViewAsType(source, R.id.attendance_manage_titlebar, "field 'titleView'", TitleView.class);
    target.item_detail = Utils.findRequiredViewAsType(source, R.id.attendance_manage_detail, "field 'item_detail'", LinearLayoutListItemView.class);
    target.item_apply_leave = Utils.findRequiredViewAsType(source, R.id.attendance_manage_apply_leave, "field 'item_apply_leave'", LinearLayoutListItemView.class);
    target.item_mine = Utils.findRequiredViewAsType(source, R.id.attendance_manage_mine, "field 'item_mine'", LinearLayoutListItemView.class);
    target.item_class = Utils.findRequiredViewAsType(source, R.id.attendance_manage_class, "field 'item_class'", LinearLayoutListItemView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AttendanceManageActivity target = this.target;
    // Clearing target before the fields makes a second unbind throw instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.item_detail = null;
    target.item_apply_leave = null;
    target.item_mine = null;
    target.item_class = null;
  }
}
