/*
 * Renders the user's profile tab: a header with name, signature, avatar and blurred backdrop, the
 * current class label, a role-dependent pair of menu entries and a server-driven menu list. init
 * wires the views, creates the presenter and asks it for groups, menu items and child info. The
 * presenter answers through the MineView callbacks, which fill mGroupsList, mNewChildInfoList or
 * the menu adapter. The class-switch and my-child buttons later read those cached lists.
 * Pull-to-refresh repeats the menu and child requests, onResume repaints the user header, and
 * onDestroyView unsubscribes the presenter.
 */
package com.welnoto.ischool.mvp.module.mine;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.scwang.smartrefresh.header.PhoenixHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.mvp.module.oldbindcard.NewIschoolSettingActivity;
import com.welnoto.ischool.activity.MyHomePageActivity;
import com.welnoto.ischool.activity.SettingActivity;
import com.welnoto.ischool.activity.UserInfoActivity;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.base.BaseListAdapter;
import com.welnoto.ischool.base.BaseListViewHolder;
import com.welnoto.ischool.common.ProjectVersion;
import com.welnoto.ischool.common.Toasty;
import com.welnoto.ischool.common.WrapContentLinearLayoutManager;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.config.UserConfig;
import com.welnoto.ischool.fragment.FragmentBase;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.model.LoginUser;
import com.welnoto.ischool.model.MeMenuGroup;
import com.welnoto.ischool.model.NewChildInfo;
import com.welnoto.ischool.mvp.module.attendance.manage.AttendanceManageActivity;
import com.welnoto.ischool.mvp.module.membermanage.MemberManageActivity;
import com.welnoto.ischool.mvp.module.mychild.info.MyChildInfoActivity;
import com.welnoto.ischool.mvp.module.mychild.list.MyChildListActivity;
import com.welnoto.ischool.util.AttachHelper;
import com.welnoto.ischool.util.BroadcastUtil;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.LogUtils;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ScreenUtil;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.util.Utils;
import com.welnoto.ischool.view.CircleImageView;
import com.welnoto.ischool.view.CompositeButtonView;
import com.welnoto.ischool.view.IconGradientTextView;
import com.welnoto.ischool.view.IconTextButton;
import com.welnoto.ischool.view.IconTextView;
import com.welnoto.ischool.view.ListDialog;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * Serves both as the MVP view for MinePresenterImpl and as the pull-down refresh listener for
 * mRefreshLayout.
 */
public class MineFragment extends FragmentBase implements MineContract.MineView, OnRefreshListener {
    private static final String TAG = "MineFragment";

    @BindView(R.id.btn_class_switch)
    LinearLayout mBtnClassSwitch;
    @BindView(R.id.tv_user_grade_icon)
    IconGradientTextView mTvUserGradeIcon;
    @BindView(R.id.tv_user_grade)
    TextView mTvUserGrade;
    @BindView(R.id.tv_user_school)
    TextView mTvUserSchool;
    @BindView(R.id.mine_refreshLayout)
    SmartRefreshLayout mRefreshLayout;
    @BindView(R.id.mLv_DataList)
    RecyclerView mRecyclerView;

    /**
     * Adapter for the server-driven menu rows, filled by setMenuData.
     */
    private MineMenuAdapter mAdapter;
    /**
     * Cached child list, replaced by setChildInfoList and read when the my-child entry is tapped;
     * it stays empty until the presenter delivers data.
     */
    private List<NewChildInfo> mNewChildInfoList;
    /**
     * Groups delivered by setGroupList; when this is empty, the class-switch button shows a
     * warning instead of the dialog.
     */
    private List<Group> mGroupsList;
    /**
     * Group read from RuntimeConfig in setGroupInfo; null means no class has been selected yet.
     */
    private Group lastGroup;
    /**
     * Current user, fetched once in init and read by updateUI on every resume.
     */
    private LoginUser loginUser;
    /**
     * Created in init before setGroupInfo runs, because setGroupInfo already calls it;
     * onDestroyView null-checks it before unsubscribing.
     */
    private MinePresenterImpl mPresenter;

