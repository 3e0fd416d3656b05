/*
 * Shows the signed-in user's profile page and routes its buttons to other screens. The page holds
 * the name, signature, level, a circular avatar with a blurred copy as background, the selected
 * class and school, and a server-supplied menu. init captures the current user and loads the class
 * list. Each onResume redraws the profile and, unless ProjectVersion.isCMHSCHOOL() holds,
 * refetches the menu and the child list. The class list lives in groupsList, filled from the local
 * database or else the network, and feeds the class-switch dialog. The chosen class goes to both
 * UserConfig, which is saved, and RuntimeConfig, which the click handlers read to gate attendance
 * and member management.
 */
package com.welnoto.ischool.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.welnoto.ischool.R;
import com.welnoto.ischool.mvp.module.oldbindcard.NewIschoolSettingActivity;
import com.welnoto.ischool.activity.MyHomePageActivity;
import com.welnoto.ischool.activity.SettingActivity;
import com.welnoto.ischool.activity.UserInfoActivity;
import com.welnoto.ischool.adapter.MeMenuAdapter;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.base.BaseListAdapter;
import com.welnoto.ischool.base.BaseListViewHolder;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.IAsyncResult;
import com.welnoto.ischool.common.ProjectVersion;
import com.welnoto.ischool.common.Toasty;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.config.UserConfig;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.event.CircleEvent;
import com.welnoto.ischool.event.SendCircleEvent;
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
import com.welnoto.ischool.view.CompositeButtonView;
import com.welnoto.ischool.view.IconGradientTextView;
import com.welnoto.ischool.view.IconTextView;
import com.welnoto.ischool.view.ListDialog;
import com.welnoto.ischool.view.NoScrollingListView;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.greenrobot.eventbus.EventBus;

public class UserFragment extends FragmentBase {

    @BindView(R.id.iv_user_avatar)
    ImageView ivUserAvatar;
    @BindView(R.id.tv_user_name)
    TextView tvUserName;

    @BindView(R.id.tv_user_level)
    TextView tvUserLevel;

    @BindView(R.id.tv_user_sign)
    TextView tvUserSign;

    @BindView(R.id.tv_user_integral)
    TextView tvUserIntegral;

    @BindView(R.id.tv_user_grade)
    TextView tvUserGrade;
    @BindView(R.id.tv_user_school)
    TextView tvUserSchool;

    @BindView(R.id.btn_user_space)
    CompositeButtonView btnUserSpace;

    @BindView(R.id.btn_member_manage)
    CompositeButtonView btnMemberManage;

    @BindView(R.id.btn_user_info)
    CompositeButtonView btnUserInfo;

    @BindView(R.id.btn_check_in)
    CompositeButtonView btnCheckIn;

    @BindView(R.id.btn_bind_card)
    CompositeButtonView btnBindCard;

    @BindView(R.id.btn_user_child)
    CompositeButtonView btnUserChild;

    @BindView(R.id.layout_user_child)
    LinearLayout layoutUserChild;

    @BindView(R.id.tv_user_setting)
    IconTextView tvUserSetting;

    @BindView(R.id.tv_user_grade_icon)
    IconGradientTextView tvUserGradeIcon;

    @BindView(R.id.btn_class_switch)
    LinearLayout btnClassSwitch;

    @BindView(R.id.layout_check_in)
    LinearLayout layoutCheckIn;

    @BindView(R.id.layout_bind_card)
    LinearLayout layoutBindCard;

    @BindView(R.id.imageView_bg)
    ImageView imageViewBg;

    @BindView(R.id.mLv_DataList)
    NoScrollingListView mLvMenu;

    @BindView(R.id.mine_line)
    View line;

    /**
     * Selected class read from RuntimeConfig when init runs; it decides whether the class list
     * load may pick and store a selection.
     */
    private Group lastGroup;

    /**
     * Assigned only in init, so UpdateUI shows the user as they were when init ran, not any later
     * change.
     */
    private LoginUser loginUser;

    /**
     * Shared by the database and network loaders, which clear and refill it, and read by the
     * class-switch dialog, which only opens when it is non-empty.
     */
    private List<Group> groupsList = new ArrayList<>();

