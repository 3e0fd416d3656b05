/*
 * Binds the four view fields of a menu-row holder to views found by id in the row's layout, and
 * clears them again on unbind. The constructor fills the holder's fields. unbind nulls those
 * fields and drops its own reference to the holder, so a binding can be cleared only once.
 */
package com.welnoto.ischool.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;

public class MeMenuAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MeMenuAdapter.ViewHolder target;

  @UiThread
  public MeMenuAdapter$ViewHolder_ViewBinding(MeMenuAdapter.ViewHolder target, View source) {
    this.target = target;

    // Utils.findRequiredView fails with a message naming the field if source has no view with this
    // id, so a layout missing any of these four ids fails at bind time.
    target.mDivider = Utils.findRequiredView(source, R.id.divider_view, "field 'mDivider'");
    target.mLlItem = Utils.findRequiredViewAsType(source, R.id.menu_item, "field 'mLlItem'", LinearLayout.class);
    target.mIvIcon = Utils.findRequiredViewAsType(source, R.id.menu_icon, "field 'mIvIcon'", ImageView.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.menu_title, "field 'mTvTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MeMenuAdapter.ViewHolder target = this.target;
    // A second unbind finds target already null and throws here, because the reference is cleared
    // just below before the fields are nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDivider = null;
    target.mLlItem = null;
    target.mIvIcon = null;
    target.mTvTitle = null;
  }
}
