/*
 * Butter Knife binding that fills the four view fields of RecognitionSuccessActivity from its
 * layout and clears them on unbind. The single-argument constructor searches the window's decor
 * view. Each lookup fails if its id is missing or has another view type, and the quoted field name
 * appears in that error.
 */
package com.welnoto.ischool.mvp.module.schoolmanage.release.success;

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

public class RecognitionSuccessActivity_ViewBinding implements Unbinder {
  private RecognitionSuccessActivity target;

  @UiThread
  public RecognitionSuccessActivity_ViewBinding(RecognitionSuccessActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RecognitionSuccessActivity_ViewBinding(RecognitionSuccessActivity target, View source) {
    this.target = target;

    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.titleView, "field 'mTitleView'", TitleView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'mEmptyView'", ListEmptyView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecognitionSuccessActivity target = this.target;
    // The first unbind nulls target, so a second call throws instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, any use of these views in the activity would throw a NullPointerException.
    target.mTitleView = null;
    target.mRecyclerView = null;
    target.mRefreshLayout = null;
    target.mEmptyView = null;
  }
}
