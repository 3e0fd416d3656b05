/*
 * Runs the main home screen: the current class (group) in the title, a pull-to-refresh list of
 * menu categories, an ad banner, a horizontal strip of recent chat contacts and a side drawer with
 * profile and navigation entries. It is the View half of an MVP pair: init wires the views and
 * asks HomePresenter for data, and the presenter's results come back through the HomeContract.View
 * methods, which fill the lists held here and refresh their adapters. The selected group drives
 * most loading: setGroupInfo, updateClassUI and setNoClassData set mGroupId and call autoRefresh,
 * and onRefresh then asks for that group's menus and new messages. Message broadcasts and onResume
 * reload messages and unread badges, a logout broadcast finishes the activity, and onDestroy
 * unsubscribes the presenter and unregisters both receivers. The drawer avatar starts a camera or
 * album pick, then a crop, then an upload, with the steps joined through onActivityResult.
 */
package com.welnoto.ischool.mvp.module.home;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.andedu.teacher.R;
import com.heytap.msp.push.HeytapPushManager;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.scwang.smartrefresh.header.PhoenixHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.vivo.push.PushClient;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.welnoto.ischool.App;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.activity.ChatActivity;
import com.welnoto.ischool.activity.ChatPermissionActivity;
import com.welnoto.ischool.activity.MyHomePageActivity;
import com.welnoto.ischool.activity.RecentMessageActivity;
import com.welnoto.ischool.activity.ScanQRCodeActivity;
import com.welnoto.ischool.activity.ServiceListActivity;
import com.welnoto.ischool.activity.SettingActivity;
import com.welnoto.ischool.activity.UserInfoActivity;
import com.welnoto.ischool.activity.WebViewActivity;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.base.BaseListAdapter;
import com.welnoto.ischool.base.BaseListViewHolder;
import com.welnoto.ischool.base.BaseRecyclerAdapter;
import com.welnoto.ischool.base.BaseRecyclerHolder;
import com.welnoto.ischool.base.RecyclerViewDivider;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.ProjectVersion;
import com.welnoto.ischool.common.WrapContentLinearLayoutManager;
import com.welnoto.ischool.config.AppConfig;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.im.NettyPushService;
import com.welnoto.ischool.im.model.ReadMessage;
import com.welnoto.ischool.im.model.RecentContact;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.model.LoginUser;
import com.welnoto.ischool.model.NewAdModel;
import com.welnoto.ischool.model.NewChildInfo;
import com.welnoto.ischool.model.NewMenuModel;
import com.welnoto.ischool.model.SetAvatarResult;
import com.welnoto.ischool.model.User;
import com.welnoto.ischool.mvp.module.membermanage.MemberManageActivity;
import com.welnoto.ischool.mvp.module.mychild.bindcard.NewBindCardActivity;
import com.welnoto.ischool.mvp.module.mychild.info.MyChildInfoActivity;
import com.welnoto.ischool.mvp.module.mychild.list.MyChildListActivity;
import com.welnoto.ischool.receiver.MIPushReceiver;
import com.welnoto.ischool.receiver.OppoCompatiblePushService;
import com.welnoto.ischool.receiver.VivoPushReceiver;
import com.welnoto.ischool.util.AndroidWorkaround;
import com.welnoto.ischool.util.BroadcastUtil;
import com.welnoto.ischool.util.GlideUtil;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.LogUtils;
import com.welnoto.ischool.util.OSUtil;
import com.welnoto.ischool.util.PhotoUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ScreenUtil;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.AlertDialog;
import com.welnoto.ischool.view.CircleImageView;
import com.welnoto.ischool.view.HomeItemTitleView;
import com.welnoto.ischool.view.HomeNavMenuView;
import com.welnoto.ischool.view.IconTextView;
import com.welnoto.ischool.view.ListDialog;
import com.welnoto.ischool.view.ListEmptyView;
import com.welnoto.ischool.view.PrivacyDialog;
import com.welnoto.ischool.view.SelectDialog;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends ActivityBase implements OnRefreshListener,
        HomeContract.View {
    private static final String TAG = "HomeActivity";
    /**
     * Request code for UserInfoActivity; when that screen returns, onActivityResult reloads the
     * user info whatever the result code was.
     */
    public static final int REQUEST_USER_INFO = 123;
    /**
     * Request code for the storage permission asked for by selectFromAlbum; a grant in
     * onRequestPermissionsResult opens the album.
     */
    private static final int PERMISSION_REQUEST_1 = 1;
    /**
     * Request code handled in onRequestPermissionsResult, where a grant opens the camera and
     * stores its output Uri in tempuri.
     */
    private static final int PERMISSION_REQUEST_2 = 2;
    /**
     * Bundle key under which groups is written in onSaveInstanceState and read back in init.
     */
    private static final String SAVE_STATE_GROUPS = "groups";
    /**
     * Created in init and used by takePicture to ask for the camera permission.
     */
    protected RxPermissions rxPermissions;
    /**
     * Banner height is screen width times this ratio; for example a 1080 px wide screen gives a
     * (int)(1080 * 0.4) = 432 px banner.
     */
    private static final double BANNER_RATIO = 0.4;
    /**
     * Filled by setUserInfo from AppService; setUserAvatarSuccess writes the new icon into it and
     * reads its uid, so it must be set before an avatar upload succeeds.
     */
    private LoginUser loginUser;

    /**
     * Placeholder above the title whose height init sets to the status bar height, since the
     * status bar is translucent and content would otherwise sit under it.
     */
    @BindView(R.id.statusbar)
    LinearLayout mLayoutStatusBar;
    @BindView(R.id.titleView)
    RelativeLayout mTitleView;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout mRefreshLayout;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    /**
     * Hidden by setNoClassData when the user has no class.
     */
    @BindView(R.id.tv_iconText)
    IconTextView mTvIcon;
    @BindView(R.id.nav_menu_my_child)
    HomeNavMenuView mMenuMyChild;
    @BindView(R.id.nav_menu_member_manage)
    HomeNavMenuView mMenuMemberManage;
    @BindView(R.id.nav_menu_image_capture)
    HomeNavMenuView mMenuImageCapture;
    @BindView(R.id.nav_btn_scanner)
    LinearLayout mLayoutScanner;
    @BindView(R.id.nav_iv_avatar)
    CircleImageView mNavIvAvatar;
    /**
     * Blurred or background copy of the avatar in the drawer; tapping it closes the drawer.
     */
    @BindView(R.id.nav_iv_avatar_bg)
    AppCompatImageView mNavIvAvatarBg;
    @BindView(R.id.nav_tv_name)
    TextView mNavTvName;
    @BindView(R.id.nav_tv_sign)
    TextView mNavTvSign;
    @BindView(R.id.navigationView)
    RelativeLayout mNavLayout;
    /**
     * Made visible only once menu data has arrived in setMenuData.
     */
    @BindView(R.id.bottom_bar)
    TextView mBottomText;
    @BindView(R.id.drawerLayout)
    DrawerLayout mDrawerLayout;
    @BindView(R.id.banner)
    Banner mBanner;
    @BindView(R.id.emptyView)
    ListEmptyView mEmptyView;
    /**
     * Avatar in the title bar; tapping it opens the drawer.
     */
    @BindView(R.id.iv_avatar)
    CircleImageView mIvAvatar;
    @BindView(R.id.msg_title)
    HomeItemTitleView mMsgTitle;
    @BindView(R.id.recyclerView_msg)
    RecyclerView mRecyclerViewMsg;
    @BindView(R.id.tv_msg_empty)
    TextView mTvMsgEmpty;
    /**
     * Divider shown and hidden together with the banner.
     */
    @BindView(R.id.line)
    View mLineView;

    /**
     * Menu category adapter; it is fed mMenuModels from setUnreadMessageUids and null from
     * setNoMenu.
     */
    private HomeCategoryAdapter mAdapter;
    /**
     * Created in beforeInit and set to null in onDestroy after unSubscribe.
     */
    private HomePresenter mPresenter;
    /**
     * Filled by setChildInfoList; its size decides whether the my-child entry shows a toast, one
     * child's details or the child list.
     */
    private List<NewChildInfo> mNewChildInfoList;
    /**
     * Every group of the user as delivered by setGroupList; an empty list blocks class switching.
     */
    private List<Group> mGroupsList;
    /**
     * Copied into the saved instance state and replaced by the restored list in init when the
     * activity is recreated.
     */
    private List<Group> groups = new ArrayList<>();
    /**
     * gid of the selected group, 0 when there is none; onRefresh passes it to getMenuListAsync.
     */
    private long mGroupId = 0;
    /**
     * Backing list shared with mMsgAdapter; setNewMessage changes it in place so the adapter keeps
     * seeing the same list object.
     */
    private List<RecentContact> mMsgList = new ArrayList<>();
    private BaseRecyclerAdapter<RecentContact> mMsgAdapter;
    /**
     * Broadcast action that makes this activity finish through LogoutReceiver.
     */
    public static final String LOGOUT_ACTION = "com.welnoto.ischool.mvp.module.home.HomeActivity.LOGOUT_ACTION";
    private LogoutReceiver mLogoutReceiver;

    /**
     * On the update-main-page broadcast, reloads the recent contacts and the unread ids that drive
     * the red dots on menu items.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mPresenter.getNewMessage();
            mPresenter.getUnreadMessageUids();
        }
    };

    //菜单列表
    private List<NewMenuModel> mMenuModels = new ArrayList<>();

    /*************************************************************************************
     *
     *  Activity生命周期
     *
     *************************************************************************************/
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The list is copied into an ArrayList because putSerializable needs a Serializable value
        // and groups is only typed as List.
        outState.putSerializable(SAVE_STATE_GROUPS, new ArrayList<>(groups));
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_home;
    }

    @Override
    protected boolean translucentStatusBar() {
        // Asks the base class for a translucent status bar, which is why init sizes
        // mLayoutStatusBar to the status bar height.
        return true;
    }

    @Override
    protected void beforeInit() {
        // init and the click handlers use mPresenter, mNewChildInfoList and mGroupsList, so they
        // are created here before init can run.
        super.beforeInit();
        mNewChildInfoList = new ArrayList<>();
        mGroupsList = new ArrayList<>();
        mPresenter = new HomePresenter(this);
        // Starts the presenter; it is matched by unSubscribe in onDestroy.
        mPresenter.subscribe();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        rxPermissions = new RxPermissions(this);

        // On Lollipop and later the placeholder takes the real status bar height so the title is
        // pushed below the translucent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mLayoutStatusBar.getLayoutParams();
            params.height = ScreenUtil.getStatusBarHeight(this);
            mLayoutStatusBar.setLayoutParams(params);
        }

        //开启Netty长连接服务
        NettyPushService.start(this);

        // Marks the main screen as initialised in the shared RuntimeConfig; the flag is only
        // written when it is still false.
        if (!RuntimeConfig.getInstance().getMainInited()) {
            RuntimeConfig.getInstance().setMainInited(true);
        }

        // On recreation the saved group list replaces the empty default; the cast is unchecked and
        // relies on onSaveInstanceState having stored a List of Group.
        if (savedInstanceState != null) {
            groups = (List<Group>) savedInstanceState.getSerializable(SAVE_STATE_GROUPS);
        }

        // The navigation bar workaround is applied to the content view only on devices that report
        // a navigation bar.
        if (AndroidWorkaround.checkDeviceHasNavigationBar(this)) {
            AndroidWorkaround.assistActivity(findViewById(android.R.id.content));
        }

        // This project variant hides the scanner entry in the drawer.
        if (ProjectVersion.isCMHSCHOOL()) {
            mLayoutScanner.setVisibility(View.GONE);
        }
        updateNavWidth();
        checkVersionFunc();

        //SmartRefreshLayout
        mRefreshLayout.setOnRefreshListener(this);
        // Pulling down calls onRefresh on this activity, which is registered as the listener just
        // above.
        mRefreshLayout.setRefreshHeader(new PhoenixHeader(this));
        mRefreshLayout.setPrimaryColorsId(R.color.blue);

        //RecyclerView
        mAdapter = new HomeCategoryAdapter(this);
        mRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        // Adds a 10 dp divider in the divider colour between menu categories.
        mRecyclerView.addItemDecoration(new RecyclerViewDivider(
                HomeActivity.this, LinearLayoutManager.HORIZONTAL, ScreenUtil.dip2px(this, 10), ResourceHelper.getColor(R.color.divider_color)));
        mRecyclerView.setAdapter(mAdapter);

        //设置banner样式
        mBanner.setImageLoader(new BannerGlideImageLoader());
        //设置banner的高度
        final ViewGroup.LayoutParams params = mBanner.getLayoutParams();
        // Fixes the banner height from the screen width so its aspect stays the same on every
        // screen size.
        params.height =(int)(ScreenUtil.getScreenWidth(this) * BANNER_RATIO);
        mBanner.setLayoutParams(params);

        //设置班级
        setGroupInfo();
        //设置用户信息
        setUserInfo();

        // Creates mMsgAdapter and the contact strip; setNewMessage relies on this adapter
        // existing.
        initNewMsgView();

        //注册广播
        registerReceiver();
        //注册登出广播
        registerLogoutReceiver();

        //获取孩子信息，如果是家长
        if (ProjectVersion.isParent())
            mPresenter.getChildInfoListAsync(1);

        // Only one push branch runs, chosen in this order: EMUI uses the HMS agent, then vivo,
        // then devices with Heytap push support, and any other device falls back to
        // MIPushReceiver.setToken. A device that matches two checks takes the first.
        if (OSUtil.isEmUi()) {
            HMSAgent.connect(this, new ConnectHandler() {
                @Override
                public void onConnect(int rst) {
                    // Only the connect result code is logged; nothing else depends on it.
                    Log.i("HWPush", "HMS connect end: " + rst);
                }
            });
            HMSAgent.Push.getToken(new GetTokenHandler() {
                @Override
                public void onResult(int rtnCode) {
                    Log.i("HWPush", "Get token: end " + rtnCode);
                }
            });
        } else if (OSUtil.isVivo()) {
            // The vivo token is stored in the turnOnPush callback whatever state value it
            // receives.
            PushClient.getInstance(App.getAppContext()).turnOnPush(state -> {
                VivoPushReceiver.setToken();
            });
        } else if (HeytapPushManager.isSupportPush()) {
            OppoCompatiblePushService.setToken();
        } else {
            MIPushReceiver.setToken();
        }

        // Shows the privacy dialog while the config flag asks for it; clearing the flag is left to
        // the dialog or config code.
        if (AppConfig.getInstance().getPrivacyDisplay()) {
            new PrivacyDialog(this).show();
        }

        // Runs last in init, so the white-list tip can appear on top of the privacy dialog.
        showWhiteListTip();
    }

    /**
     * 首次显示白名单设置提示
     */
    private void showWhiteListTip() {
        // One-time tip: the flag is cleared and saved right after show, so the tip appears once
        // even if the user ignores both buttons. The cancel button only shows a toast, and the
        // confirm button opens ChatPermissionActivity.
        if (AppConfig.getInstance().getShowWhiteListTip()) {
            final AlertDialog dialog = new AlertDialog(this).builder();
            dialog.setTitle(getString(R.string.home_dialog_show_title));
            dialog.setMsg(getString(R.string.home_dialog_show_message));
            dialog.setNegativeButton("", v -> {
                ToastyUtil.showNormalLong(getString(R.string.home_dialog_cancel_tip));
            });
            dialog.setPositiveButton("", v -> {
                Intent intent = new Intent(this, ChatPermissionActivity.class);
                startActivity(intent);
            });
            dialog.show();
            // Persisting at once keeps the tip from showing again after a restart.
            AppConfig.getInstance().setShowWhiteListTip(false);
            AppConfig.getInstance().save();
        }
    }

    /**
     * Finishes the home screen when the logout broadcast arrives; the receiver is kept in a field
     * so onDestroy can unregister it.
     */
    private void registerLogoutReceiver() {
        mLogoutReceiver = new LogoutReceiver();
        mLogoutReceiver.setLogoutListener(new LogoutReceiver.LogoutListener() {
            @Override
            public void logout() {
                finish();
            }
        });
        // Registered through BroadcastUtil and matched by BroadcastUtil.unregisterReceiver in
        // unregisterReceiver.
        BroadcastUtil.registerReceiver(mLogoutReceiver, new IntentFilter(LOGOUT_ACTION));
    }

    /**
     * Builds the horizontal recent-contact strip: the title icon and a swipe to the right end both
     * open RecentMessageActivity, and tapping a contact opens its chat and marks its messages
     * read.
     */
    private void initNewMsgView() {
        mMsgTitle.setIconTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, RecentMessageActivity.class);
                startActivity(intent);
            }
        });
        // Each cell shows icon, name and an unread badge; counts above 99 show "99+", so 150 gives
        // "99+" and 5 gives "5", and a zero count hides the badge with INVISIBLE so the cell keeps
        // its size.
        mMsgAdapter = new BaseRecyclerAdapter<RecentContact>(this, mMsgList, R.layout.layout_item_new_message) {
            @Override
            public void  convert(BaseRecyclerHolder holder, RecentContact recentContact, int position, boolean isScrolling) {
                holder.setAvatarByUrl(R.id.headset, recentContact.icon);
                holder.setText(R.id.name, recentContact.contactName);
                if (recentContact.newMessageCount > 0) {
                    holder.setViewVisible(R.id.new_msg_count, View.VISIBLE);
                    holder.setText(R.id.new_msg_count,recentContact.newMessageCount > 99 ? "99+" : "" + recentContact.newMessageCount);
                } else
                    holder.setViewVisible(R.id.new_msg_count, View.INVISIBLE);
            }
        };
        mRecyclerViewMsg.setAdapter(mMsgAdapter);
        mRecyclerViewMsg.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mRecyclerViewMsg.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Direction 1 checks whether the list can still scroll to the right and -1 to the
                // left; if both are false the contacts fit on screen and the listener returns, so
                // a short list never opens the full list by itself.
                boolean canFingerScroll = mRecyclerViewMsg.canScrollHorizontally(1);
                boolean canFingerScrollReverse = mRecyclerViewMsg.canScrollHorizontally(-1);
                if (canFingerScroll || canFingerScrollReverse) {

                } else {
                    return;
                }

                //滑到最右端时进入最近消息列表
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !mRecyclerViewMsg.canScrollHorizontally(1)) {
                    Intent intent = new Intent(HomeActivity.this, RecentMessageActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

        });
        mMsgAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position) {
                // Contact type 1 opens ServiceListActivity with a User built from the contact; the
                // contactId string is parsed as a long, and if it is not numeric the exception is
                // caught and no screen opens.
                if (mMsgList.get(position).contactType == 1) {
                    //显示为窗口
                    try {
                        Intent intent = new Intent(HomeActivity.this, ServiceListActivity.class);
                        User user = new User();
                        user.userName = mMsgList.get(position).contactName;
                        user.uid = Long.parseLong(mMsgList.get(position).contactId);
                        user.icon = mMsgList.get(position).icon;
                        intent.putExtra("data", user);
                        startActivity(intent);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    // Every other contact type opens ChatActivity; the type is passed as a string,
                    // for example type 2 becomes "2".
                    Intent intent = new Intent(HomeActivity.this, ChatActivity.class);
                    intent.putExtra("chatid", mMsgList.get(position).contactId);
                    intent.putExtra("chat_title", mMsgList.get(position).contactName);
                    intent.putExtra("chat_type", "" + mMsgList.get(position).contactType);
                    startActivity(intent);
                }

                // Whatever screen opened, this loads the unread message ids for the contact,
                // passing its newMessageCount, and sends one ReadMessage over the Netty
                // connection; a null or empty result sends nothing.
                UserDbService.getCurrentUserInstance().getUnreadIdsSimpleAsync(mMsgList.get(position).contactType, mMsgList.get(position).contactId,  mMsgList.get(position).newMessageCount, new AsyncCallbackWrapper<List<Long>>() {
                    @Override
                    public void onComplete(List<Long> unreadIds) {
                        if (unreadIds == null || unreadIds.size() == 0) {
                            return;
                        }
                        ReadMessage tMessage = new ReadMessage();
                        // The ids are copied into a primitive long array because ReadMessage.id is
                        // a long[].
                        tMessage.id = new long[unreadIds.size()];
                        for (int i = 0; i < unreadIds.size(); i++) {
                             tMessage.id[i] = unreadIds.get(i);
                        }
                        NettyPushService.send(HomeActivity.this, tMessage);
                    }
                });
                // Resets the stored unread count to 0 with no callback; the in-memory list keeps
                // the old count until the next setNewMessage, for example from onResume.
                UserDbService.getCurrentUserInstance().updateRecentContactNewMessageCountAsync(mMsgList.get(position).contactType,
                        mMsgList.get(position).contactId, 0, null);
            }
        });
    }


    /**
     * Loads the current user into the drawer and title views; with no current user the views are
     * left as they are, and an empty signature shows the default prompt text.
     */
    private void setUserInfo() {
        //获取用户信息
        loginUser = (LoginUser) AppService.getInstance().getCurrentUser();
        if (loginUser == null)
            return;
        if (!TextUtils.isEmpty(loginUser.userName))
            mNavTvName.setText(loginUser.userName);
        if (!TextUtils.isEmpty(loginUser.signature))
            mNavTvSign.setText(loginUser.signature);
        else
            mNavTvSign.setText("说点什么吧...");
        // One icon URL feeds the title avatar, the drawer avatar and the drawer background.
        if (!TextUtils.isEmpty(loginUser.icon)) {
            GlideUtil.setAvatar(loginUser.icon, mIvAvatar);
            GlideUtil.setAvatar(loginUser.icon, mNavIvAvatar);
            GlideUtil.setAvatar(loginUser.icon, mNavIvAvatarBg);
        }
    }

    /**
     * Parents see only the my-child entry; every other role sees member management and image
     * capture instead.
     */
    private void checkVersionFunc() {
        if (ProjectVersion.isParent()) {
            //家长身份删除管理员菜单，换乘家长菜单
            mMenuMyChild.setVisibility(View.VISIBLE);

            mMenuMemberManage.setVisibility(View.GONE);
            mMenuImageCapture.setVisibility(View.GONE);
        } else {
            mMenuMyChild.setVisibility(View.GONE);

            mMenuMemberManage.setVisibility(View.VISIBLE);
            mMenuImageCapture.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With no remembered group the presenter is asked for the group list with true; with a
     * remembered group the title and mGroupId are set at once, a refresh loads its menus, and the
     * group list is then fetched with false.
     */
    private void setGroupInfo() {
        Group group = RuntimeConfig.getInstance().getLastSelectedGroup();
        if (group == null) {
            Log.e(TAG, "setGroupInfo: 开始获取组列表！");
            mPresenter.getGroupsList(true);
        } else {
            mTvTitle.setText(group.nickName);
            mGroupId = group.gid;
            mRefreshLayout.autoRefresh();
            mPresenter.getGroupsList(false);
        }
    }

    /**
     * Sets the drawer width to 8/15 of the screen width. Integer division runs first, so 1080 px
     * gives 1080/15 = 72, times 8 = 576 px, and 1000 px gives 66 × 8 = 528 px.
     */
    private void updateNavWidth() {
        WindowManager wm = this.getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        ViewGroup.LayoutParams params = mNavLayout.getLayoutParams();
        params.width = (int) ((width / 15) * 8);
        mNavLayout.setLayoutParams(params);
    }

    /**
     * One handler for the title, the title avatar and every drawer entry; most drawer entries
     * close the drawer after starting their screen.
     */
    @OnClick({R.id.iv_avatar, R.id.nav_menu_personal_info, R.id.nav_menu_personal_space, R.id.nav_menu_my_child,
            R.id.nav_btn_setting, R.id.nav_btn_scanner, R.id.layout_title, R.id.nav_menu_member_manage,
            R.id.nav_iv_avatar_bg, R.id.nav_menu_image_capture, R.id.nav_iv_avatar})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.layout_title:
                //切换班级
                if (mGroupsList == null || mGroupsList.size() == 0) {
                    ToastyUtil.showWarning("您未加入任何班级，请先加入班级或创建班级！");
                    return;
                }
                switchClass();
                break;
            case R.id.nav_iv_avatar:
                //选择图片
                selectPhoto();
                break;
            case R.id.nav_iv_avatar_bg:
                mDrawerLayout.closeDrawer(Gravity.START);
                break;
            case R.id.iv_avatar:
                mDrawerLayout.openDrawer(Gravity.START);
                break;
            case R.id.nav_menu_my_child:
                //我的孩子
                if (mNewChildInfoList.size() == 0) {
                    ToastyUtil.showInfo("当前用户没有孩子信息！");
                    break;
                }
                if (mNewChildInfoList.size() == 1) {
                    MyChildInfoActivity.start(this, mNewChildInfoList.get(0).uid);
                    mDrawerLayout.closeDrawer(Gravity.START);
                    break;
                }
                IntentUtil.newIntent(this, MyChildListActivity.class);
                mDrawerLayout.closeDrawer(Gravity.START);
                break;
            case R.id.nav_menu_personal_info:
                IntentUtil.newIntentForResult(this, UserInfoActivity.class, REQUEST_USER_INFO);
                mDrawerLayout.closeDrawer(Gravity.START);
                break;
            case R.id.nav_menu_personal_space:
                IntentUtil.newIntent(this, MyHomePageActivity.class);
                mDrawerLayout.closeDrawer(Gravity.START);
                break;
            case R.id.nav_menu_member_manage:
                // Member management needs a remembered group whose memberType is 1; a missing
                // group and any other member type show the same error and leave the drawer open.
                Group group = RuntimeConfig.getInstance().getLastSelectedGroup();
                if (group == null) {
                    ToastyUtil.showError("您不是当前班级的班主任，请选择班级后重试！");
                    break;
                }
                if (group.memberType != 1) {
                    ToastyUtil.showError("您不是当前班级的班主任，请选择班级后重试！");
                    break;
                }
                IntentUtil.newIntent(this, MemberManageActivity.class);
                mDrawerLayout.closeDrawer(Gravity.START);
                break;
            case R.id.nav_menu_image_capture:
                // The current user is cast to LoginUser and its uid is passed as a string to the
                // bind-card screen.
                NewBindCardActivity.Companion.start(this,""+((LoginUser) AppService.getInstance()
                        .getCurrentUser()).uid);
                break;
            case R.id.nav_btn_scanner:
                IntentUtil.newIntent(this, ScanQRCodeActivity.class);
                mDrawerLayout.closeDrawer(Gravity.START);
                break;
            case R.id.nav_btn_setting:
                IntentUtil.newIntent(this, SettingActivity.class);
                mDrawerLayout.closeDrawer(Gravity.START);
                break;
            default:
                break;
        }
    }

    /**
     * 选择照片
     */
    private void selectPhoto() {
        // The list order fixes the positions read in the listener: 0 is take photo and 1 is choose
        // from album.
        List<String> list = new ArrayList<>();
        list.add(ResourceHelper.getString(R.string.take_photos));
        list.add(ResourceHelper.getString(R.string.choose_photos));
        showDialog(new SelectDialog.SelectDialogListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        takePicture();
                        break;
                    case 1:
                        selectFromAlbum();
                        break;
                }
            }
        }, list);
    }

    /**
     * 显示提示框，点击确认后关闭。
     *
     * @param info: 提示框内容
     */
    private void showAlertDialog(String info) {
        // Plain notice dialog; the positive button's listener does nothing itself and only the
        // dialog's own handling applies.
        new AlertDialog(this)
                .builder()
                .setCancelable(true)
                .setTitle("提示")
                .setMsg(info)
                .setPositiveButton("好的", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .show();
    }

    /**
     * 打开照片选择功能
     */
    private void selectFromAlbum() {
        // Opens the album only when storage write permission is held. If the system says a
        // rationale should be shown, a dialog pointing to settings appears instead of a new
        // request; otherwise the permission is requested and onRequestPermissionsResult continues
        // the flow.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(HomeActivity.this, Manifest.permission
                    .WRITE_EXTERNAL_STORAGE)) {
                showAlertDialog("无法打开相册，请前往应用设置打开权限！");
            } else {
                ActivityCompat.requestPermissions(HomeActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSION_REQUEST_1);
            }
        } else {
            PhotoUtil.getIconFromPhoto(HomeActivity.this);
        }
    }


    /**
     * Output Uri of the camera capture, read when the camera returns to onActivityResult for
     * cropping.
     */
    private Uri tempuri;
    /**
     * Uri of the crop result, set when a crop starts and read when the crop returns.
     */
    private Uri zoomuri;

    /**
     * 玩转照相功能
     */
    private void takePicture() {
        // Asks for the camera permission through RxPermissions; if granted the camera is started
        // and its output Uri kept in tempuri, and if refused a warning dialog points to settings.
        rxPermissions
                .request(Manifest.permission.CAMERA)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(@NonNull Boolean granted) throws Exception {
                        if (granted) {
                            Log.d("picture", "Thread is:" + Thread.currentThread().getName());
                            tempuri = PhotoUtil.camera(HomeActivity.this);
                        } else {
                            showWarningDialog("调用系统相机失败，请前往设置允许应用打开相机！");
                        }
                    }
                });
    }

    /**
     * Same notice dialog as showAlertDialog, but public.
     */
    public void showWarningDialog(String info) {
        new AlertDialog(this)
                .builder()
                .setCancelable(true)
                .setTitle("提示")
                .setMsg(info)
                .setPositiveButton("好的", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .show();
    }

    /**
     * 照片选择器
     */
    private void showDialog(SelectDialog.SelectDialogListener listener, List<String> names) {
        // The picker dialog only shows while canUpdateUI allows it, so a call during teardown
        // builds the dialog but never shows it.
        SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle, listener, names);
        if (canUpdateUI()) {
            dialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The user info screen may have changed name, signature or icon, so the views are
            // reloaded whatever the result code.
            case REQUEST_USER_INFO:
                setUserInfo();
                break;
            case 50:// 拍照
                // Result code 0 is a cancelled capture; any other result crops the photo saved at
                // tempuri.
                if (resultCode == 0) {
                    return;
                } else
                    zoomuri = PhotoUtil.startPhotoZoom(this, tempuri);
                break;
            case 60:// 读取手机中的照片
                // Album picks are cropped only when the result carries a data Uri; a cancelled
                // pick returns null data and is ignored.
                if (data != null && data.getData() != null) {
                    zoomuri = PhotoUtil.startPhotoZoom(HomeActivity.this, data.getData());
                }
                break;
            case 70:// 裁减照片
                // A successful crop is turned into a file path and uploaded through
                // mPresenter.setUserAvatarAsync; the result comes back in setUserAvatarSuccess.
                if (zoomuri != null && resultCode == RESULT_OK) {
                    String finalpath = PhotoUtil.getImageUrlFromActivityResult(HomeActivity.this, zoomuri);
                    mPresenter.setUserAvatarAsync(new File(finalpath));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @androidx.annotation.NonNull String[] permissions, @androidx
            .annotation.NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_REQUEST_1:
                // An empty grantResults array, which happens when the request is interrupted, is
                // treated as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //写入权限
                    PhotoUtil.getIconFromPhoto(HomeActivity.this);
                } else {
                    showAlertDialog("无法打开相册，请前往应用设置打开权限！");
                }
                break;
            case PERMISSION_REQUEST_2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //相机权限
                    tempuri = PhotoUtil.camera(HomeActivity.this);
                } else {
                    showAlertDialog("无法打开相机，请前往设置允许应用打开相机！");
                }
                break;
            default:
                break;
        }
    }

    /*************************************************************************************
     *
     *  切换班级
     *
     *************************************************************************************/

    /**
     * 弹出切换班级窗口
     */
    private void switchClass() {
        // Shows a dialog listing every group with name and school at 80% of the screen width, for
        // example 864 px on a 1080 px screen.
        if (mGroupsList.size() == 0) {
            ToastyUtil.showWarning(ResourceHelper.getString(R.string.prompt_1));
        } else {
            final ListDialog listDialog = new ListDialog(this);
            LogUtils.i("UserFragment", ScreenUtil.getScreenWidth(this) / 2);
            int pxWidth = (int) (ScreenUtil.getScreenWidth(this) * (double)0.8);
            Window window = listDialog.getWindow();
            // Without a window the dialog cannot be sized, so nothing is shown.
            if (window == null) {
                return;
            }

            window.setLayout(pxWidth, WindowManager.LayoutParams
                    .WRAP_CONTENT);
            listDialog.setTitle("我的全部班级");
            listDialog.setContentListAdapter(new BaseListAdapter<Group>(this, mGroupsList, R.layout.layout_item_school_list) {
                @Override
                public void convert(BaseListViewHolder holder, Group group, int position) {
                    holder.setText(R.id.textView1, group.nickName);
                    holder.setText(R.id.textView2, group.school);
                }
            });
            listDialog.setListItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The tapped group is taken from the adapter and handed to
                    // mPresenter.saveGroup; the title and mGroupId change only when updateClassUI
                    // is called back.
                    Group group = (Group) parent.getAdapter().getItem(position);
                    mPresenter.saveGroup(group);
                    listDialog.dismiss();
                }
            });
            listDialog.show();
        }
    }

    /*************************************************************************************
     *
     *  MVP-View
     *
     *************************************************************************************/
    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // Loads the menus for the current mGroupId, which is 0 when there is no class, along with
        // the recent messages; hideSwipeLoading ends the spinner.
        mPresenter.getMenuListAsync(mGroupId);
        mPresenter.getNewMessage();
    }

    @Override
    public void showError(String error) {
        ToastyUtil.showError(error);
    }

    @Override
    public void hideSwipeLoading() {
        mRefreshLayout.finishRefresh();
    }

    @Override
    public void setChildInfoList(List<NewChildInfo> childInfoList) {
        // The list is refilled in place so the my-child click handler always reads the latest
        // children.
        mNewChildInfoList.clear();
        mNewChildInfoList.addAll(childInfoList);
    }

    @Override
    public void setGroupList(List<Group> groupsList) {
        mGroupsList.clear();
        mGroupsList.addAll(groupsList);
    }

    @Override
    public void updateClassUI(Group group) {
        // Shows the new class name, stores its gid and triggers a refresh so onRefresh loads the
        // menus for that gid.
        mTvTitle.setText(group.nickName);
        mGroupId = group.gid;
        mRefreshLayout.autoRefresh();
    }

    @Override
    public void setUserAvatarSuccess(ApiDataResult<SetAvatarResult> data) {
        // Updates the in-memory user first so later reads see the new icon, then loads it into the
        // three avatar views and stores it in the user database if one is open.
        loginUser.icon = data.data.avatar;
        GlideUtil.setAvatar(data.data.avatar, mIvAvatar);
        GlideUtil.setAvatar(data.data.avatar, mNavIvAvatar);
        GlideUtil.setAvatarBg(data.data.avatar, mNavIvAvatarBg);
        ToastyUtil.showSuccess(ResourceHelper.getString(R.string.modification_toast));
        if (UserDbService.getCurrentUserInstance() != null) {
            UserDbService.getCurrentUserInstance().updateUserIconAsync(loginUser.uid,
                    loginUser.icon, null);
        }
    }

    @Override
    public void setNewMessage(List<RecentContact> list) {
        // Refills the shared list in place and notifies mMsgAdapter; the empty label shows only
        // when there are no contacts.
        mMsgList.clear();
        mMsgList.addAll(list);
        mMsgAdapter.notifyDataSetChanged();
        Log.i(TAG, "Message list size: " + mMsgList.size());
        if (mMsgList.size() == 0) {
            mTvMsgEmpty.setVisibility(View.VISIBLE);
        } else
            mTvMsgEmpty.setVisibility(View.GONE);
    }

    @Override
    public void setUnreadMessageUids(List<Long> unreadMessageUids) {
        // Each menu item gets a red dot exactly when its uid is in the list; for example with
        // unread uids [5], the item with uid 5 is marked and every other item is cleared.
        for (NewMenuModel model : mMenuModels) {
            for(NewMenuModel.NewMenuItem item : model.list) {
                if (unreadMessageUids.contains(item.uid))
                    item.showRed = true;
                else
                    item.showRed = false;
            }
        }
        // The menu adapter gets its data here, so menus delivered by setMenuData appear once this
        // callback runs.
        mAdapter.setData(mMenuModels);
    }

    @Override
    public void setNoMenu() {
        // Clears the menus and gives the adapter null, so it shows nothing.
        mMenuModels.clear();
        mAdapter.setData(null);
    }

    @Override
    public void setMenuData(List<NewMenuModel> menuModels) {
        // Stores the menus and hides the empty view, then asks for unread uids;
        // setUnreadMessageUids sets the red dots and hands the menus to the adapter.
        mMenuModels.clear();
        mMenuModels.addAll(menuModels);
        mEmptyView.setEmptyView(ListEmptyView.Status.GONE);
        mPresenter.getUnreadMessageUids();
        mBottomText.setVisibility(View.VISIBLE);
    }

    @Override
    public void setBannerData(final List<NewAdModel> data) {
        // Shows at most five ads because the loop stops after index 4: eight ads give images 0 to
        // 4. A tap indexes the full data list, and an ad with an empty url opens nothing.
        mBanner.setVisibility(View.VISIBLE);
        mLineView.setVisibility(View.VISIBLE);
        List<String> images = new ArrayList<>();
        for (int i = 0; i < data.size() && i <= 4; i++) {
            images.add(data.get(i).image);
        }
        mBanner.setImages(images);
        mBanner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                if (!data.get(position).url.isEmpty()) {
                    Intent intent = new Intent(HomeActivity.this, WebViewActivity.class);
                    intent.putExtra("title", data.get(position).title);
                    intent.putExtra("url", data.get(position).url);
                    startActivity(intent);
                }
            }
        });
        mBanner.start();
    }

    @Override
    public void hideBanner() {
        // Hides the banner and its divider together.
        mBanner.setVisibility(View.GONE);
        mLineView.setVisibility(View.GONE);
    }

    @Override
    public void setNoClassData() {
        // With no class the title shows "无班级", mGroupId becomes 0 and the refresh still runs, so
        // getMenuListAsync is called with 0.
        mTvTitle.setText("无班级");
        mTvIcon.setVisibility(View.GONE);
        mGroupId = 0;
        mRefreshLayout.autoRefresh();
    }

    private void registerReceiver() {
        // Listens for the page-update action sent after new messages; unregisterReceiver removes
        // it.
        BroadcastUtil.registerReceiver(mMessageReceiver, new IntentFilter("com.welnoto.ischool.im.PushEvent.UpdateMainPage"));
    }

    private void unregisterReceiver() {
        // Both receivers are unregistered through BroadcastUtil and the fields cleared during
        // onDestroy.
        BroadcastUtil.unregisterReceiver(mMessageReceiver);
        BroadcastUtil.unregisterReceiver(mLogoutReceiver);
        mMessageReceiver = null;
        mLogoutReceiver = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to the screen reloads recent contacts and unread badges, which picks up counts
        // reset while the user was in a chat.
        mPresenter.getNewMessage();
        mPresenter.getUnreadMessageUids();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Banner autoplay runs only while the activity is visible, from onStart to onStop.
        mBanner.startAutoPlay();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mBanner.stopAutoPlay();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The presenter is unsubscribed before the receivers are removed and before
        // super.onDestroy.
        if (mPresenter != null) {
            mPresenter.unSubscribe();
            mPresenter = null;
        }
        unregisterReceiver();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back leaves the app through the base class's exitProgram instead of only finishing this
        // activity.
        exitProgram();
    }
}
