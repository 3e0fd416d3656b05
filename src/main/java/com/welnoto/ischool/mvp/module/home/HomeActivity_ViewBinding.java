/*
 * Finds HomeActivity's views under a given root view, stores them in its fields, and attaches a
 * click listener to eleven views that passes each tap to HomeActivity.onViewClicked. Each listener
 * is a ButterKnife DebouncingOnClickListener, which ignores a tap that comes right after another
 * tap handled by any of these listeners, so a double tap runs onViewClicked once. The binding
 * keeps the target and every view that got a listener in its own fields, so that unbind can null
 * the target's fields and remove those listeners. unbind may run only once; a second call throws.
 * Any required view missing from the layout, or of another type, makes the constructor throw, and
 * the quoted field or method text appears in the message.
 */
package com.welnoto.ischool.mvp.module.home;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.andedu.teacher.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.welnoto.ischool.view.CircleImageView;
import com.welnoto.ischool.view.HomeItemTitleView;
import com.welnoto.ischool.view.HomeNavMenuView;
import com.welnoto.ischool.view.IconTextView;
import com.welnoto.ischool.view.ListEmptyView;
import com.youth.banner.Banner;

/**
 * Binds HomeActivity's views to its fields and sends the taps on the title, the avatars and the
 * drawer's menu to HomeActivity.onViewClicked.
 */
public class HomeActivity_ViewBinding implements Unbinder {
  /**
   * The constructor sets this and unbind clears it; a null here means the binding has already been
   * cleared.
   */
  private HomeActivity target;

  /**
   * Each of these fields holds a view that got a click listener, so unbind can remove the listener
   * later. Views bound only to a field need no such reference.
   */
  private View ivAvatarView;

  private View navMenuPersonalInfoView;

  private View navMenuPersonalSpaceView;

  private View navMenuMyChildView;

  private View navBtnSettingView;

  private View navBtnScannerView;

  private View layoutTitleView;

  private View navMenuMemberManageView;

  private View navIvAvatarBgView;

  private View navMenuImageCaptureView;

  private View navIvAvatarView;

