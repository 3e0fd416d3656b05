/*
 * Butter Knife binding for AttendanceClassListActivity: the constructors look up the three bound
 * views by id in the given root and assign them to the activity's fields. findRequiredViewAsType
 * fails when a view is missing or has the wrong type. unbind clears the fields and may run only
 * once.
 */
package com.welnoto.ischool.mvp.module.attendance.classlist;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.TitleView;

public class AttendanceClassListActivity_ViewBinding implements Unbinder {
  private AttendanceClassListActivity target;

  @UiThread
  public AttendanceClassListActivity_ViewBinding(AttendanceClassListActivity target) {
    // With no explicit root, views are looked up in the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AttendanceClassListActivity_ViewBinding(AttendanceClassListActivity target, View source) {
    this.target = target;

    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.class_list_title, "field 'mTitleView'", TitleView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.class_list_recycler, "field 'mRecyclerView'", RecyclerView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.class_list_swipeRefreshLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AttendanceClassListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so a second unbind finds null and throws.
    this.target = null;

    target.mTitleView = null;
    target.mRecyclerView = null;
    target.mSwipeRefreshLayout = null;
  }
}
