/*
 * Butterknife binding for NewCircleBaseActivity. It finds the title view, empty view, recycler
 * view and refresh layout by ID, casts each one and assigns it to the activity's field. unbind
 * releases the activity and nulls those fields. The one-argument constructor searches the window's
 * decor view, so the content view has to be set before binding.
 */
package com.welnoto.ischool.mvp.module.circle;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.welnoto.ischool.R;
import com.welnoto.ischool.view.ListEmptyView;
import com.welnoto.ischool.view.TitleView;

public class NewCircleBaseActivity_ViewBinding implements Unbinder {
  private NewCircleBaseActivity target;

  @UiThread
  public NewCircleBaseActivity_ViewBinding(NewCircleBaseActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NewCircleBaseActivity_ViewBinding(NewCircleBaseActivity target, View source) {
    this.target = target;

    // These are generic IDs, so any layout used as the source must contain all four with these
    // view types, or the lookup throws.
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.titleView, "field 'mTitleView'", TitleView.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'mEmptyView'", ListEmptyView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NewCircleBaseActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the target first means a second unbind throws instead of clearing again.
    this.target = null;

    target.mTitleView = null;
    target.mEmptyView = null;
    target.mRecyclerView = null;
    target.mRefreshLayout = null;
  }
}
