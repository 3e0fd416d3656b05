/*
 * Shows a circular menu of five posting types that spins into view on start. Tapping an item opens
 * the matching send screen and closes this menu, while tapping the exit icon or its background
 * just closes it.
 */
package com.welnoto.ischool.mvp.module.sendTopic;

import android.os.Bundle;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.activity.ScoreBaseInfoActivity;
import com.welnoto.ischool.activity.SendCircleActivity;
import com.welnoto.ischool.activity.SendHomeworkActivity;
import com.welnoto.ischool.activity.SendHonorActivity;
import com.welnoto.ischool.activity.SendNoticeActivity;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.view.CircleMenuView;

public class SendTopicMenuActivity extends ActivityBase implements CircleMenuView.ItemClickListener {
    @BindView(R.id.send_topic_menu_circleMenuView)
    CircleMenuView mCircleMenuView;
    @BindView(R.id.send_topic_menu_exit)
    ImageView mMenuExit;



    /**
     * Labels pair by index with mIconRes. Each must also equal a case label in onClickItem,
     * because routing matches on the label text rather than on position.
     */
    String[] names = {"班圈", "作业", "荣誉", "通知", "成绩"};
    int[] mIconRes = {R.mipmap.icon_circle, R.mipmap.icon_homework, R.mipmap.icon_rongyu, R.mipmap.icon_notice, R.mipmap.icon_grade};

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_send_topic_menu;
    }

    @Override
    protected boolean translucentStatusBar() {
        return true;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Hands the parallel label and icon arrays to the menu view, then registers this activity
        // so taps come back through onClickItem.
        mCircleMenuView.initData(names, mIconRes);
        mCircleMenuView.setItemClickListener(this);

        rotateAnim();
    }

    /**
     * One 500 ms accelerating turn about the menu's own centre; fill-after keeps the final angle,
     * which at 360 degrees looks the same as the start.
     */
    public void rotateAnim() {

        //以自身中心为圆心，从0旋转到360度
        Animation animation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new AccelerateInterpolator()); //设置插值器
        animation.setFillAfter(true); //不恢复初始状态
        animation.setDuration(500); //动画持续时间
        mCircleMenuView.startAnimation(animation); //开始动画
    }

    /**
     * Both the exit icon and its background close the menu without choosing a type.
     */
    @OnClick({R.id.send_topic_menu_exit, R.id.send_topic_menu_exit_bg})
    public void onViewClicked() {
        finish();
    }

    @Override
    public void onClickItem(int position, String name) {
        // A name that matches no case opens nothing, but the menu still finishes below.
        switch (name) {
            case "班圈":
                IntentUtil.newIntent(this, SendCircleActivity.class);
                break;
            case "作业":
                IntentUtil.newIntent(this, SendHomeworkActivity.class);
                break;
            case "荣誉":
                IntentUtil.newIntent(this, SendHonorActivity.class);
                break;
            case "通知":
                IntentUtil.newIntent(this, SendNoticeActivity.class);
                break;
            case "成绩":
                IntentUtil.newIntent(this, ScoreBaseInfoActivity.class);
                break;
        }
        // The menu closes after every item tap, whether or not a case matched.
        finish();
    }
}
