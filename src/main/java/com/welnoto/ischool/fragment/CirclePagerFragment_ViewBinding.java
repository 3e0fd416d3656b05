/*
 * Looks up CirclePagerFragment's recycler list and empty view by id in the inflated layout,
 * assigns them to its fields and clears both on unbind.
 */
package com.welnoto.ischool.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aspsine.irecyclerview.IRecyclerView;
import com.welnoto.ischool.R;
import com.welnoto.ischool.view.ListEmptyView;

public class CirclePagerFragment_ViewBinding implements Unbinder {
  private CirclePagerFragment target;

  @UiThread
  public CirclePagerFragment_ViewBinding(CirclePagerFragment target, View source) {
    this.target = target;

    // A missing or wrongly typed view makes the lookup throw, and the message names the field.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.circle_pager_recycler, "field 'mRecyclerView'", IRecyclerView.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.circle_pager_emptyView, "field 'emptyView'", ListEmptyView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CirclePagerFragment target = this.target;
    // Calling unbind a second time throws IllegalStateException, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.emptyView = null;
  }
}
