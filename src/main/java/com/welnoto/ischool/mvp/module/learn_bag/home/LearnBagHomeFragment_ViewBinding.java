/*
 * Butter Knife binding that looks up the refresh layout, list and empty view by id and writes them
 * straight into the fragment's fields. The fragment must expose those fields so they can be
 * assigned here.
 */
package com.welnoto.ischool.mvp.module.learn_bag.home;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.welnoto.ischool.R;
import com.welnoto.ischool.view.ListEmptyView;

/**
 * Binds the learn bag list's three required views from the fragment's root view; unbind clears
 * them and may be called only once.
 */
public class LearnBagHomeFragment_ViewBinding implements Unbinder {
  private LearnBagHomeFragment target;

  @UiThread
  public LearnBagHomeFragment_ViewBinding(LearnBagHomeFragment target, View source) {
    this.target = target;

    // Fails if the id is missing or the view has another type. The quoted field name is only used
    // in that error message.
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'mEmptyView'", ListEmptyView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LearnBagHomeFragment target = this.target;
    // Because the target is cleared below, a second unbind always throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRefreshLayout = null;
    target.mRecyclerView = null;
    target.mEmptyView = null;
  }
}
