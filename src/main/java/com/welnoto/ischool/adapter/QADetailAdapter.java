/*
 * Renders the answers to a question as RecyclerView rows, through BaseRecyclerAdapter and the
 * layout_item_qa_comment layout. Each row shows the sender's avatar, name, time and content;
 * content that replies to another user gets a reply label and a colored name. Tapping the like
 * counter sends a like request and, on success, raises the count locally. Tapping the row opens
 * QAReplyActivity with the answer and the question set through setQuestion. Both taps treat
 * answers sent by mUID, the current user, differently.
 */
package com.welnoto.ischool.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.QAReplyActivity;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.base.BaseRecyclerAdapter;
import com.welnoto.ischool.base.BaseRecyclerHolder;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.Toasty;
import com.welnoto.ischool.model.Question;
import com.welnoto.ischool.model.QuestionAnswer;
import com.welnoto.ischool.model.UserBase;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.TimeUtils;

import java.util.HashMap;
import java.util.List;

public class QADetailAdapter extends BaseRecyclerAdapter<QuestionAnswer> {


	private Context				context	= null;
	private List<QuestionAnswer>	list	= null;

	private Question question;

	private long mUID;

	/**
	 * The same list goes to the base class and is also kept here, because the click handlers read
	 * it by position.
	 */
	public QADetailAdapter(Context context, List<QuestionAnswer> list, long  uid) {
		super(context, list, R.layout.layout_item_qa_comment);
		this.context = context;
		this.list = list;
		this.mUID=uid;
	}

	@Override
	public void convert(BaseRecyclerHolder holder, final QuestionAnswer item, final int position, boolean b) {
		//头像
		if (item.sender.icon != null) {
			holder.setCircleAvatarByUrl(R.id.iv_comment_avatar, item.sender.icon);
		}
		//姓名
		holder.setText(R.id.tv_comment_name, item.sender.userName);
		//时间
		holder.setText(R.id.tv_comment_time, TimeUtils.millis2StringIschool(item.time,"yyyy-MM-dd HH:mm"));
		//评论内容
		TextView textView=(TextView) holder.getView(R.id.tv_comment_connent);
		// A missing replyto, or one with uid 0, shows the content as it is.
		if (item.replyto == null || ((UserBase)item.replyto).uid ==0) {
			textView.setText(item.content);
		}else {
			StringBuffer sb = new StringBuffer().append(ResourceHelper.getString(R.string.activity_ask_comments_reply) + " ")
				.append(item.replyto.userName + ": ")
				.append(item.content);
			int lenth = item.replyto.userName.length();
			textView.setText(sb.toString(),TextView.BufferType.SPANNABLE);
			Spannable spannable = (Spannable) textView.getText();
			// The span starts at offset 3 and covers the name's length. The name is colored
			// exactly only when the reply label and its trailing space are 3 characters; with a
			// 4-character name, offsets 3 to 7 are colored.
			spannable.setSpan(new ForegroundColorSpan(ResourceHelper.getColor(R.color.srs_name_text)),3,lenth+3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		//赞的人数
		if (item.isAgree) {
			holder.setTextColor(R.id.tv_comment_like, ResourceHelper.getColor(R.color.red));
		} else {
			holder.setTextColor(R.id.tv_comment_like,ResourceHelper.getColor(R.color.white13));
		}
		holder.setText(R.id.tv_comment_like, ResourceHelper.getString(R.string.icon_likes) + " " + item.agreeCount);
		holder.setViewOnClickListener(R.id.tv_comment_like, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//点赞
				if(((UserBase)list.get(position).sender).uid == mUID){
					Toasty.warning(context,ResourceHelper.getString(R.string.activity_ask_question_cant_agree_self,true),0).show();
				} else if(list.get(position).isAgree){
					Toasty.warning(context,ResourceHelper.getString(R.string.activity_ask_question_cant_agree_again,true),0).show();
				} else {
					AppService.getInstance().followQuestionAnswerAsync(item.id,new AsyncCallbackWrapper<ApiResult>(){
						@Override
						public void onComplete(ApiResult result) {
							// A non-zero resultCode shows the server's message. On success, the
							// count and the liked flag change locally and the whole list is
							// redrawn, without reading a count back from the server.
							if(result.resultCode != 0){
								Toasty.warning(context,result.resultMsg,0,true).show();
							} else {
								item.agreeCount = item.agreeCount + 1;
								item.isAgree = true;
								notifyDataSetChanged();
								super.onComplete(result);
							}
						}
						@Override
						public void onError(IAsyncCallback.ErrorInfo error) {
							super.onError(error);
						}
					});
				}
			}
		});
		//回复
		holder.setViewOnClickListener(R.id.rootlayout, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps on your own answers are ignored.
				if(((UserBase)list.get(position).sender).uid == mUID){
					return;
				}
				HashMap<String, Object> hashMap = new HashMap<>();
				hashMap.put("qa_answer_reply", item);
				// The question is null here unless setQuestion was called before the tap.
				hashMap.put("qa_question", QADetailAdapter.this.question);
				IntentUtil.newIntent(context,QAReplyActivity.class,hashMap);
			}
		});

	}

	/**
	 * Stores the question passed to QAReplyActivity. It does not redraw any rows.
	 */
	public void setQuestion(Question question) {
		this.question = question;
	}


}
