/*
 * Shows the members of the class chosen on the "mine" tab and lets the user invite those not yet
 * activated. The class comes from RuntimeConfig's last selected group, which
 * MinePresenterImpl.saveGroup sets. init builds the list, wires the tap handler and starts one
 * load. The load's callback fills mMembers, which the adapter reads directly, and sets the count
 * line from the server's own totals. invite sends a request for one member's parent and, on
 * success, flips that member's canInvite so the same row cannot be invited again from this screen.
 */
package com.welnoto.ischool.mvp.module.membermanage;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.base.BaseRecyclerAdapter;
import com.welnoto.ischool.base.BaseRecyclerHolder;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.model.ClassMemberListInfo;
import com.welnoto.ischool.util.ToastyUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 成员管理: the parents and students of the selected class (the head teacher's class), with how many
 * have activated their accounts; tapping one who can be invited sends the invitation to join.
 */
public class MemberManageActivity extends ActivityBase {

    /**
     * Backing list shared with mAdapter; it is cleared and refilled in place, never replaced, so
     * the adapter keeps seeing it.
     */
    private final List<ClassMemberListInfo.ClassMember> mMembers = new ArrayList<>();
    private BaseRecyclerAdapter<ClassMemberListInfo.ClassMember> mAdapter;
    private TextView mCountText;
    private long mGroupId;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_member_manage;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        titleBar.setTitle("成员管理");
        titleBar.setLeftButtonAsFinish(this);
        mGroupId = RuntimeConfig.getInstance().getLastSelectedGroup().gid;
        mCountText = findViewById(R.id.member_manage_count);
        RecyclerView recyclerView = findViewById(R.id.member_manage_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new BaseRecyclerAdapter<ClassMemberListInfo.ClassMember>(this, mMembers, android.R.layout.simple_list_item_2) {
            @Override
            public void convert(BaseRecyclerHolder holder, ClassMemberListInfo.ClassMember item, int position, boolean isScrolling) {
                holder.setText(android.R.id.text1, item.studentName + "（家长：" + item.parentName + "）");
                // Three states, with activated taking precedence over canInvite: isActivated false
                // and canInvite true shows the invite prompt, while canInvite false shows the bare
                // 未激活.
                holder.setText(android.R.id.text2, item.isActivated ? "已激活" : item.canInvite ? "未激活，点击邀请" : "未激活");
            }
        };
        mAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position) {
                ClassMemberListInfo.ClassMember member = mMembers.get(position);
                // Same test as the label, so only rows showing the invite prompt react to a tap.
                if (!member.isActivated && member.canInvite) {
                    invite(member);
                }
            }
        });
        recyclerView.setAdapter(mAdapter);
        AppService.getInstance().getClassMemberListAsync(mGroupId, new IAsyncCallback<ApiDataResult<ClassMemberListInfo>>() {
            @Override
            public void onComplete(ApiDataResult<ClassMemberListInfo> result) {
                // The screen may have closed before the reply arrives; with no data, the count
                // line and the list stay as they were.
                if (!canUpdateUI() || result.data == null) {
                    return;
                }
                // The counts are the server's totals, not the size of the list below.
                mCountText.setText("已激活 " + result.data.activatedCount + " 人，未激活 " + result.data.inactiveCount + " 人");
                mMembers.clear();
                // A null list still clears the rows, leaving only the counts.
                if (result.data.list != null) {
                    mMembers.addAll(result.data.list);
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(ErrorInfo error) {
                ToastyUtil.showError("获取数据失败，请检查网络连接！");
            }
        });
    }

    private void invite(final ClassMemberListInfo.ClassMember member) {
        AppService.getInstance().sendJoinClassInviteAsync(mGroupId, member.parentId, new IAsyncCallback<ApiResult>() {
            @Override
            public void onComplete(ApiResult result) {
                if (result.resultCode == 0) {
                    // Marking the member locally makes its row read 未激活 and ignore later taps,
                    // without reloading the list.
                    member.canInvite = false;
                    mAdapter.notifyDataSetChanged();
                    ToastyUtil.showSuccess("邀请已发送");
                } else {
                    // On a non-zero code the server's message is shown as is.
                    ToastyUtil.showError(result.resultMsg);
                }
            }

            @Override
            public void onError(ErrorInfo error) {
                ToastyUtil.showError("邀请发送失败，请检查网络连接！");
            }
        });
    }
}
