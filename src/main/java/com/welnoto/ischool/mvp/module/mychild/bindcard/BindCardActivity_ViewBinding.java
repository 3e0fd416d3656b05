/*
 * Connects BindCardActivity's seven view fields to the views in its layout and clears them again
 * later. The one-argument constructor searches the activity window's decor view. The two-argument
 * constructor looks up each view by id and requires it to exist and to match the field's type.
 * unbind works once: it drops the activity reference and sets each field to null, and a second
 * call throws IllegalStateException.
 */
package com.welnoto.ischool.mvp.module.mychild.bindcard;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.andedu.teacher.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.welnoto.ischool.view.BindCardItemLayout;
import com.welnoto.ischool.view.TitleView;

public class BindCardActivity_ViewBinding implements Unbinder {
  private BindCardActivity target;

  @UiThread
  public BindCardActivity_ViewBinding(BindCardActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BindCardActivity_ViewBinding(BindCardActivity target, View source) {
    this.target = target;

    // The quoted field text names the field in the exception thrown when a view is missing or has
    // another type. mHeadBg is looked up through the R class imported in this file, while the
    // other fields use com.welnoto.ischool.R by full name.
    target.mHeadBg = Utils.findRequiredViewAsType(source, R.id.head_bg, "field 'mHeadBg'", LinearLayout.class);
    target.mTitleView = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.titleView, "field 'mTitleView'", TitleView.class);
    target.mItemFace = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.item_face, "field 'mItemFace'", BindCardItemLayout.class);
    target.mItemFace2 = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.item_face2, "field 'mItemFace2'", BindCardItemLayout.class);
    target.mItemLeft = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.item_left, "field 'mItemLeft'", BindCardItemLayout.class);
    target.mItemRight = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.item_right, "field 'mItemRight'", BindCardItemLayout.class);
    target.mLayoutRefresh = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.layout_refresh, "field 'mLayoutRefresh'", SmartRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BindCardActivity target = this.target;
    // target is cleared before the fields. A repeated unbind therefore hits the exception instead
    // of working on fields that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHeadBg = null;
    target.mTitleView = null;
    target.mItemFace = null;
    target.mItemFace2 = null;
    target.mItemLeft = null;
    target.mItemRight = null;
    target.mLayoutRefresh = null;
  }
}
