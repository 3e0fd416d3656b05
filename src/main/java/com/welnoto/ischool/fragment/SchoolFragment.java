package com.welnoto.ischool.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityAquareActivity;
import com.welnoto.ischool.activity.QACommunityActivity;
import com.welnoto.ischool.activity.RecentMessageActivity;
import com.welnoto.ischool.adapter.ActivityAdapter;
import com.welnoto.ischool.adapter.QuestionListViewAdapter;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.Toasty;
import com.welnoto.ischool.model.EventList;
import com.welnoto.ischool.model.EventModel;
import com.welnoto.ischool.model.LoginUser;
import com.welnoto.ischool.model.Question;
import com.welnoto.ischool.model.QuestionList;
import com.welnoto.ischool.util.BroadcastUtil;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.ScreenUtil;
import com.welnoto.ischool.view.FullyLinearLayoutManager;
import com.welnoto.ischool.view.ListViewForScrollView;
import com.welnoto.ischool.view.TitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * School tab screen. It shows up to two activities and up to two questions, and it listens for
 * broadcasts that keep question counts and the title-bar message badge in step.
 */
public class SchoolFragment extends FragmentBase {

    /**
     * newInstance hands back this same object on every call after the first.
     */
    private static SchoolFragment schoolFragment = null;

    @BindView(com.andedu.teacher.R.id.titleBar)
    TitleView titleBar;    //标题栏
    @BindView(R.id.btn_activity)
    LinearLayout btnActivity;
    @BindView(R.id.btn_QA)
    LinearLayout btnQA;
    @BindView(R.id.scrollView)
    ScrollView scrollView;
    @BindView(R.id.tv_school_activity_whole)
    TextView tvSchoolActivityWhole;
    @BindView(R.id.tv_school_QA_whole)
    TextView tvSchoolQAWhole;
    @BindView(R.id.recycler_act)   //活动列表
    RecyclerView recyclerAct;
    @BindView(R.id.recycler_qa)  //问答列表
    ListViewForScrollView recyclerQa;
    @BindView(R.id.layout_school_activity_no)
    LinearLayout layoutSchoolActivityNo;
    @BindView(R.id.layout_school_qa_no2)
    LinearLayout layoutSchoolQaNo;
    @BindView(R.id.layout_school_act)
    LinearLayout layoutSchoolAct;
    @BindView(R.id.layout_school_qa)
    LinearLayout layoutSchoolQa;

    /**
     * Stays -1 when no current user is found in init. It is passed by value to
     * QuestionListViewAdapter, so it must be set before that adapter is built.
     */
    private long mUID = -1;
    /**
     * The adapters hold these same list objects. Change the lists in place and then notify;
     * replacing them would leave the adapters showing the old lists.
     */
    private List<EventModel> actList = new ArrayList<>();
    private List<Question> qaList = new ArrayList<>();
    private QuestionListViewAdapter qaAdapter;
    private ActivityAdapter actAdapter;
    private SendReceiver sendReceiver;

    /**
     * The number is written even when the badge is hidden, so the title bar holds the new value
     * either way. Zero or less hides the left item.
     */
    @Override
    public void updateNewMessageCount(int newCount) {
        // titleBar becomes null after unbind, and broadcasts can still arrive then.
        if (titleBar != null) {
            if (newCount > 0) {
                titleBar.setLeftItemVisible(true);
                titleBar.setLeftNumText(String.valueOf(newCount));
            } else {
                titleBar.setLeftNumText(String.valueOf(newCount));
                titleBar.setLeftItemVisible(false);
            }
        }
    }

    /**
     * Adds one to the number shown now, for example 3 becomes 4, and always shows the badge.
     */
    @Override
    public void updateNewMessageCount() {
        if (titleBar != null) {
            int num = titleBar.getLeftNum();
            num += 1;
            titleBar.setLeftNumText(String.valueOf(num));
            titleBar.setLeftItemVisible(true);
        }
    }

    public SchoolFragment() {
    }

    public static SchoolFragment newInstance() {
        if (schoolFragment == null) {
            schoolFragment = new SchoolFragment();
        }
        return schoolFragment;
    }

