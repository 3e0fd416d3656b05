/*
 * Connects MineFragment's fields to the views of its layout and routes nine clickable views to one
 * handler. The constructor looks up each view in source, casts it to the field's type and assigns
 * it to target. For each clickable view it also keeps the view in a field of its own and attaches
 * a listener that calls target.onViewClicked, which must tell them apart by the view passed in.
 * unbind reverses all of this exactly once: it clears the fragment's fields and detaches every
 * listener.
 */
package com.welnoto.ischool.mvp.module.mine;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.welnoto.ischool.view.CircleImageView;
import com.welnoto.ischool.view.CompositeButtonView;
import com.welnoto.ischool.view.IconGradientTextView;
import com.welnoto.ischool.view.IconTextButton;
import com.welnoto.ischool.view.IconTextView;

/**
 * Binds MineFragment's views to its fields and sends the taps on the class switch, the avatar, the
 * setting and the shortcut buttons to MineFragment.onViewClicked. The tapped views are looked up by
 * the numbers the fragment's @OnClick names (res/values/public.xml gives their ids those values).
 */
public class MineFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null here marks the bindings as already released.
   */
  private MineFragment target;

  /**
   * Kept only so unbind can detach the click listener set on it; the same holds for the other
   * eight view fields below.
   */
  private View titleSettingView;

  private View avatarView;

  private View classSwitchView;

  private View userInfoView;

  private View userSpaceView;

  private View myChildView;

  private View checkInView;

  private View bindCardView;

  private View memberManageView;

  @UiThread
  public MineFragment_ViewBinding(final MineFragment target, View source) {
    this.target = target;

    View view;
    // ButterKnife's findRequiredView throws with this description when the layout lacks the id, so
    // a missing view fails at bind time rather than as a later null in the fragment.
    view = Utils.findRequiredView(source, 2131296530, "field 'mBtnClassSwitch' and method 'onViewClicked'");
    // castView throws when the found view is not a LinearLayout, naming the field in the message.
    target.mBtnClassSwitch = Utils.castView(view, 2131296530, "field 'mBtnClassSwitch'", LinearLayout.class);
    classSwitchView = view;
    // ButterKnife's debouncing listener drops clicks on any debounced view until its posted
    // re-enable runs on the main thread, so a quick double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The anonymous listener holds target, which is why unbind removes it.
        target.onViewClicked(p0);
      }
    });
    // Views without a click handler are looked up and cast in one call, and this class does not
    // keep them.
    target.mTvUserGradeIcon = Utils.findRequiredViewAsType(source, R.id.tv_user_grade_icon, "field 'mTvUserGradeIcon'", IconGradientTextView.class);
    target.mTvUserGrade = Utils.findRequiredViewAsType(source, R.id.tv_user_grade, "field 'mTvUserGrade'", TextView.class);
    target.mTvUserSchool = Utils.findRequiredViewAsType(source, R.id.tv_user_school, "field 'mTvUserSchool'", TextView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.mine_refreshLayout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.mLv_DataList, "field 'mRecyclerView'", RecyclerView.class);
    // The avatar's tap goes to the same handler as the class switch; onViewClicked has to read
    // p0's id to tell them apart.
    view = Utils.findRequiredView(source, 2131297450, "field 'mAvatar' and method 'onViewClicked'");
    target.mAvatar = Utils.castView(view, 2131297450, "field 'mAvatar'", CircleImageView.class);
    avatarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mMineName = Utils.findRequiredViewAsType(source, R.id.mine_name, "field 'mMineName'", TextView.class);
    target.mMineSign = Utils.findRequiredViewAsType(source, R.id.mine_sign, "field 'mMineSign'", TextView.class);
    view = Utils.findRequiredView(source, 2131297469, "field 'mMenuUserInfo' and method 'onViewClicked'");
    target.mMenuUserInfo = Utils.castView(view, 2131297469, "field 'mMenuUserInfo'", IconTextButton.class);
    userInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, 2131297470, "field 'mMenuUserSpace' and method 'onViewClicked'");
    target.mMenuUserSpace = Utils.castView(view, 2131297470, "field 'mMenuUserSpace'", IconTextButton.class);
    userSpaceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, 2131297465, "field 'mMenuMyChild' and method 'onViewClicked'");
    target.mMenuMyChild = Utils.castView(view, 2131297465, "field 'mMenuMyChild'", IconTextButton.class);
    myChildView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, 2131297464, "field 'mMenuMemberManage' and method 'onViewClicked'");
    target.mMenuMemberManage = Utils.castView(view, 2131297464, "field 'mMenuMemberManage'", IconTextButton.class);
    memberManageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The bind card and check-in entries are CompositeButtonView while the other menu entries are
    // IconTextButton; casting to the wrong type throws.
    view = Utils.findRequiredView(source, 2131297454, "field 'mMenuBindCard' and method 'onViewClicked'");
    target.mMenuBindCard = Utils.castView(view, 2131297454, "field 'mMenuBindCard'", CompositeButtonView.class);
    bindCardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mAvatarBg = Utils.findRequiredViewAsType(source, R.id.mine_avatar_bg, "field 'mAvatarBg'", ImageView.class);
    view = Utils.findRequiredView(source, 2131297455, "field 'mMenuCheckIn' and method 'onViewClicked'");
    target.mMenuCheckIn = Utils.castView(view, 2131297455, "field 'mMenuCheckIn'", CompositeButtonView.class);
    checkInView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mMineMenuLayout = Utils.findRequiredViewAsType(source, R.id.mine_menu_layout, "field 'mMineMenuLayout'", LinearLayout.class);
    target.mTitleName = Utils.findRequiredViewAsType(source, R.id.mine_title_name, "field 'mTitleName'", TextView.class);
    target.mTitleSign = Utils.findRequiredViewAsType(source, R.id.mine_title_sign, "field 'mTitleSign'", TextView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.home_toolbar, "field 'mToolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, 2131297477, "field 'mTitleSetting' and method 'onViewClicked'");
    target.mTitleSetting = Utils.castView(view, 2131297477, "field 'mTitleSetting'", IconTextView.class);
    titleSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mAppbar = Utils.findRequiredViewAsType(source, R.id.mine_appbar, "field 'mAppbar'", AppBarLayout.class);
    target.mCollapsingToolbarLayout = Utils.findRequiredViewAsType(source, R.id.mine_collapsingToolBar, "field 'mCollapsingToolbarLayout'", CollapsingToolbarLayout.class);
    // Bound as a plain View, so no cast is done and any view type with this id is accepted.
    target.mMineLine = Utils.findRequiredView(source, R.id.mine_line, "field 'mMineLine'");
    target.mLayoutTitle = Utils.findRequiredViewAsType(source, R.id.mine_title_layout, "field 'mLayoutTitle'", RelativeLayout.class);
    target.mStatusBarLayout = Utils.findRequiredViewAsType(source, R.id.mine_statusbar, "field 'mStatusBarLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local first so the field can be nulled before the fragment's fields are cleared.
    MineFragment target = this.target;
    // Calling unbind a second time throws, since the first call nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these keeps the fragment from holding on to the old views once its view hierarchy is
    // gone.
    target.mBtnClassSwitch = null;
    target.mTvUserGradeIcon = null;
    target.mTvUserGrade = null;
    target.mTvUserSchool = null;
    target.mRefreshLayout = null;
    target.mRecyclerView = null;
    target.mAvatar = null;
    target.mMineName = null;
    target.mMineSign = null;
    target.mMenuUserInfo = null;
    target.mMenuUserSpace = null;
    target.mMenuMyChild = null;
    target.mMenuMemberManage = null;
    target.mMenuBindCard = null;
    target.mAvatarBg = null;
    target.mMenuCheckIn = null;
    target.mMineMenuLayout = null;
    target.mTitleName = null;
    target.mTitleSign = null;
    target.mToolbar = null;
    target.mTitleSetting = null;
    target.mAppbar = null;
    target.mCollapsingToolbarLayout = null;
    target.mMineLine = null;
    target.mLayoutTitle = null;
    target.mStatusBarLayout = null;

    // Each listener captures target, so detaching them drops the views' references to the
    // fragment. These fields are non-null here because the constructor sets all nine before it
    // returns.
    titleSettingView.setOnClickListener(null);
    titleSettingView = null;
    avatarView.setOnClickListener(null);
    avatarView = null;
    classSwitchView.setOnClickListener(null);
    classSwitchView = null;
    userInfoView.setOnClickListener(null);
    userInfoView = null;
    userSpaceView.setOnClickListener(null);
    userSpaceView = null;
    myChildView.setOnClickListener(null);
    myChildView = null;
    checkInView.setOnClickListener(null);
    checkInView = null;
    bindCardView.setOnClickListener(null);
    bindCardView = null;
    memberManageView.setOnClickListener(null);
    memberManageView = null;
  }
}