    /**
     * Cached instance handed out by newInstance; it is static, so it outlives any single hosting
     * activity.
     */
    private static UserFragment userFragment;

    /**
     * Recreated on every successful menu response rather than updated in place.
     */
    private MeMenuAdapter mMenuAdapter;

    /**
     * Children of the user; only replaced when a response has at least one entry, so an empty
     * response keeps the previous list.
     */
    private List<NewChildInfo> mNewChildInfoList;

    private static String TAG = "UserFragment";

    /**
     * Holds only the most recent menu request, which onDestroy cancels; each onResume overwrites
     * it.
     */
    private IAsyncResult iAsyncResult;

    /**
     * After the first call every call returns the same object, so its fields keep their values
     * across uses.
     */
    public static UserFragment newInstance() {
        if (userFragment == null) {
            userFragment = new UserFragment();
        }
        return userFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated here with getContentViewLayoutID so the layout id is defined in one place.
        View view = LayoutInflater.from(getActivity()).inflate(getContentViewLayoutID(), container, false);

        LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout_member_manage);
        // In the parent build the member-management row is removed from the layout before it is
        // shown.
        if (ProjectVersion.isParent()) {
            layout.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_me;
    }

    @Override
    protected void init(Bundle bundle) {
        // Created before any request can complete, because the child-list callback and the child
        // button both use it without a null check.
        mNewChildInfoList = new ArrayList<>();
        loginUser = AppService.getInstance().getCurrentUser();
        // Must follow the user lookup; it may start the database or network class load straight
        // away.
        setGroupInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the page, so profile data and, in most builds, the menu are
        // refetched each time.
        UpdateUI();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (iAsyncResult != null) {
            iAsyncResult.cancel();
        }
    }

    /**
     * Starts two independent requests, the menu groups and the child list, with no ordering
     * between their callbacks.
     */
    private void getMeMenuGroupList() {

        iAsyncResult = AppService.getInstance().getMeMenuGroupListAsync(new AsyncCallbackWrapper<ApiDataResult<List<MeMenuGroup>>>() {
            @Override
            public void onComplete(ApiDataResult<List<MeMenuGroup>> result) {

                // A null, data-less or empty response hides both the menu and its divider line; a
                // response with data but a non-zero resultCode changes nothing.
                if (result == null || result.data == null || result.data.size() == 0) {
                    mLvMenu.setVisibility(View.GONE);
                    line.setVisibility(View.GONE);
                } else if (result.resultCode == 0 && result.data != null && result.data.get(0) != null && result.data.get(0).list != null
                        && mLvMenu != null) {
                    line.setVisibility(View.VISIBLE);
                    mMenuAdapter = new MeMenuAdapter(getActivity(), result.data.get(0).list);
                    // An empty first list still gets an adapter but the menu stays hidden.
                    if (result.data.get(0).list.size() > 0) {
                        mLvMenu.setVisibility(View.VISIBLE);
                    } else {
                        mLvMenu.setVisibility(View.GONE);
                    }

                    /**
                     * 绑定适配器之前需要测量item的高度！
                     */
                    int totalHeight = 0;
                    // NoScrollingListView is sized to hold every row, so each row is built and
                    // measured with unspecified constraints to sum their natural heights.
                    for (int i = 0, len = mMenuAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
                        View listItem = mMenuAdapter.getView(i, null, mLvMenu);
                        listItem.measure(0, 0); // 计算子项View 的宽高
                        totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
                    }
                    ViewGroup.LayoutParams lp = mLvMenu.getLayoutParams();
                    // Adds one divider between each pair of rows: three rows of 48 px with a 1 px
                    // divider give 144 + 1 × 2 = 146 px.
                    lp.height = totalHeight + (mLvMenu.getDividerHeight() * (mMenuAdapter.getCount() - 1));
                    mLvMenu.setLayoutParams(lp);

                    // The adapter is attached after the height is set so the first layout already
                    // uses the full height.
                    mLvMenu.setAdapter(mMenuAdapter);
                    mMenuAdapter.notifyDataSetChanged();
                }
            }
        });

        // The argument 1 is passed as given; the result only refills mNewChildInfoList, which the
        // child button reads later.
        AppService.getInstance().newGetChildInfoListAsync(1, new AsyncCallbackWrapper<ApiDataResult<List<NewChildInfo>>>() {
            @Override
            public void onComplete(ApiDataResult<List<NewChildInfo>> result) {
                if (result != null && result.data != null && result.data.size() > 0) {
                    mNewChildInfoList.clear();
                    mNewChildInfoList.addAll(result.data);
                }
            }
        });
    }