    /**
     * Order matters here. mUID is read before qaAdapter is created, and both adapters are attached
     * before the loads start, so the callbacks have adapters to notify.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        // The status bar height is only applied from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            titleBar.setStatusBarHeight(ScreenUtil.getStatusBarHeight(getActivity()));
        }
        titleBar.setTitle(R.string.tab2);
        titleBar.setLeftButtonText(getResourceString(R.string.icon_main_message));
        titleBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.newIntent(getActivity(), RecentMessageActivity.class);
            }
        });
        if (AppService.getInstance() != null && AppService.getInstance().getCurrentUser() != null) {
            mUID = ((LoginUser) AppService.getInstance().getCurrentUser()).uid;
        }
        // The question list is kept non-focusable, and each refresh callback sets this again after
        // new data arrives.
        scrollView.setFocusable(true);
        recyclerQa.setFocusable(false);
        actAdapter = new ActivityAdapter(R.layout.layout_item_school_activity, getActivity(), actList);
        qaAdapter = new QuestionListViewAdapter(qaList, getActivity(), mUID);
        recyclerAct.setLayoutManager(new FullyLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerAct.setAdapter(actAdapter);
        recyclerQa.setAdapter(qaAdapter);
        registerReceiver();
        getActivityData();
        getQAData();
        RecentMessageActivity.updateMessageNewCount();
    }

    @Override
    protected void onFirstUserInVisible() {

    }

    @Override
    protected void onFirstUserVisible() {

    }

    @Override
    protected void onUserInvisible() {

    }

    @Override
    protected void onUserVisible() {

    }

    private void getActivityData() {
        AppService.getInstance().getSxActivitysAsync(0, 2, -1, new AsyncCallbackWrapper<ApiDataResult<EventList>>() {
            @Override
            public void onComplete(ApiDataResult<EventList> value) {
                // A nonzero resultCode shows the server message and stops. super.onComplete is
                // reached only on the success path with non-null events.
                if (value.resultCode != 0) {
                    Toasty.error(getActivity(), value.resultMsg, Toast.LENGTH_SHORT, true).show();
                    return;
                }
                if (value.data != null && value.data.events != null) {
                    // New events are appended to actList. The empty placeholder is hidden once the
                    // list has at least one entry.
                    actList.addAll(value.data.events);
                    if (actList.size() > 0) {
                        layoutSchoolActivityNo.setVisibility(View.GONE);
                    }
                    recyclerQa.setFocusable(false);
                    actAdapter.notifyDataSetChanged();
                    super.onComplete(value);
                }
            }

            @Override
            public void onError(IAsyncCallback.ErrorInfo errorInfo) {
                super.onError(errorInfo);
            }
        });
    }

    private void getQAData() {
        AppService.getInstance().getQuestionListAsync(0, 2, new IAsyncCallback<ApiDataResult<QuestionList>>() {
            @Override
            public void onComplete(ApiDataResult<QuestionList> value) {
                // On resultCode 0 this reads value.data.questions without null checks, so it
                // relies on both being present.
                if (value.resultCode == 0) {
                    if (value.data.questions.size() > 0) {
                        layoutSchoolQaNo.setVisibility(View.GONE);
                    }
                    // Clears and refills with at most two entries. Five returned questions show
                    // the first two; two or fewer are all shown.
                    qaList.clear();
                    if (value.data.questions.size() > 2) {
                        qaList.add(value.data.questions.get(0));
                        qaList.add(value.data.questions.get(1));
                    } else {
                        qaList.addAll(value.data.questions);
                    }
                    recyclerQa.setFocusable(false);
                    qaAdapter.notifyDataSetChanged();
                } else {
                    Toasty.error(getActivity(), value.resultMsg, Toast.LENGTH_SHORT, true).show();
                }
            }

            // Errors are ignored here: no message is shown and qaList keeps its current entries.
            @Override
            public void onError(IAsyncCallback.ErrorInfo errorInfo) {
            }
        });
    }

    /**
     * Each button and its matching "whole" link open the same screen.
     */
    @OnClick({R.id.btn_activity, R.id.btn_QA, R.id.tv_school_activity_whole, R.id.tv_school_QA_whole})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_activity:
                IntentUtil.newIntent(getActivity(), ActivityAquareActivity.class);
                break;
            case R.id.btn_QA:
                IntentUtil.newIntent(getActivity(), QACommunityActivity.class);
                break;
            case R.id.tv_school_activity_whole:
                IntentUtil.newIntent(getActivity(), ActivityAquareActivity.class);
                break;
            case R.id.tv_school_QA_whole:
                IntentUtil.newIntent(getActivity(), QACommunityActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_school2;
    }

