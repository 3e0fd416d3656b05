/*
 * Connects a UserFragment to the views of its layout: the constructor looks up each required view
 * under a source view by id, casts it, and stores it in a field of the fragment. Eight of those
 * views also get a click listener that forwards to the fragment's onClick, and this class keeps
 * them in its own view fields so unbind can detach the listeners. Bind once per source view, on
 * the UI thread, and call unbind exactly once when those views go away.
 */
package com.welnoto.ischool.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.CompositeButtonView;
import com.welnoto.ischool.view.IconGradientTextView;
import com.welnoto.ischool.view.IconTextView;
import com.welnoto.ischool.view.NoScrollingListView;

public class UserFragment_ViewBinding implements Unbinder {
  /**
   * Fragment that receives the views; unbind sets it to null, which is how a second unbind call is
   * detected.
   */
  private UserFragment target;

  /**
   * This field and the seven like it below hold the clickable views only for unbind, which clears
   * each listener and then the field.
   */
  private View view2131296466;

  private View view2131296364;

  private View view2131296368;

  private View view2131296371;

  private View view2131296363;

  private View view2131296359;

  private View view2131296362;

  private View view2131296360;

  /**
   * If a required view is missing from source or has the wrong type, the lookup throws with the
   * quoted field description in its message; fields assigned before that point stay set.
   */
  @UiThread
  public UserFragment_ViewBinding(final UserFragment target, View source) {
    this.target = target;

    // Reused for each clickable view: it is found first as a plain View, kept for unbind, and then
    // cast into the fragment field.
    View view;
    target.ivUserAvatar = Utils.findRequiredViewAsType(source, R.id.iv_user_avatar, "field 'ivUserAvatar'", ImageView.class);
    target.tvUserName = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'tvUserName'", TextView.class);
    target.tvUserIntegral = Utils.findRequiredViewAsType(source, R.id.tv_user_integral, "field 'tvUserIntegral'", TextView.class);
    target.tvUserLevel = Utils.findRequiredViewAsType(source, R.id.tv_user_level, "field 'tvUserLevel'", TextView.class);
    target.tvUserSign = Utils.findRequiredViewAsType(source, R.id.tv_user_sign, "field 'tvUserSign'", TextView.class);
    // The description names both the field and the method because this view feeds both.
    view = Utils.findRequiredView(source, R.id.tv_user_setting, "field 'tvUserSetting' and method 'onClick'");
    target.tvUserSetting = Utils.castView(view, R.id.tv_user_setting, "field 'tvUserSetting'", IconTextView.class);
    view2131296466 = view;
    // DebouncingOnClickListener ignores a click that arrives before the previous one has been
    // processed on the main thread, so a fast double tap reaches onClick once. Every listener here
    // calls the same onClick, which must tell the buttons apart by the view passed in.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Same pattern as the setting view: look up, cast into the field, keep for unbind, and forward
    // clicks.
    view = Utils.findRequiredView(source, R.id.btn_class_switch, "field 'btnClassSwitch' and method 'onClick'");
    target.btnClassSwitch = Utils.castView(view, R.id.btn_class_switch, "field 'btnClassSwitch'", LinearLayout.class);
    view2131296364 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_user_info, "field 'btnUserInfo' and method 'onClick'");
    target.btnUserInfo = Utils.castView(view, R.id.btn_user_info, "field 'btnUserInfo'", CompositeButtonView.class);
    view2131296368 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_user_space, "field 'btnUserSpace' and method 'onClick'");
    target.btnUserSpace = Utils.castView(view, R.id.btn_user_space, "field 'btnUserSpace'", CompositeButtonView.class);
    view2131296371 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_user_child, "field 'btnUserChild' and method 'onClick'");
    target.btnUserChild = Utils.castView(view, R.id.btn_user_child, "field 'btnUserChild'", CompositeButtonView.class);
    view2131296363 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_check_in, "field 'btnCheckIn' and method 'onClick'");
    target.btnCheckIn = Utils.castView(view, R.id.btn_check_in, "field 'btnCheckIn'", CompositeButtonView.class);
    view2131296359 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_bind_card, "field 'btnBindCard' and method 'onClick'");
    target.btnBindCard = Utils.castView(view, R.id.btn_bind_card, "field 'btnBindCard'", CompositeButtonView.class);
    view2131296362 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_member_manage, "field 'btnMemberManage' and method 'onClick'");
    target.btnMemberManage = Utils.castView(view, R.id.btn_member_manage, "field 'btnMemberManage'", CompositeButtonView.class);
    view2131296360 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The remaining views are display only, bound to fields with no listener, so this class keeps
    // no reference to them.
    target.tvUserGrade = Utils.findRequiredViewAsType(source, R.id.tv_user_grade, "field 'tvUserGrade'", TextView.class);
    target.tvUserSchool = Utils.findRequiredViewAsType(source, R.id.tv_user_school, "field 'tvUserSchool'", TextView.class);
    target.layoutUserChild = Utils.findRequiredViewAsType(source, R.id.layout_user_child, "field 'layoutUserChild'", LinearLayout.class);
    target.layoutCheckIn = Utils.findRequiredViewAsType(source, R.id.layout_check_in, "field 'layoutCheckIn'", LinearLayout.class);
    target.layoutBindCard = Utils.findRequiredViewAsType(source, R.id.layout_bind_card, "field 'layoutBindCard'", LinearLayout.class);
    target.imageViewBg = Utils.findRequiredViewAsType(source, R.id.imageView_bg, "field 'imageViewBg'", ImageView.class);
    target.tvUserGradeIcon = Utils.findRequiredViewAsType(source, R.id.tv_user_grade_icon, "field 'tvUserGradeIcon'", IconGradientTextView.class);
    target.mLvMenu = Utils.findRequiredViewAsType(source, R.id.mLv_DataList, "field 'mLvMenu'", NoScrollingListView.class);
    // line is kept as a plain View, so no cast is made and any view type is accepted.
    target.line = Utils.findRequiredView(source, R.id.mine_line, "field 'line'");
  }

  /**
   * Reads target into a local, throws if it is already null, and nulls it before anything else, so
   * a repeat call fails instead of clearing twice.
   */
  @Override
  @CallSuper
  public void unbind() {
    UserFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every field set in the constructor so the fragment holds no reference to the old
    // views.
    target.ivUserAvatar = null;
    target.tvUserName = null;
    target.tvUserIntegral = null;
    target.tvUserLevel = null;
    target.tvUserSign = null;
    target.tvUserSetting = null;
    target.btnClassSwitch = null;
    target.btnUserInfo = null;
    target.btnUserSpace = null;
    target.btnUserChild = null;
    target.btnCheckIn = null;
    target.btnBindCard = null;
    target.btnMemberManage = null;
    target.tvUserGrade = null;
    target.tvUserSchool = null;
    target.layoutUserChild = null;
    target.layoutCheckIn = null;
    target.layoutBindCard = null;
    target.imageViewBg = null;
    target.tvUserGradeIcon = null;
    target.mLvMenu = null;
    target.line = null;

    // Removing each listener drops that view's reference to the fragment, so the views no longer
    // keep it alive; each field is then nulled.
    view2131296466.setOnClickListener(null);
    view2131296466 = null;
    view2131296364.setOnClickListener(null);
    view2131296364 = null;
    view2131296368.setOnClickListener(null);
    view2131296368 = null;
    view2131296371.setOnClickListener(null);
    view2131296371 = null;
    view2131296363.setOnClickListener(null);
    view2131296363 = null;
    view2131296359.setOnClickListener(null);
    view2131296359 = null;
    view2131296362.setOnClickListener(null);
    view2131296362 = null;
    view2131296360.setOnClickListener(null);
    view2131296360 = null;
  }
}