    @BindView(com.andedu.teacher.R.id.mine_avatar)
    CircleImageView mAvatar;
    @BindView(com.andedu.teacher.R.id.mine_name)
    TextView mMineName;
    @BindView(R.id.mine_sign)
    TextView mMineSign;
    @BindView(R.id.mine_menu_userInfo)
    IconTextButton mMenuUserInfo;
    @BindView(R.id.mine_menu_userSpace)
    IconTextButton mMenuUserSpace;
    @BindView(R.id.mine_menu_myChild)
    IconTextButton mMenuMyChild;
    @BindView(R.id.mine_menu_member_manage)
    IconTextButton mMenuMemberManage;
    @BindView(R.id.mine_menu_bind_card)
    CompositeButtonView mMenuBindCard;
    @BindView(R.id.mine_avatar_bg)
    ImageView mAvatarBg;
    @BindView(R.id.mine_menu_checkIn)
    CompositeButtonView mMenuCheckIn;
    @BindView(R.id.mine_menu_layout)
    LinearLayout mMineMenuLayout;
    @BindView(R.id.mine_title_name)
    TextView mTitleName;
    @BindView(R.id.mine_title_sign)
    TextView mTitleSign;
    @BindView(R.id.home_toolbar)
    Toolbar mToolbar;
    @BindView(R.id.mine_title_setting)
    IconTextView mTitleSetting;
    @BindView(R.id.mine_appbar)
    AppBarLayout mAppbar;
    @BindView(R.id.mine_collapsingToolBar)
    CollapsingToolbarLayout mCollapsingToolbarLayout;
    @BindView(R.id.mine_line)
    View mMineLine;
    @BindView(R.id.mine_title_layout)
    RelativeLayout mLayoutTitle;
    @BindView(R.id.mine_statusbar)
    LinearLayout mStatusBarLayout;

    private enum CollapsingToolbarLayoutState {
        EXPANDED,
        COLLAPSED,
        INTERNEDIATE
    }

    private CollapsingToolbarLayoutState state;

