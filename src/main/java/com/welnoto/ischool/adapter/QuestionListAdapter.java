/*
 * Binds each Question to one row of a BaseQuickAdapter list: the sender's avatar, name and
 * formatted time, the title, and three counters, each prefixed with an icon string. The answer and
 * same-question buttons open QAAnswerActivity and QAForwardActivity, passing the question under
 * "qa_question". The follow button calls followQuestionAsync and then updates the bound item in
 * place. The delete button is visible only when the sender's uid equals the uid given to the
 * constructor; it asks for confirmation and then calls deleteQuestion. After either server call
 * succeeds, the shared data list or one of its items is changed and notifyDataSetChanged rebinds
 * every row.
 */
package com.welnoto.ischool.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.QAAnswerActivity;
import com.welnoto.ischool.activity.QAForwardActivity;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.Toasty;
import com.welnoto.ischool.model.Question;
import com.welnoto.ischool.model.UserBase;
import com.welnoto.ischool.util.AttachHelper;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.TimeUtils;
import com.welnoto.ischool.view.AlertDialog;

import java.util.HashMap;
import java.util.List;

/**
 * Each row's listeners capture the bound Question as a final item, so a click always acts on the
 * question shown when the row was last bound.
 */
public class QuestionListAdapter extends BaseQuickAdapter<Question, BaseViewHolder> {

    private Context context;

    /**
     * Compared with each sender's uid to decide ownership: equality shows the delete button and
     * blocks following one's own question.
     */
    private long mUID;//当前的UID

    /**
     * The same list reference that is handed to the base adapter, so removing from it in
     * deleteQuestion changes what the adapter displays.
     */
    private List<Question> data = null;

    /**
     * The layout id must contain every view id used in convert; uid is the viewer's id that is
     * used for the ownership checks.
     */
    public QuestionListAdapter(int layoutResId, List<Question> data, Context context,long uid) {
        super(layoutResId, data);
        this.data = data;
        this.context = context;
        this.mUID=uid;
    }

    @Override
    protected void convert(BaseViewHolder holder, final Question item) {
        // The delete callback removes the question by its id, not by the row's index, since the
        // list may change in the meantime.
        if (item.sender.icon != null) {
            String avatorUrl = item.sender.icon;
            // The URL is rewritten only when it is non-empty, starts with "http" and ends with one
            // of the two given suffixes; any other URL is loaded unchanged.
            if(!TextUtils.isEmpty(avatorUrl)&& avatorUrl.startsWith("http")&&(avatorUrl.endsWith("..")||avatorUrl.endsWith("./"))){
                avatorUrl = AttachHelper.getMiddleUrl(avatorUrl);
            }
            // The default avatar covers both the time while loading and a failed load; if icon is
            // null, no load is started for this row.
            Glide.with(context).load(avatorUrl)
                    .placeholder(R.mipmap.default_avatar)
                    .error(R.mipmap.default_avatar)
                    .into((ImageView) holder.getView(R.id.iv_school_avatar));
        }
        holder.setText(R.id.tv_school_name,item.sender.userName);
        holder.setText(R.id.tv_school_time, TimeUtils.millis2StringIschool(item.time,"yyyy-MM-dd HH:mm"));
        holder.setText(R.id.tv_school_content,item.title);//问题内容
        // The counter text is the icon string, then the label, then the raw count, so an
        // answerCount of 5 gives the icon followed by "回答 5".
        holder.setText(R.id.tv_school_answer, ResourceHelper.getString(R.string.icon_answer)+"回答 "+item.answerCount);
        holder.setText(R.id.tv_school_follow, ResourceHelper.getString(R.string.icon_follow)+"关注 "+item.followCount);
        holder.setText(R.id.tv_school_same, ResourceHelper.getString(R.string.icon_samequestion)+"同问 "+item.forwardCount);

        // The sender is cast to UserBase to read uid; the visibility is set in both branches so
        // that a reused row view never keeps a stale state.
        if(  ((UserBase) item.sender).uid== mUID) {
            holder.setVisible(R.id.tv_school_other,true);
        } else {
            holder.setVisible(R.id.tv_school_other,false);
        }

        // Red marks a question that is already followed or already asked as well, white13 marks
        // one that is not; both branches set the colour for the same reuse reason.
        if (item.isFollowed) {
            holder.setTextColor(R.id.tv_school_follow, ResourceHelper.getColor(R.color.red));
        } else {
            holder.setTextColor(R.id.tv_school_follow, ResourceHelper.getColor(R.color.white13));
        }
        if (item.isForward) {
            holder.setTextColor(R.id.tv_school_same, ResourceHelper.getColor(R.color.red));

        } else {
            holder.setTextColor(R.id.tv_school_same, ResourceHelper.getColor(R.color.white13));
        }

        //回答
        holder.setOnClickListener(R.id.tv_school_answer, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap extras = new HashMap<>();
                extras.put("qa_question", item);//问题
                IntentUtil.newIntent(context, QAAnswerActivity.class, extras);
            }
        });

        //关注
        holder.setOnClickListener(R.id.tv_school_follow, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Two guards run before any request: one's own question and an already followed
                // question each show a warning and return.
                if (((UserBase) item.sender).uid == mUID) {
                    Toasty.warning(context, ResourceHelper.getString(R.string.activity_ask_question_cannot_follow),0).show();
                    return;
                }
                if (item.isFollowed) {
                    Toasty.warning(context, ResourceHelper.getString(R.string.activity_ask_is_followed),0).show();
                    return;
                }

                AppService.getInstance().followQuestionAsync(item.id, new IAsyncCallback<ApiResult>() {
                    @Override
                    public void onError(ErrorInfo error) {
                    }

                    @Override
                    public void onComplete(ApiResult result) {
                        // A resultCode of 0 means success; any other value shows the server's
                        // resultMsg as a warning and leaves the item unchanged.
                        if (result.resultCode != 0) {
                            Toasty.warning(context, result.resultMsg, 0,true).show();
                        } else {
                            // The item is updated locally instead of being reloaded: a followCount
                            // of 3 becomes 4, and isFollowed now makes a second tap hit the
                            // already-followed guard.
                            item.followCount += 1;
                            item.isFollowed = true;
                            notifyDataSetChanged();
                        }
                    }

                });
            }
        });

        //同问
        holder.setOnClickListener(R.id.tv_school_same, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap extras = new HashMap<>();
                extras.put("qa_question", item);//问题
                IntentUtil.newIntent(context, QAForwardActivity.class, extras);
            }
        });

        //删除
        holder.setOnClickListener(R.id.tv_school_other, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the positive button triggers deleteQuestion; the negative button has an
                // empty handler, so the dialog simply closes.
                new AlertDialog(context).builder().setTitle("警告")
                        .setMsg("确定删除这条班圈内容吗？")
                        .setPositiveButton("确认删除", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deleteQuestion(item.id);
                            }
                        }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
            }
        });
    }

    /**
     * Sends the delete request and, on success, drops the matching question from data and redraws
     * the list.
     */
    private void deleteQuestion(final long id) {
        AppService.getInstance().deleteQuestionAsync(id, new IAsyncCallback<ApiResult>() {
            @Override
            public void onError(ErrorInfo error) {
            }

            @Override
            public void onComplete(ApiResult result) {
                // A null result or a non-zero code leaves the list untouched and shows nothing.
                if (result != null && result.resultCode == 0) {
                    //删除
                    for (int i = 0; i < data.size(); i++) {
                        if (data.get(i).id == id) {
                            data.remove(i);
                            break;
                        }
                    }
                    notifyDataSetChanged();
                }
            }
        });

    }

}
