/*
 * Binds the fragment's empty view, list, count label and refresh layout from a given root into its
 * fields. Each lookup fails if its id is missing or has the wrong type. unbind nulls all four
 * fields and clears the target, so a second unbind throws. After unbind, the fragment's null
 * checks in deleteSuccess and checkEmpty guard against these cleared fields.
 */
package com.welnoto.ischool.mvp.module.learn_bag.record;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.welnoto.ischool.R;
import com.welnoto.ischool.view.ListEmptyView;

public class LearnBagRecordListFragment_ViewBinding implements Unbinder {
  private LearnBagRecordListFragment target;

  @UiThread
  public LearnBagRecordListFragment_ViewBinding(LearnBagRecordListFragment target, View source) {
    // The target is stored before the lookups so that unbind can later tell whether bindings are
    // still live.
    this.target = target;

    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'mEmptyView'", ListEmptyView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.mTvNums = Utils.findRequiredViewAsType(source, R.id.tv_category, "field 'mTvNums'", TextView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LearnBagRecordListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEmptyView = null;
    target.mRecyclerView = null;
    target.mTvNums = null;
    target.mRefreshLayout = null;
  }
}
