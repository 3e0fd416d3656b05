/*
 * Backs a swipeable list of recent conversations. Each row shows an avatar, the contact's name, a
 * summary of the last message, the last-contacted time and an unread badge. A right-hand delete
 * panel, whose width is set by setRightWidth, is reached by swiping. Clicking that panel starts an
 * asynchronous delete in the current user's database, closes the panel, removes the contact from
 * the list and refreshes. mRecentContacts is public and kept by reference, so the adapter and its
 * callers change the same list.
 */
package com.welnoto.ischool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.RecentMessageActivity;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.im.model.RecentContact;
import com.welnoto.ischool.ubb.Ubb;
import com.welnoto.ischool.util.DateTimeUtil;
import com.welnoto.ischool.view.SwipeListView;

import java.io.File;
import java.util.List;

public class MessageListAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	public  List<RecentContact>   mRecentContacts;
	/** 侧滑动作的View */
	private SwipeListView mSwipeListView;
	/** 上下文 */
	private Context mContext;

	/**
	 * 右侧按钮的宽度
	 */
	private int mRightWidth = 0;
	/**
	 * The list may be null, in which case getCount reports 0 rows.
	 */
	public MessageListAdapter(final Context context, List<RecentContact>  resuler,
			SwipeListView swipeListView) {
		mLayoutInflater = LayoutInflater.from(context);
		this.mRecentContacts = resuler;
		this.mContext = context;
		this.mSwipeListView = swipeListView;
	}

	/**
	 * 设置右侧按钮的宽度
	 * @param width
	 */
	public void setRightWidth(int width) {
		// The width is applied on every getView, so a new value takes effect at the next redraw.
		// The default of 0 gives a zero-width delete panel.
		mRightWidth = width;
	}


	@Override
	public int getCount() {
		if (mRecentContacts != null)
			return mRecentContacts.size();
		else
			return 0;
	}

	@Override
	public RecentContact getItem(int position) {
		if (mRecentContacts != null)
			return mRecentContacts.get(position);
		else
			return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	/**
	 * This holds the holder of the row bound most recently and is overwritten on every getView
	 * call.
	 */
	private Viewholder viewholder;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			viewholder = new Viewholder();
			convertView = mLayoutInflater.inflate(R.layout.view_messagelist,
					null);
			viewholder.mItemLeft = (RelativeLayout) convertView
					.findViewById(R.id.item_left);
			viewholder.mItemRight = (RelativeLayout) convertView
					.findViewById(R.id.item_right);
			viewholder.mHeadset = (ImageView) convertView
					.findViewById(R.id.headset);
			viewholder.mTalk_name = (TextView) convertView
					.findViewById(R.id.talk_name);
			viewholder.mTalk_lastmsg = (TextView) convertView
					.findViewById(R.id.talk_lastmsg);
			viewholder.mTalk_lasttime = (TextView) convertView
					.findViewById(R.id.last_time);
			viewholder.mNew_msg_count = (TextView) convertView.findViewById(R.id.new_msg_count);
			convertView.setTag(viewholder);
		} else {
			viewholder = (Viewholder) convertView.getTag();
		}

		final RecentContact recentContact = mRecentContacts.get(position);

		// The delete panel's width is reset on every bind to mRightWidth, with a height that
		// matches its parent.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				mRightWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		viewholder.mItemRight.setLayoutParams(params);
		// The listener captures this row's contact, so a recycled row deletes the contact it
		// currently shows.
		viewholder.mItemRight.setOnClickListener(new OnDeletelistenter(recentContact));

		if (recentContact != null) {
			String icon = recentContact.icon;
			if (icon != null) {
				// An icon starting with "/" is loaded as a local file path. Any other value is
				// given to Glide as a string. Both cases fall back to def_user_icon on error, and
				// a null icon leaves the avatar unchanged.
				if (icon.startsWith("/")) {
					Glide.with(mContext)
							.load(new File(recentContact.icon))
							.dontAnimate()
							.error(R.drawable.def_user_icon)
							.into(viewholder.mHeadset);
				} else {
					Glide.with(mContext)
							.load(recentContact.icon)
							.dontAnimate()
							.error(R.drawable.def_user_icon)
							.into(viewholder.mHeadset);
				}
			}
			viewholder.mTalk_name.setText(recentContact.contactName);
			viewholder.mTalk_lastmsg.setText(Ubb.toSummaryString(recentContact.lastMessage));
			// For contactType 1 the time is divided by 1000 before formatting, so 1500000000000
			// becomes 1500000000. Other types pass the raw value to a different formatter.
			if (recentContact.contactType == 1){
				viewholder.mTalk_lasttime.setText(DateTimeUtil.getLastServiceMessageDate(recentContact.lastContactedTime / 1000L));
			} else {
				viewholder.mTalk_lasttime.setText(DateTimeUtil.getLastTalkMessageDate(recentContact.lastContactedTime));
			}
			if (recentContact.newMessageCount > 0) {
				viewholder.mNew_msg_count.setVisibility(View.VISIBLE);
				// The badge caps at two digits: 100 shows "99+" and 5 shows "5". A count of 0 or
				// less hides the badge.
				String countText = (recentContact.newMessageCount>99)?"99+":(""+recentContact.newMessageCount);
				viewholder.mNew_msg_count.setText(countText);
			} else
				viewholder.mNew_msg_count.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Holds the row's views so that recycled rows skip findViewById.
	 */
	public static class Viewholder {
		public RelativeLayout mItemLeft, mItemRight;
		/** 头像 */
		public ImageView mHeadset;
		/** 标题 */
		public TextView mTalk_name;
		/** 详细 */
		public TextView mTalk_lastmsg, mTalk_lasttime;
		/**新消息数量*/
		public TextView mNew_msg_count;
	}
		/*
		* 删除侧滑
		* */
	class OnDeletelistenter implements View.OnClickListener {
		private RecentContact delContact;
		public OnDeletelistenter(RecentContact contact) {
			this.delContact = contact;
		}

		@Override
		public void onClick(View v) {
			// Once the database delete completes, the home unread count is refreshed. The lines
			// below do not wait for that callback, so the row goes from the list at once.
			UserDbService.getCurrentUserInstance().deleteRecentContactAsync(delContact.contactType, delContact.contactId, new AsyncCallbackWrapper<Void>(){
				@Override
				public void onComplete(Void result) {
					//更新首页消息提醒
					RecentMessageActivity.updateMessageNewCount();
				}
			});
			// The open delete panel is closed before the list shrinks and the rows are rebound.
			mSwipeListView.hiddenRight();
			// List.remove(Object) removes the first element that equals delContact.
			mRecentContacts.remove(delContact);
			notifyDataSetChanged();
		}
	}
}
