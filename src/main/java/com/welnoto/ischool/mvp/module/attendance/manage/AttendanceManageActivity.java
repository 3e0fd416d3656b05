/*
 * Shows an attendance menu whose items open attendance screens. Which items appear depends on
 * whether the app is the parent version and on the member and group type of the last selected
 * group. beforeInit reads that group from RuntimeConfig and lets a command_argument extra override
 * its ID and name. For parents or member type 4 it then opens AttendanceDetailActivity directly
 * and finishes. init sets the title, adjusts item labels and visibility, and attaches the click
 * listeners through setListener.
 */
package com.welnoto.ischool.mvp.module.attendance.manage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.common.ProjectVersion;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.mvp.module.attendance.apply.AttendanceApplyActivity;
import com.welnoto.ischool.mvp.module.attendance.classlist.AttendanceClassListActivity;
import com.welnoto.ischool.mvp.module.attendance.detail.AttendanceClassDetailActivity;
import com.welnoto.ischool.mvp.module.attendance.detail.AttendanceDetailActivity;
import com.welnoto.ischool.scheme.CommandArgument;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.view.LinearLayoutListItemView;
import com.welnoto.ischool.view.TitleView;

public class AttendanceManageActivity extends ActivityBase {

    @BindView(R.id.attendance_manage_titlebar)
    TitleView titleView;
    @BindView(R.id.attendance_manage_detail)
    LinearLayoutListItemView item_detail;
    @BindView(R.id.attendance_manage_apply_leave)
    LinearLayoutListItemView item_apply_leave;
    @BindView(R.id.attendance_manage_mine)
    LinearLayoutListItemView item_mine;
    @BindView(R.id.attendance_manage_class)
    LinearLayoutListItemView item_class;
    /**
     * beforeInit, init and the detail listener all read this group's fields, so a group must have
     * been selected before this screen starts.
     */
    private Group group;
    /**
     * Defaults to the group's ID and may be replaced by the command argument; this is the ID
     * passed to AttendanceDetailActivity.start.
     */
    private long mGid;
    private String mCname;

    private void setListener() {
        item_detail.setOnLinearLayoutListItemClickListener(new LinearLayoutListItemView.OnLinearLayoutListItemClickListener() {
            @Override
            public void onLinearLayoutListItemClick(Object tag) {
                // Non-parent members of type 4 get the detail screen for mGid, other non-parents
                // get the class detail screen with the whole group as an extra, and parents get
                // the detail screen for mGid.
                if (!ProjectVersion.isParent()) {
                    if (group.memberType == 4) {
                        AttendanceDetailActivity.start(AttendanceManageActivity.this, mGid, "");
                    } else {
                        Intent intent = new Intent(AttendanceManageActivity.this, AttendanceClassDetailActivity.class);
                        intent.putExtra("group", group);
                        startActivity(intent);
                    }
                } else {
                    AttendanceDetailActivity.start(AttendanceManageActivity.this, mGid, "");
                }
            }
        });

        item_apply_leave.setOnLinearLayoutListItemClickListener(new LinearLayoutListItemView.OnLinearLayoutListItemClickListener() {
            @Override
            public void onLinearLayoutListItemClick(Object tag) {
                IntentUtil.newIntent(AttendanceManageActivity.this, AttendanceApplyActivity.class);
            }
        });

        item_mine.setOnLinearLayoutListItemClickListener(new LinearLayoutListItemView.OnLinearLayoutListItemClickListener() {
            @Override
            public void onLinearLayoutListItemClick(Object tag) {
                // Only the target class is passed here, with no group ID, unlike the detail item.
                IntentUtil.newIntent(AttendanceManageActivity.this, AttendanceDetailActivity.class);
            }
        });

        item_class.setOnLinearLayoutListItemClickListener(new LinearLayoutListItemView.OnLinearLayoutListItemClickListener() {
            @Override
            public void onLinearLayoutListItemClick(Object tag) {
                IntentUtil.newIntent(AttendanceManageActivity.this, AttendanceClassListActivity.class);
            }
        });
    }

    @Override
    protected void beforeInit() {
        super.beforeInit();

        group = RuntimeConfig.getInstance().getLastSelectedGroup();
        CommandArgument argument = (CommandArgument)getIntent().getSerializableExtra("command_argument");
        mGid = group.gid;
        mCname = group.nickName;
        // When the intent carries a command_argument, its gid and cname take the place of the
        // group's values read just above.
        if (argument != null) {
            mGid = argument.getArg("gid", group.gid);
            mCname = argument.getArg("cname", group.nickName);
        }

        // Parents and type-4 members skip the menu. This check comes after the argument is read,
        // so the detail screen opens for the overriding gid when one was given.
        if (ProjectVersion.isParent() || group.memberType == 4) {
            AttendanceDetailActivity.start(this, mGid, "");
            finish();
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        titleView.setTitle(getResourceString(R.string.attendance_manage));
        titleView.setLeftButtonAsFinish(this);

        // Members not of type 4 get a new label on the detail item and the personal item shown.
        // Member type 1 in group type 2 then gets a second label and the class-list item, with the
        // leave and personal items hidden.
        if (group.memberType != 4) {
            item_detail.setLeftText("班级考勤明细");
            item_mine.setVisibility(View.VISIBLE);
            
            if (group.memberType == 1 && group.groupType == 2) {
            	item_detail.setLeftText("教师考勤明细");
            	
             	item_class.setVisibility(View.VISIBLE);
            	item_apply_leave.setVisibility(View.GONE);
            	item_mine.setVisibility(View.GONE);
            }
        }

        // Listeners are attached after labels and visibility are set; each one reads group and
        // mGid only when clicked.
        setListener();
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_attendance_manage;
    }
}