    /**
     * Text fields are only overwritten when the new value is non-empty, so a blank name or
     * signature leaves whatever the view already shows.
     */
    private void UpdateUI() {
        if (loginUser != null) {
            if (!TextUtils.isEmpty(loginUser.userName)) {
                tvUserName.setText(loginUser.userName);
            }
            if (!TextUtils.isEmpty(loginUser.signature)) {
                tvUserSign.setText(loginUser.signature);
            }
            // Concatenating with an empty string turns the level into a String, so setText shows
            // it as text.
            tvUserLevel.setText(loginUser.vipLevel + "");

            // Both images come from the same icon; with no icon neither load runs and the views
            // keep their current images.
            if (loginUser.icon != null) {
                // The avatar uses the middle-size URL, cropped to a circle and faded in over 500
                // ms, with the default avatar shown while loading or on failure.
                Glide.with(getActivity()).load(AttachHelper.getMiddleUrl(loginUser.icon))
                        .placeholder(R.drawable.default_avatar)
                        .error(R.drawable.default_avatar)
                        .bitmapTransform(new CropCircleTransformation(getActivity())) // 把图片变为圆形图片
                        .crossFade(500).into(ivUserAvatar);
                // The background uses the raw URL, blurred with radius 5 and then center-cropped
                // to fill the view.
                Glide.with(getActivity())
                        .load(AttachHelper.getRawUrl(loginUser.icon))
                        .placeholder(R.mipmap.ad1)
                        .error(R.mipmap.ad1)
                        .bitmapTransform(
                                new BlurTransformation(getActivity(), 5),
                                new CenterCrop(getActivity()))
                        .into(imageViewBg);
            }

        }

        // The children section is only shown in the parent build.
        if (ProjectVersion.isParent()) {
            layoutUserChild.setVisibility(View.VISIBLE);
        } else {
            layoutUserChild.setVisibility(View.GONE);
        }

        // In the CMHSCHOOL build check-in and card binding are hidden and no menu or child request
        // is made at all.
        if (ProjectVersion.isCMHSCHOOL()) {
            layoutCheckIn.setVisibility(View.GONE);
            layoutBindCard.setVisibility(View.GONE);
        } else {
            layoutCheckIn.setVisibility(View.VISIBLE);
            layoutBindCard.setVisibility(View.VISIBLE);
            getMeMenuGroupList();
        }
    }

    /**
     * 设置学校Item
     */
    private void setGroupInfo() {
        // An existing runtime selection is displayed at once and the list is refreshed without
        // changing it; with none, the load also chooses and stores a class.
        lastGroup = RuntimeConfig.getInstance().getLastSelectedGroup();

        if (lastGroup == null) {
            UserConfig.getCurrentUserInstance().getLastSelectedGroupId();
            getGroupsList(true);
        } else {
            tvUserGrade.setText(lastGroup.nickName);
            tvUserSchool.setText(lastGroup.fullName);
            getGroupsList(false);
        }
    }

