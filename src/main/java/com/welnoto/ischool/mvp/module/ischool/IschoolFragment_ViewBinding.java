/*
 * Binds an IschoolFragment's title view, tab strip and view pager from a given root by resource
 * id, and clears them on unbind. A missing view or one of the wrong type makes the lookup raise an
 * error naming the field. Calling unbind twice throws, since the first call clears the target.
 */
package com.welnoto.ischool.mvp.module.ischool;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.welnoto.ischool.R;
import com.welnoto.ischool.view.TitleView;

public class IschoolFragment_ViewBinding implements Unbinder {
  private IschoolFragment target;

  @UiThread
  public IschoolFragment_ViewBinding(IschoolFragment target, View source) {
    this.target = target;

    target.mIschoolTitle = Utils.findRequiredViewAsType(source, R.id.ischool_title, "field 'mIschoolTitle'", TitleView.class);
    target.mIschoolTab = Utils.findRequiredViewAsType(source, R.id.ischool_tab, "field 'mIschoolTab'", TabLayout.class);
    target.mIschoolViewPager = Utils.findRequiredViewAsType(source, R.id.ischool_viewPager, "field 'mIschoolViewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    IschoolFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIschoolTitle = null;
    target.mIschoolTab = null;
    target.mIschoolViewPager = null;
  }
}
