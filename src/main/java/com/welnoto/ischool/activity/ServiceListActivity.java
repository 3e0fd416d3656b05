/*
 * Lists the messages of one service account and opens linked messages in WebViewActivity. The
 * account comes in under "data" and supplies the title and the uid sent to
 * getServiceMessageListAsync. The reply is a list of ServiceChatMessage groups whose messageList
 * entries are flattened into mMessages. The adapter shows each entry's title and summary, and a
 * tap looks the message up in mMessages by position.
 */
package com.welnoto.ischool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.base.BaseRecyclerAdapter;
import com.welnoto.ischool.base.BaseRecyclerHolder;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.model.ServiceChatMessage;
import com.welnoto.ischool.model.User;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.TitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务号消息窗口: the messages of the service (publish) account handed in as "data" (a User whose
 * uid is the account's id); a message with a link opens it in the web view.
 */
public class ServiceListActivity extends ActivityBase {

    /**
     * The count passed to the service with the account's uid. Only this one request is made, so at
     * most this page is shown.
     */
    private static final int PAGE_SIZE = 20;

    private final List<ServiceChatMessage.Message> mMessages = new ArrayList<>();
    private BaseRecyclerAdapter<ServiceChatMessage.Message> mAdapter;
    private User mAccount;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_service_list;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // The account is used without a null check, so the caller must pass a User under "data".
        mAccount = (User) getIntent().getSerializableExtra("data");
        TitleView titleView = findViewById(R.id.service_list_title);
        titleView.setTitle(mAccount.userName);
        titleView.setLeftButtonAsFinish(this);
        RecyclerView recyclerView = findViewById(R.id.service_list_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new BaseRecyclerAdapter<ServiceChatMessage.Message>(this, mMessages, android.R.layout.simple_list_item_2) {
            @Override
            public void convert(BaseRecyclerHolder holder, ServiceChatMessage.Message item, int position, boolean isScrolling) {
                holder.setText(android.R.id.text1, item.title);
                holder.setText(android.R.id.text2, item.summary);
            }
        };
        mAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position) {
                ServiceChatMessage.Message message = mMessages.get(position);
                // Messages without a url do nothing on tap.
                if (!TextUtils.isEmpty(message.url)) {
                    Intent intent = new Intent(ServiceListActivity.this, WebViewActivity.class);
                    intent.putExtra("title", message.title);
                    intent.putExtra("url", message.url);
                    intent.putExtra("share_data", message);
                    startActivity(intent);
                }
            }
        });
        recyclerView.setAdapter(mAdapter);
        AppService.getInstance().getServiceMessageListAsync(mAccount.uid, PAGE_SIZE, new IAsyncCallback<ApiDataResult<List<ServiceChatMessage>>>() {
            @Override
            public void onComplete(ApiDataResult<List<ServiceChatMessage>> result) {
                // The update is skipped when canUpdateUI() returns false or the reply carries no
                // data.
                if (!canUpdateUI() || result.data == null) {
                    return;
                }
                // The list is replaced, not appended. Groups keep the server's order and each
                // group's messages keep theirs, and a group without messageList adds nothing.
                mMessages.clear();
                for (ServiceChatMessage chat : result.data) {
                    if (chat.messageList != null) {
                        mMessages.addAll(chat.messageList);
                    }
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(ErrorInfo error) {
                // On error the list keeps what it showed before; nothing is retried.
                ToastyUtil.showError("获取数据失败，请检查网络连接！");
            }
        });
    }
}