    /**
     * Makes the toolbar the host activity's action bar. The host must be an ActivityBase,
     * otherwise the casts throw ClassCastException. The title is set before setSupportActionBar is
     * called.
     */
    public void initToolBar(Toolbar toolBar, boolean homeAsUpEnable, String title) {
        //使用此方法后,toolbar的用法与actionBar等同
        toolBar.setTitle(title);
        ((ActivityBase) getActivity()).setSupportActionBar(toolBar);
        ((ActivityBase) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(homeAsUpEnable);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_mine;
    }


    /**
     * Order matters here: both lists and the presenter are created before setGroupInfo calls the
     * presenter, whose callbacks write into mGroupsList. The adapter is attached before
     * getMenuListAsync, so setMenuData has an adapter to fill.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        // On API 19 and up the placeholder strip is resized to the status bar height, so the
        // header content starts below the status bar.
        if (Build.VERSION.SDK_INT >= 19) {// 状态栏 填充布局，把高度调整为statusBar的高度
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mStatusBarLayout.getLayoutParams();
            params.height = ScreenUtil.getStatusBarHeight(getActivity());
            mStatusBarLayout.setLayoutParams(params);
        }
        // Passes an empty toolbar title and no up arrow; the header's own text views show the user
        // name and class instead.
        initToolBar(mToolbar, false, "");
        mGroupsList = new ArrayList<>();
        mNewChildInfoList = new ArrayList<>();
        loginUser = AppService.getInstance().getCurrentUser();
        mPresenter = new MinePresenterImpl(this);
        setGroupInfo();
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setRefreshHeader(new PhoenixHeader(getActivity()));
        mRefreshLayout.setPrimaryColorsId(R.color.blue);
        mAdapter = new MineMenuAdapter(getActivity());
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);
        // Menu items and the first page of child info are requested here once; onRefresh repeats
        // these same two calls.
        mPresenter.getMenuListAsync();
        mPresenter.getChildInfoListAsync(1);
    }

    private void setAppbar() {
        mAppbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                Log.d(TAG, "onOffsetChanged: offset:" + i + ",state:" + state);
                if (i == 0) {
                    mLayoutTitle.setVisibility(View.GONE);
                    if (state != CollapsingToolbarLayoutState.EXPANDED) {
                        state = CollapsingToolbarLayoutState.EXPANDED;
                    }
                } else if (Math.abs(i) >= appBarLayout.getTotalScrollRange()) {
                    mLayoutTitle.setVisibility(View.VISIBLE);
                    if (state != CollapsingToolbarLayoutState.COLLAPSED) {
                        state = CollapsingToolbarLayoutState.COLLAPSED;
                    }
                } else {
                    mLayoutTitle.setVisibility(View.GONE);
                    if (state != CollapsingToolbarLayoutState.INTERNEDIATE) {
                        state = CollapsingToolbarLayoutState.INTERNEDIATE;
                    }
                }
            }

        });
    }

    /**
     * Shows the remembered class right away if there is one, then always asks the presenter for
     * the group list. It passes true as isSetLastGroup only when no group was remembered.
     */
    private void setGroupInfo() {
        lastGroup = RuntimeConfig.getInstance().getLastSelectedGroup();

        if (lastGroup == null) {//若为null,就是当前没有选择班级,没有班级信息
            UserConfig.getCurrentUserInstance().getLastSelectedGroupId();
            mPresenter.getGroupsList(true);
        } else {
            mTvUserGrade.setText(lastGroup.nickName);
            mTvUserSchool.setText(lastGroup.school);
            mPresenter.getGroupsList(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateUI();
    }

    /**
     * Repaints the header from loginUser on each resume. An empty name or signature leaves the
     * previous text in place, and a null icon skips both image loads.
     */
    private void updateUI() {
        if (loginUser != null) {
            if (!TextUtils.isEmpty(loginUser.userName)) {
                mMineName.setText(loginUser.userName);
                mTitleName.setText(loginUser.userName);
            }
            if (!TextUtils.isEmpty(loginUser.signature)) {
                mMineSign.setText(loginUser.signature);
                mTitleSign.setText(loginUser.signature);
            }
            if (loginUser.icon != null) {
                // The small avatar uses the middle-size URL, with the default avatar drawable as
                // placeholder and error image.
                Glide.with(Utils.getContext())
                        .load(AttachHelper.getMiddleUrl(loginUser.icon))
                        .dontAnimate()
                        .placeholder(R.drawable.default_avatar)
                        .error(R.drawable.default_avatar)
                        .into(mAvatar);
                // The backdrop loads the raw-size image, blurs it with radius 5 and center-crops
                // it; a bundled image is shown while it loads or if it fails.
                Glide.with(Utils.getContext())
                        .load(AttachHelper.getRawUrl(loginUser.icon))
                        .dontAnimate()
                        .placeholder(R.mipmap.ad1)
                        .error(R.mipmap.ad1)
                        .bitmapTransform(new BlurTransformation(getActivity(), 5), new CenterCrop(getActivity()))
                        .into(mAvatarBg);
            }

            //按钮控制
            if (ProjectVersion.isParent()) {
                //显示我的孩子按钮
                mMenuMyChild.setVisibility(View.VISIBLE);
                // Parent builds show my-child and hide member management, and other builds do the
                // opposite, so exactly one of the two entries is visible.
                mMenuMemberManage.setVisibility(View.GONE);
            } else {
                //显示成员管理按钮
                mMenuMyChild.setVisibility(View.GONE);
                mMenuMemberManage.setVisibility(View.VISIBLE);
            }
        }
    }

    @OnClick({2131297477, 2131297450, 2131296530, 2131297469, 2131297470, 2131297465, 2131297455, 2131297454,
            2131297464})
    public void onViewClicked(View view) {
        // Routes each bound click by view id; an id that no case matches does nothing.
        switch (view.getId()) {
            case R.id.btn_class_switch:
                // Switching class needs at least one group from setGroupList; with none, a warning
                // toast is shown instead.
                if (mGroupsList.size() != 0) {
                    ListDialog dialog = new ListDialog(getActivity());
                    LogUtils.i("UserFragment", (ScreenUtil.getScreenWidth(getActivity()) / 2));
                    // The dialog width is 80% of the screen width, truncated to int, so a 1080px
                    // screen gives 864px; the height wraps its content.
                    final int cWidth = (int) (ScreenUtil.getScreenWidth(getActivity()) * 0.8);
                    dialog.getWindow().setLayout(cWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                    dialog.setTitle("我的全部班级");
                    // Each row shows one group's nickname and school, taken from mGroupsList.
                    dialog.setContentListAdapter(new BaseListAdapter<Group>(getActivity(), mGroupsList, R.layout.layout_item_school_list) {
                        @Override
                        public void convert(BaseListViewHolder holder, Group item, int position) {
                            holder.setText(R.id.textView1, item.nickName);
                            holder.setText(R.id.textView2, item.school);
                        }
                    });
                    dialog.setListItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The tapped group is read back from the dialog's adapter and saved
                            // through the presenter; then the switch-class action is broadcast and
                            // the dialog is dismissed.
                            Group group = (Group) parent.getAdapter().getItem(position);
                            mPresenter.saveGroup(group);
                            BroadcastUtil.sendBroadcast(new Intent("com.welnoto.ischool.action.switch_class_succeed"));
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else {
                    Toasty.warning(getActivity(), ResourceHelper.getString(R.string.prompt_1), Toast.LENGTH_SHORT, true).show();
                }
                break;
            case R.id.mine_menu_userInfo:
                IntentUtil.newIntent(getActivity(), UserInfoActivity.class);
                break;
            case R.id.mine_menu_userSpace:
                IntentUtil.newIntent(getActivity(), MyHomePageActivity.class);
                break;
            case R.id.mine_menu_myChild:
                // With zero children an info toast is shown, with exactly one that child's page
                // opens by uid, and with more the child list opens.
                if (mNewChildInfoList.size() == 0) {
                    ToastyUtil.showInfo("当前用户没有孩子信息！");
                } else if (mNewChildInfoList.size() == 1) {
                    MyChildInfoActivity.start(getActivity(), mNewChildInfoList.get(0).uid);
                } else {
                    IntentUtil.newIntent(getActivity(), MyChildListActivity.class);
                }
                break;
            case R.id.mine_menu_member_manage://进入班级成员管理界面
                Group lastSelectedGroup = RuntimeConfig.getInstance().getLastSelectedGroup();
                // A missing selected group also leads to the error toast, because the null check
                // comes first.
                if (lastSelectedGroup != null && lastSelectedGroup.memberType == 1) {//如果为班主任，则可以查看班级成员
                    IntentUtil.newIntent(getActivity(), MemberManageActivity.class);
                } else {
                    ToastyUtil.showError("您不是当前班级的班主任，请选择班级后重试！");
                }
                break;
            case R.id.mine_menu_checkIn://考勤管理
                Group group = RuntimeConfig.getInstance().getLastSelectedGroup();
                // Attendance management needs a selected group, read from RuntimeConfig at click
                // time rather than from lastGroup.
                if (group == null) {
                    ToastyUtil.showError("没有班级，请先加入！");
                } else {
                    IntentUtil.newIntent(getActivity(), AttendanceManageActivity.class);
                }
                break;
            case R.id.mine_menu_bind_card://绑定设备
                IntentUtil.newIntent(getActivity(), NewIschoolSettingActivity.class);
                break;
            case R.id.mine_title_setting://进入设置界面
                IntentUtil.newIntent(getActivity(), SettingActivity.class);
                break;
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        mPresenter.getMenuListAsync();
        mPresenter.getChildInfoListAsync(1);
    }

    /**
     * The visibility hooks required by FragmentBase are left empty; loading happens in init,
     * onResume and onRefresh instead.
     */
    @Override
    protected void onFirstUserVisible() {

    }

    @Override
    protected void onFirstUserInVisible() {

    }

    @Override
    protected void onUserVisible() {

    }

    @Override
    protected void onUserInvisible() {

    }

    @Override
    public void getDataFailed(String errorMsg) {
        // Presenter failures are shown as an error toast carrying the given message.
        ToastyUtil.showError(errorMsg);
    }

    @Override
    public void hideSwipeLoading() {
        // Ends the refresh animation after a 1000 ms delay.
        mRefreshLayout.finishRefresh(1000);
    }

    @Override
    public void setMenuData(List<MeMenuGroup.MenuItem> menuItems) {
        // Menu results make the menu block visible and hand the items to the adapter;
        // setNoMenuData hides the block again.
        mMineMenuLayout.setVisibility(View.VISIBLE);
        mAdapter.setData(menuItems);
    }

    @Override
    public void setChildInfoList(List<NewChildInfo> childInfoList) {
        // Replaces the contents rather than the reference, so the list created in init stays the
        // one the click handler reads.
        mNewChildInfoList.clear();
        mNewChildInfoList.addAll(childInfoList);
    }

    @Override
    public void setNoMenuData() {
        mMineMenuLayout.setVisibility(View.GONE);
    }

    @Override
    public void setGroupList(List<Group> groups) {
        // Replaces the contents in place, so the same list object keeps backing the class-switch
        // dialog.
        mGroupsList.clear();
        mGroupsList.addAll(groups);
    }

    @Override
    public void updateClassUI(Group group) {
        // Overwrites the class header that setGroupInfo set with this group's nickname and school.
        mTvUserGrade.setText(group.nickName);
        mTvUserSchool.setText(group.school);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the presenter's subscriptions once the view is destroyed; the null check covers
        // a presenter that was never created.
        if (mPresenter != null) {
            mPresenter.unSubscribe();
        }
    }
}
