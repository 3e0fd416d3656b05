/*
 * Connects a DiscoverFragment's fields to the views found by id in its root view, and sends the
 * banner's click to the fragment's onClick. The constructor fills the fields and attaches a
 * debouncing listener, which ignores rapid repeat taps. unbind clears the same fields and detaches
 * that listener, so the fragment stops holding the views. It can run only once, because a second
 * call finds the target already cleared and throws.
 */
package com.welnoto.ischool.mvp.module.discover;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.welnoto.ischool.R;
import com.welnoto.ischool.view.RecyclerViewHeader;
import com.welnoto.ischool.view.TitleView;

public class DiscoverFragment_ViewBinding implements Unbinder {
  private DiscoverFragment target;

  /**
   * Keeps the banner view so unbind can still detach its click listener after the fragment's field
   * is nulled.
   */
  private View view7f0900f0;

  @UiThread
  public DiscoverFragment_ViewBinding(final DiscoverFragment target, View source) {
    this.target = target;

    View view;
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.discover_refresh, "field 'mRefreshLayout'", SmartRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.discover_recycler, "field 'mRecyclerView'", RecyclerView.class);
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.discover_titleBar, "field 'titleBar'", TitleView.class);
    target.mRecyclerViewHeader = Utils.findRequiredViewAsType(source, R.id.discover_recycler_header, "field 'mRecyclerViewHeader'", RecyclerViewHeader.class);
    // Fetched as a plain View first, so that one object is both cast into mBanner and given the
    // click listener.
    view = Utils.findRequiredView(source, R.id.banners, "field 'mBanner' and method 'onClick'");
    target.mBanner = Utils.castView(view, R.id.banners, "field 'mBanner'", ImageView.class);
    view7f0900f0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DiscoverFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRefreshLayout = null;
    target.mRecyclerView = null;
    target.titleBar = null;
    target.mRecyclerViewHeader = null;
    target.mBanner = null;

    view7f0900f0.setOnClickListener(null);
    view7f0900f0 = null;
  }
}