    /**
     * ButterKnife routes all eight listed views to this one handler, which dispatches on the view
     * id.
     */
    @OnClick({R.id.tv_user_setting, R.id.btn_bind_card, R.id.btn_check_in, R.id.btn_class_switch,
            R.id.btn_member_manage, R.id.btn_user_space, R.id.btn_user_child, R.id.btn_user_info})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_user_setting://设置
                IntentUtil.newIntent(getActivity(), SettingActivity.class);
                break;
            case R.id.btn_bind_card: //绑定卡号
                IntentUtil.newIntent(getActivity(), NewIschoolSettingActivity.class);
                break;
            case R.id.btn_check_in: //考勤签到
                // Attendance needs a selected class in RuntimeConfig; without one an error toast
                // is shown instead.
                if (RuntimeConfig.getInstance().getLastSelectedGroup() != null) {
                    IntentUtil.newIntent(getActivity(), AttendanceManageActivity.class);
                } else {
                    ToastyUtil.showError("没有班级，请先加入！");
                }
                break;
            case R.id.btn_class_switch: //班级切换
                // The dialog lists groupsList as loaded so far; if no load has filled it yet, a
                // warning toast appears instead.
                if (groupsList.size() != 0) {
                    final ListDialog listDialog = new ListDialog(getActivity());
                    LogUtils.i("UserFragment", ScreenUtil.getScreenWidth(getActivity()) / 2);
                    // The dialog is 80 % of the screen width: on a 1080 px wide screen that is 864
                    // px, with height wrapping the content.
                    int width = (int) (ScreenUtil.getScreenWidth(getActivity()) * 0.80);
                    listDialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                    listDialog.setTitle("我的全部班级");
                    listDialog.setContentListAdapter(new BaseListAdapter<Group>(getActivity(), groupsList, R.layout.layout_item_school_list) {
                        @Override
                        public void convert(BaseListViewHolder holder, Group item, int position) {
                            holder.setText(R.id.textView1, item.nickName);
                            holder.setText(R.id.textView2, item.fullName);
                        }
                    });
                    listDialog.setListItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            Group group = (Group) adapterView.getAdapter().getItem(i);
                            // Stores the chosen class, then broadcasts the switch action so other
                            // screens can react, then closes the dialog.
                            saveGroup(group);

                            Intent intent = new Intent("com.welnoto.ischool.action.switch_class_succeed");
                            BroadcastUtil.sendBroadcast(intent);

                            listDialog.dismiss();
                        }
                    });
                    listDialog.show();
                } else { //没有班级,弹出提示
                    Toasty.warning(getActivity(), ResourceHelper.getString(R.string.prompt_1), Toast.LENGTH_SHORT, true).show();
                }
                break;
            case R.id.btn_member_manage: //成员管理
                Group group = RuntimeConfig.getInstance().getLastSelectedGroup();
                // Member management is only opened when the selected class has memberType 1;
                // otherwise an error toast asks the user to pick a class.
                if (group != null && group.memberType == 1) {
                    IntentUtil.newIntent(getActivity(), MemberManageActivity.class);
                } else {
                    ToastyUtil.showError("您不是当前班级的班主任，请选择班级后重试！");
                }
                break;
            case R.id.btn_user_space: // 我的空间
                IntentUtil.newIntent(getActivity(), MyHomePageActivity.class);
                break;

            case R.id.btn_user_child: // 我的孩子
                // No children shows a toast, exactly one opens that child's page by uid, and two
                // or more open the child list.
                if (mNewChildInfoList.size() == 0) {
                    ToastyUtil.showInfo("当前用户没有孩子信息！");
                } else if (mNewChildInfoList.size() == 1) {
                    MyChildInfoActivity.start(getActivity(), mNewChildInfoList.get(0).uid);
                } else {
                    IntentUtil.newIntent(getActivity(), MyChildListActivity.class);
                }
                break;

            case R.id.btn_user_info: //个人信息
                IntentUtil.newIntent(getActivity(), UserInfoActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * The four visibility hooks do nothing here; refreshing happens in onResume.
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

    /**
     * 从本地数据库读取群组列表，读取失败时从网络获取
     *
     * @param isSave 是否根据读取结果设置当前选中的群组
     */
    private void getGroupsList(boolean isSave) {
        // The database is tried first; with no database service, or when it reports an error, the
        // network request is used instead.
        UserDbService userDbService = UserDbService.getCurrentUserInstance();
        if (userDbService != null) {
            userDbService.getGroupListAsync(new IAsyncCallback<List<Group>>() {
                @Override
                public void onError(ErrorInfo errorInfo) {
                    getGroupListAsync();
                }

                @Override
                public void onComplete(List<Group> result) {
                    // An empty or null database result leaves groupsList unchanged and does not
                    // fall back to the network.
                    if (result != null && result.size() != 0) {
                        groupsList.clear();
                        groupsList.addAll(result);
                        LogUtils.a(TAG, "GroupsList:" + result.toString());

                        // Only picks and stores a class when setGroupInfo found no runtime
                        // selection.
                        if (isSave) {
                            setGroup(result);
                        }
                    }
                }
            });
        } else {
            getGroupListAsync();
        }
    }

    /**
     * 获取 groupList
     * 网络操作
     */
    private void getGroupListAsync() {
        // Network path used as fallback; unlike the database path it always calls setGroup,
        // whatever isSave was.
        AppService.getInstance().getGroupListAsync(new AsyncCallbackWrapper<ApiDataResult<List<Group>>>() {
            @Override
            public void onComplete(ApiDataResult<List<Group>> result) {
                // Keeps the wrapper's own completion handling before this code runs.
                super.onComplete(result);

                if (result != null && result.data != null && result.data.size() != 0) {
                    groupsList.clear();
                    groupsList.addAll(result.data);
                    setGroup(groupsList);
                }
            }

            // A network error leaves groupsList and the current selection as they were.
            @Override
            public void onError(ErrorInfo errorInfo) {

            }
        });
    }

    /**
     * 保存group
     *
     * @param group
     */
    private void saveGroup(Group group) {
        // A class with gid 0 is not stored in UserConfig or RuntimeConfig; the labels below are
        // updated in either case.
        if (group != null && group.gid != 0) {
            UserConfig.getCurrentUserInstance();
            // The class and school ids are set before save so both are written together;
            // RuntimeConfig is updated afterwards for in-memory readers.
            UserConfig.getCurrentUserInstance().setLastSelectedGroupId(group.gid);
            UserConfig.getCurrentUserInstance().setLastSelectedSchoolId(group.schoolid);
            UserConfig.getCurrentUserInstance().save();
            LogUtils.a(TAG, "设置班级" + group);
            RuntimeConfig.getInstance().setLastSelectedGroup(group);
            LogUtils.a(TAG, RuntimeConfig.getInstance().getLastSelectedGroup());
        }
        tvUserGrade.setText(group.nickName);
        tvUserSchool.setText(group.fullName);
    }

    /**
     * 通过用户配置设置当前选中的group
     * 上一次选中的group不在列表中时取第一个group
     *
     * @param groupList
     */
    private void setGroup(List<Group> groupList) {
        UserConfig userConfig = UserConfig.getCurrentUserInstance();

        /**
         * 自动根据用户配置选择班级
         */
        LogUtils.a(TAG, userConfig.toString());
        // With a null or empty list nothing is chosen and the current selection stays.
        if (groupList != null && groupList.size() > 0) {
            Group group = null;

            if (userConfig != null) {
                // The loop does not stop at a match, so if several classes share the saved id the
                // last one wins.
                for (Group tempGroup : groupList) {
                    if (tempGroup.gid == userConfig.getLastSelectedGroupId()) {
                        group = tempGroup;
                    }
                }
                // Falls back to the first class: with gids 5, 7, 9 and saved id 7 class 7 is
                // chosen, and with saved id 3 class 5 is chosen.
                if (group == null) {
                    group = groupList.get(0);
                }
            } else {
                group = groupList.get(0);
            }

            if (group != null) {
                // Stores the choice so the next launch selects the same class, then sets it in
                // RuntimeConfig for this session.
                if (UserConfig.getCurrentUserInstance() != null) {
                    UserConfig.getCurrentUserInstance().setLastSelectedGroupId(group.gid);
                    UserConfig.getCurrentUserInstance().setLastSelectedSchoolId(group.schoolid);
                    UserConfig.getCurrentUserInstance().save();
                }
                LogUtils.a(TAG, "设置班级" + group);
                RuntimeConfig.getInstance().setLastSelectedGroup(group);
                // Unlike saveGroup, this posts SendCircleEvent with -1 and a CircleEvent so
                // subscribers refresh for the new class, and it does not touch the grade and
                // school labels.
                EventBus.getDefault().post(new SendCircleEvent(-1));
                EventBus.getDefault().post(new CircleEvent());
                LogUtils.a(TAG, RuntimeConfig.getInstance().getLastSelectedGroup());
            }
        }
    }
}