  @UiThread
  public HomeActivity_ViewBinding(HomeActivity target) {
    // The window's decor view is the search root, so the activity's content view must already be
    // set when this runs, or the first required lookup throws.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HomeActivity_ViewBinding(final HomeActivity target, View source) {
    this.target = target;

    // This variable is reused for every lookup that needs both a cast to a field type and a click
    // listener.
    View view;
    // findRequiredViewAsType throws when the id is absent or the view has another type. The
    // message uses the quoted field text to name what failed.
    target.mLayoutStatusBar = Utils.findRequiredViewAsType(source, R.id.statusbar, "field 'mLayoutStatusBar'", LinearLayout.class);
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.titleView, "field 'mTitleView'", RelativeLayout.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mTvIcon = Utils.findRequiredViewAsType(source, R.id.tv_iconText, "field 'mTvIcon'", IconTextView.class);
    // A view with both a field and a click method is found once, then cast to the field's type,
    // stored for unbind and given the listener.
    view = Utils.findRequiredView(source, R.id.nav_menu_my_child, "field 'mMenuMyChild' and method 'onViewClicked'");
    target.mMenuMyChild = Utils.castView(view, R.id.nav_menu_my_child, "field 'mMenuMyChild'", HomeNavMenuView.class);
    navMenuMyChildView = view;
    // doClick passes the tapped view on, so onViewClicked receives the exact view that was tapped.
    // The same pattern repeats for each clickable view below.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_menu_member_manage, "field 'mMenuMemberManage' and method 'onViewClicked'");
    target.mMenuMemberManage = Utils.castView(view, R.id.nav_menu_member_manage, "field 'mMenuMemberManage'", HomeNavMenuView.class);
    navMenuMemberManageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_menu_image_capture, "field 'mMenuImageCapture' and method 'onViewClicked'");
    target.mMenuImageCapture = Utils.castView(view, R.id.nav_menu_image_capture, "field 'mMenuImageCapture'", HomeNavMenuView.class);
    navMenuImageCaptureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_btn_scanner, "field 'mLayoutScanner' and method 'onViewClicked'");
    target.mLayoutScanner = Utils.castView(view, R.id.nav_btn_scanner, "field 'mLayoutScanner'", LinearLayout.class);
    navBtnScannerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The drawer's avatar and its background image each get their own field and their own
    // listener.
    view = Utils.findRequiredView(source, R.id.nav_iv_avatar, "field 'mNavIvAvatar' and method 'onViewClicked'");
    target.mNavIvAvatar = Utils.castView(view, R.id.nav_iv_avatar, "field 'mNavIvAvatar'", CircleImageView.class);
    navIvAvatarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_iv_avatar_bg, "field 'mNavIvAvatarBg' and method 'onViewClicked'");
    target.mNavIvAvatarBg = Utils.castView(view, R.id.nav_iv_avatar_bg, "field 'mNavIvAvatarBg'", AppCompatImageView.class);
    navIvAvatarBgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // These views, from the drawer's name and signature to the banner and empty view, are bound to
    // fields only and take no clicks.
    target.mNavTvName = Utils.findRequiredViewAsType(source, R.id.nav_tv_name, "field 'mNavTvName'", TextView.class);
    target.mNavTvSign = Utils.findRequiredViewAsType(source, R.id.nav_tv_sign, "field 'mNavTvSign'", TextView.class);
    target.mNavLayout = Utils.findRequiredViewAsType(source, R.id.navigationView, "field 'mNavLayout'", RelativeLayout.class);
    target.mBottomText = Utils.findRequiredViewAsType(source, R.id.bottom_bar, "field 'mBottomText'", TextView.class);
    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawerLayout, "field 'mDrawerLayout'", DrawerLayout.class);
    target.mBanner = Utils.findRequiredViewAsType(source, R.id.banner, "field 'mBanner'", Banner.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'mEmptyView'", ListEmptyView.class);
    // This is the title bar's avatar, a different id from the drawer's nav_iv_avatar, and it gets
    // its own listener.
    view = Utils.findRequiredView(source, R.id.iv_avatar, "field 'mIvAvatar' and method 'onViewClicked'");
    target.mIvAvatar = Utils.castView(view, R.id.iv_avatar, "field 'mIvAvatar'", CircleImageView.class);
    ivAvatarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mMsgTitle = Utils.findRequiredViewAsType(source, R.id.msg_title, "field 'mMsgTitle'", HomeItemTitleView.class);
    target.mRecyclerViewMsg = Utils.findRequiredViewAsType(source, R.id.recyclerView_msg, "field 'mRecyclerViewMsg'", RecyclerView.class);
    target.mTvMsgEmpty = Utils.findRequiredViewAsType(source, R.id.tv_msg_empty, "field 'mTvMsgEmpty'", TextView.class);
    // mLineView is typed as a plain View, so findRequiredView needs no cast here.
    target.mLineView = Utils.findRequiredView(source, R.id.line, "field 'mLineView'");
    // These four views have a click method but no field in HomeActivity; only this class keeps a
    // reference to them, for unbind.
    view = Utils.findRequiredView(source, R.id.nav_menu_personal_info, "method 'onViewClicked'");
    navMenuPersonalInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_menu_personal_space, "method 'onViewClicked'");
    navMenuPersonalSpaceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_btn_setting, "method 'onViewClicked'");
    navBtnSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // layout_title gets only a listener; it is a different id from titleView, which is bound to
    // mTitleView above.
    view = Utils.findRequiredView(source, R.id.layout_title, "method 'onViewClicked'");
    layoutTitleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeActivity target = this.target;
    // A second unbind throws here instead of working on views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The field is cleared before any other step, so any later call to unbind reaches the check
    // above.
    this.target = null;

    // Every bound field is set to null, so the activity holds none of these views after unbind.
    target.mLayoutStatusBar = null;
    target.mTitleView = null;
    target.mRefreshLayout = null;
    target.mRecyclerView = null;
    target.mTvTitle = null;
    target.mTvIcon = null;
    target.mMenuMyChild = null;
    target.mMenuMemberManage = null;
    target.mMenuImageCapture = null;
    target.mLayoutScanner = null;
    target.mNavIvAvatar = null;
    target.mNavIvAvatarBg = null;
    target.mNavTvName = null;
    target.mNavTvSign = null;
    target.mNavLayout = null;
    target.mBottomText = null;
    target.mDrawerLayout = null;
    target.mBanner = null;
    target.mEmptyView = null;
    target.mIvAvatar = null;
    target.mMsgTitle = null;
    target.mRecyclerViewMsg = null;
    target.mTvMsgEmpty = null;
    target.mLineView = null;

    // Each listener captures the target activity, so each one is removed from its view before the
    // stored reference to that view is dropped.
    ivAvatarView.setOnClickListener(null);
    ivAvatarView = null;
    navMenuPersonalInfoView.setOnClickListener(null);
    navMenuPersonalInfoView = null;
    navMenuPersonalSpaceView.setOnClickListener(null);
    navMenuPersonalSpaceView = null;
    navMenuMyChildView.setOnClickListener(null);
    navMenuMyChildView = null;
    navBtnSettingView.setOnClickListener(null);
    navBtnSettingView = null;
    navBtnScannerView.setOnClickListener(null);
    navBtnScannerView = null;
    layoutTitleView.setOnClickListener(null);
    layoutTitleView = null;
    navMenuMemberManageView.setOnClickListener(null);
    navMenuMemberManageView = null;
    navIvAvatarBgView.setOnClickListener(null);
    navIvAvatarBgView = null;
    navMenuImageCaptureView.setOnClickListener(null);
    navMenuImageCaptureView = null;
    navIvAvatarView.setOnClickListener(null);
    navIvAvatarView = null;
  }
}
