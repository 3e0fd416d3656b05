/*
 * Butterknife view binding for NewAttendanceDetailBaseActivity. The constructor looks up the
 * title, tab and pager views by ID in a source view, casts each one and stores it in the
 * activity's field; unbind clears those fields. The one-argument constructor searches the window's
 * decor view, so it needs the content view to be set first.
 */
package com.welnoto.ischool.mvp.module.attendance.detail;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.welnoto.ischool.R;
import com.welnoto.ischool.view.TitleView;

public class NewAttendanceDetailBaseActivity_ViewBinding implements Unbinder {
  private NewAttendanceDetailBaseActivity target;

  @UiThread
  public NewAttendanceDetailBaseActivity_ViewBinding(NewAttendanceDetailBaseActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NewAttendanceDetailBaseActivity_ViewBinding(NewAttendanceDetailBaseActivity target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the ID is absent or the view has another type; the quoted
    // field name appears in that error.
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.attendance_detail_title, "field 'mTitleView'", TitleView.class);
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.attendance_detail_tab, "field 'mTabLayout'", TabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.attendance_detail_viewPager, "field 'mViewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NewAttendanceDetailBaseActivity target = this.target;
    // unbind may run only once; a second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mTabLayout = null;
    target.mViewPager = null;
  }
}
