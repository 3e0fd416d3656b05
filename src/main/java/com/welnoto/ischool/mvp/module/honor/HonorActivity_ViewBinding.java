/*
 * Looks up four views of a HonorActivity by resource id and stores them in its fields, then clears
 * those fields again on unbind. The one-argument constructor searches the activity's window decor
 * view, while the two-argument one searches any root it is given. Each lookup must find a view of
 * the stated type, or Utils raises an error naming the field.
 */
package com.welnoto.ischool.mvp.module.honor;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.welnoto.ischool.R;
import com.welnoto.ischool.view.ListEmptyView;
import com.welnoto.ischool.view.NewTitleView;

public class HonorActivity_ViewBinding implements Unbinder {
  private HonorActivity target;

  @UiThread
  public HonorActivity_ViewBinding(HonorActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HonorActivity_ViewBinding(HonorActivity target, View source) {
    this.target = target;

    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.titleView, "field 'mTitleView'", NewTitleView.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'mEmptyView'", ListEmptyView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HonorActivity target = this.target;
    // A second unbind throws, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mEmptyView = null;
    target.mRecyclerView = null;
    target.mRefreshLayout = null;
  }
}