    /**
     * Pairs with registerReceiver in init; the one receiver instance is unregistered here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sendReceiver != null) {
            BroadcastUtil.unregisterReceiver(sendReceiver);
        }
    }

    /**
     * One receiver handles all actions and tells them apart by action string. The strings must
     * match the senders exactly as spelled.
     */
    private void registerReceiver() {
        sendReceiver = new SendReceiver();
        BroadcastUtil.registerReceiver(sendReceiver, new IntentFilter("com.welnoto.ischool.action.qusetion_send_succeed"));
        BroadcastUtil.registerReceiver(sendReceiver, new IntentFilter("com.welnoto.ischool.action.answer_send_succeed"));
        BroadcastUtil.registerReceiver(sendReceiver, new IntentFilter("com.welnoto.ischool.action.forward_send_succeed"));
        BroadcastUtil.registerReceiver(sendReceiver, new IntentFilter("com.welnoto.ischool.action.detail_closd"));
        BroadcastUtil.registerReceiver(sendReceiver, new IntentFilter("com.welnoto.ischool.action.delete_send_succeed"));
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welnoto.ischoo.activity.messageactivity.new_msg");
        intentFilter.addAction("com.welnoto.ischool.im.PushEvent.UpdateTabNewCount");
        BroadcastUtil.registerReceiver(sendReceiver, intentFilter);
    }

    private class SendReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A new or deleted question triggers a full reload of the first two questions.
            if ("com.welnoto.ischool.action.qusetion_send_succeed".equals(action)) {
                getQAData();
            } else if ("com.welnoto.ischool.action.answer_send_succeed".equals(action)) {
                // The matching entry is found by id. Counts change only on the local copy, and the
                // list is redrawn even when there is no match.
                Question question = (Question) intent.getSerializableExtra("answer_back_data");
                if (question != null) {
                    int dataPosition = getListPosition(question);
                    if (dataPosition >= 0) {
                        qaList.get(dataPosition).answerCount++;
                    }
                    qaAdapter.notifyDataSetChanged();
                }
            } else if ("com.welnoto.ischool.action.forward_send_succeed".equals(action)) {
                // A forward increments forwardCount and also marks the question as followed.
                Question question = (Question) intent.getSerializableExtra("forward_back_data");
                if (question != null) {
                    int dataPosition = getListPosition(question);
                    if (dataPosition >= 0) {
                        qaList.get(dataPosition).forwardCount++;
                        qaList.get(dataPosition).isFollowed = true;
                    }
                    qaAdapter.notifyDataSetChanged();
                }
            } else if ("com.welnoto.ischool.action.detail_closd".equals(action)) {
                // Follow state is copied from the question the detail screen sent back.
                Question question = (Question) intent.getSerializableExtra("detail_back_data");
                if (question != null) {
                    int dataPosition = getListPosition(question);
                    if (dataPosition >= 0) {
                        qaList.get(dataPosition).followCount = question.followCount;
                        qaList.get(dataPosition).isFollowed = question.isFollowed;
                    }
                    qaAdapter.notifyDataSetChanged();
                }
            } else if ("com.welnoto.ischoo.activity.messageactivity.new_msg".equals(action)) {
                // A missing extra gives 0, which hides the badge.
                int count = intent.getIntExtra("com.welnoto.ischoo.activity.messageactivity.extra.new_msg_count", 0);
                updateNewMessageCount(count);

            } else if ("com.welnoto.ischool.im.PushEvent.UpdateTabNewCount".equals(action)) {
                updateNewMessageCount();

            } else if("com.welnoto.ischool.action.delete_send_succeed".equals(action)) {
                getQAData();
            }
        }
    }

    /**
     * Returns the index of the entry with the same id, or -1 when it is absent.
     */
    private int getListPosition(Question question) {
        for (int i = 0; i < qaList.size(); i++) {
            if (qaList.get(i).id == question.id) {
                return i;
            }
        }
        return -1;
    }
}
