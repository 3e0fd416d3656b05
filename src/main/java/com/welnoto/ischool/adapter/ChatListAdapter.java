/*
 * Renders a chat conversation in a ListView. Each message gets a sender or receiver layout, chosen
 * by comparing its sender id with the logged-in user's uid. getView builds or reuses a Viewholder,
 * then shows the avatar, name, time, send state, the widget for text, image or voice content, and
 * a time bubble. Images load from a local path when cached. Otherwise they are downloaded first,
 * the path is stored on the message and in the database, and then the image is loaded; each async
 * result checks the image view's tag before applying. Voice playback can chain through
 * playNextUnreadVoice. notifyDataSetChanged scrolls to the bottom when the user is near the end.
 */
package com.welnoto.ischool.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.welnoto.ischool.App;
import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.MyHomePageActivity;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.Convert;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.im.SendMessageHelper;
import com.welnoto.ischool.im.model.ChatMessage;
import com.welnoto.ischool.im.model.PrivateChatMessage;
import com.welnoto.ischool.listener.OnChatImageClickListenter;
import com.welnoto.ischool.listener.OnChatVoiceClickListenter;
import com.welnoto.ischool.listener.TopicCopyListenter;
import com.welnoto.ischool.model.LoginUser;
import com.welnoto.ischool.model.User;
import com.welnoto.ischool.net.volley.DataDownloader;
import com.welnoto.ischool.ubb.Ubb;
import com.welnoto.ischool.util.AttachHelper;
import com.welnoto.ischool.util.ChatTimeHelper;
import com.welnoto.ischool.util.LocalStorageHelper;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ScreenUtil;
import com.welnoto.ischool.util.UnitUtil;
import com.welnoto.ischool.util.richtext.RichTextMovementMethod;
import com.welnoto.ischool.view.CircleImageView;

import java.io.File;
import java.util.List;

public class ChatListAdapter<T extends ChatMessage> extends BaseAdapter {
    private LayoutInflater mInflater;
    private Activity mActivity;
    private ListView mListView;
    private LoginUser loginUser;
    /**
     * Holds only the holder of the most recent getView call. Helper methods take the holder as a
     * parameter, so their callbacks keep the one for their own row.
     */
    private Viewholder viewholder;
    public List<T> mChatMessages;
    private int screen_width = 0;
    /**
     * Starts true. The first image that finishes loading triggers a single scroll to the bottom
     * and clears it, so later images never scroll the list.
     */
    private boolean isfirst = false;

    public final static int TYPE_SENDER = 0;//发送
    public final static int TYPE_RECEIVER = 1;//收到

    public ChatListAdapter(Activity activity, List<T> list, ListView listView) {
        mInflater = LayoutInflater.from(activity);
        mChatMessages = list;
        mActivity = activity;
        mListView = listView;
        // Captured once at construction. Every direction check compares against this user's uid.
        loginUser = AppService.getInstance().getCurrentUser();
        screen_width = ScreenUtil.getScreenWidth(activity);
        isfirst = true;
    }

    @Override
    public int getCount() {
        return mChatMessages != null ? mChatMessages.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mChatMessages != null ? mChatMessages.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * getItemDirection only yields 0 or 1, which stays below this count as ListView requires for
     * recycling by type.
     */
    @Override
    public int getViewTypeCount() {
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        return getItemDirection(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The type picks the layout to inflate and later decides how the send state is shown. A
        // recycled convertView always matches it because the ListView recycles by type.
        int type = getItemViewType(position);
        if (convertView == null) {
            viewholder = new Viewholder();
            switch (type) {
                case TYPE_SENDER:
                    convertView = mInflater.inflate(R.layout.view_chat_message_sender, null);
                    break;
                case TYPE_RECEIVER:
                    convertView = mInflater.inflate(R.layout.view_chat_message_receiver, null);
                    break;
                default:
                    return convertView;
            }

            // All lookups happen once per inflated view and are cached in the tag. A reused view
            // goes straight to getTag.
            viewholder.mChat_icon = (CircleImageView) convertView.findViewById(R.id.chat_icon);
            viewholder.mChat_name = (TextView) convertView.findViewById(R.id.chat_name);
            viewholder.mChat_message = (TextView) convertView.findViewById(R.id.chat_message);
            viewholder.mChat_image = (ImageView) convertView.findViewById(R.id.chat_image);
            viewholder.mChat_voice = (TextView) convertView.findViewById(R.id.chat_voice);
            viewholder.mChat_progress = (ProgressBar) convertView.findViewById(R.id.chat_progress);
            viewholder.mChar_send_error = (TextView) convertView.findViewById(R.id.char_send_error);
            viewholder.mChar_read = (TextView) convertView.findViewById(R.id.char_read);
            viewholder.mChar_voice_time = (TextView) convertView.findViewById(R.id.char_voice_time);
            viewholder.mChar_time = (TextView) convertView.findViewById(R.id.char_time);
            viewholder.mChat_timeBubble = (LinearLayout) convertView.findViewById(R.id.chat_timebubble);
            convertView.setTag(viewholder);
        } else {
            viewholder = (Viewholder) convertView.getTag();
        }

        final ChatMessage chatMessage = mChatMessages.get(position);
        final User user = chatMessage.fromUser;
        // A message without fromUser skips the avatar, the name and the avatar click listener
        // entirely.
        if (user != null) {
            Glide.with(App.getAppContext()).load(chatMessage.fromUser.icon)
                    .error(ResourceHelper.getDrawable(R.drawable.def_user_icon))
                    .into(viewholder.mChat_icon);

            // INVISIBLE rather than GONE keeps the name's space in private chats, so the layout
            // matches group chats.
            if (chatMessage instanceof PrivateChatMessage)// 私聊不显示昵称，群聊显示昵称
                viewholder.mChat_name.setVisibility(View.INVISIBLE);
            else
                viewholder.mChat_name.setVisibility(View.VISIBLE);

            viewholder.mChat_name.setText(user.userName);

            viewholder.mChat_icon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(android.view.View v) {
                    Intent intent = new Intent(mActivity, MyHomePageActivity.class);
                    // Opens the sender's profile page, passing their uid under EXTRA_DATA_UID.
                    intent.putExtra("EXTRA_DATA_UID", user.uid);
                    mActivity.startActivity(intent);
                }
            });
        }

        viewholder.mChat_message.setOnLongClickListener(new TopicCopyListenter(mActivity, viewholder.mChat_message, chatMessage.msg));

        // ts is scaled by 1000 before formatting, so ts 90 becomes 90000 ms. The long literal
        // makes the multiplication run in long arithmetic.
        viewholder.mChar_time.setText(Convert.toTime(chatMessage.ts * 1000L));

        // Visibility is switched before showMessage fills the content, so only the widget for this
        // content type is visible.
        setShowChatStype(viewholder, chatMessage.contentType);
        switch (type) {
            case TYPE_SENDER:
                // Sender rows mirror localStats: 0 sending, 1 sent, 2 failed. The resend listener
                // is attached only when the send failed.
                setSendState(viewholder, chatMessage.localStats);

                // 2: 发送失败
                if (chatMessage.localStats == 2)
                    setResendListener(viewholder, chatMessage);
                break;
            case TYPE_RECEIVER:
                // Received messages are always drawn as sent, with no spinner and no error mark.
                setSendState(viewholder, 1);
                break;
        }

        showMessage(viewholder, chatMessage, position, mListView);

        // The raw List cast lets the generic message list pass to the time bubble helper.
        ChatTimeHelper.getTimeBubble((List) mChatMessages, mInflater, position, viewholder.mChat_timeBubble);

        return convertView;
    }

    /**
     * 根据消息类型切换显示的控件
     *
     * @param holder
     * @param contentType
     */

    private void setShowChatStype(Viewholder holder, int contentType) {

        // contentType 0 is text, 1 is image and 2 is voice. Any other value leaves the visibility
        // a reused row had before.
        switch (contentType) {
            case 0: // 文本
                holder.mChat_message.setVisibility(View.VISIBLE);
                holder.mChat_image.setVisibility(View.GONE);
                holder.mChat_voice.setVisibility(View.GONE);
                holder.mChar_read.setVisibility(View.GONE);
                holder.mChar_voice_time.setVisibility(View.GONE);
                break;
            case 1: // 图片
                holder.mChat_message.setVisibility(View.GONE);
                holder.mChat_image.setVisibility(View.VISIBLE);
                holder.mChat_voice.setVisibility(View.GONE);
                holder.mChar_read.setVisibility(View.GONE);
                holder.mChar_voice_time.setVisibility(View.GONE);
                break;
            case 2: // 语音
                holder.mChat_message.setVisibility(View.GONE);
                holder.mChat_image.setVisibility(View.GONE);
                holder.mChat_voice.setVisibility(View.VISIBLE);
                holder.mChar_read.setVisibility(View.VISIBLE);
                holder.mChar_voice_time.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 重发监听
     *
     * @param holder
     * @param chatMessage
     */
    public void setResendListener(Viewholder holder, final ChatMessage chatMessage) {
        // Tapping the error mark resends the message. Type 0 messages and any message with a
        // non-empty msg go through sendMessage. Other images and voices are resent from the local
        // file path, and voices also pass their duration.
        holder.mChar_send_error.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is reset before the refresh, so the redraw shows the progress bar
                // instead of the error mark while the resend runs.
                chatMessage.localStats = 0;
                ChatListAdapter.this.notifyDataSetChanged();
                if (chatMessage.contentType == 0
                        || !TextUtils.isEmpty(chatMessage.msg)) {
                    SendMessageHelper.sendMessage(mActivity, chatMessage);
                } else {
                    if (chatMessage.contentType == 1) {
                        SendMessageHelper.sendImageMessage(mActivity, chatMessage, ((ChatMessage.MediaContent) chatMessage.getContent()).filePath);
                    } else if (chatMessage.contentType == 2) {
                        SendMessageHelper.sendVoiceMessage(mActivity, chatMessage, ((ChatMessage.MediaContent) chatMessage.getContent()).filePath, ((ChatMessage.MediaContent) chatMessage.getContent()).duration);
                    }
                }
            }
        });
    }

    /**
     * 设置是否发送成功了
     *
     * @param holder
     * @param localStats
     */
    public void setSendState(Viewholder holder, int localStats) {
        // Values other than 0, 1 and 2 leave both widgets as they were.
        switch (localStats) {
            case 2: // 发送失败
                holder.mChat_progress.setVisibility(View.GONE);
                holder.mChar_send_error.setVisibility(View.VISIBLE);
                break;
            case 1: // 发送成功
                holder.mChat_progress.setVisibility(View.GONE);
                holder.mChar_send_error.setVisibility(View.GONE);
                break;
            case 0: // 发送中
                holder.mChat_progress.setVisibility(View.VISIBLE);
                holder.mChar_send_error.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 根据记录类型，显示类型
     *
     * @param holder
     * @param chatMessage
     * @param position
     * @param mListview
     */
    private void showMessage(Viewholder holder, ChatMessage chatMessage, int position, ListView mListview) {
        switch (chatMessage.contentType) {
            case 0:
                holder.mChat_message.setMovementMethod(RichTextMovementMethod.getInstance());

                // Text content is cast to String and converted by Ubb.fromUbb before display.
                holder.mChat_message.setText(Ubb.fromUbb((String) chatMessage.getContent()));
                break;
            case 1:
                final ChatMessage.MediaContent mediaContent = (ChatMessage.MediaContent) chatMessage.getContent();
                // The message object is stored as the view's tag. Every async callback below
                // compares it by identity, so a row reused for another message ignores late
                // results.
                holder.mChat_image.setTag(R.id.chat_image, chatMessage);

                if (mediaContent.hasLocalCache()) {
                    String imagePath = mediaContent.filePath;
                    DrawableTypeRequest<?> requestBuilder;
                    // Paths starting with "/" load as files. Any other string goes to Glide as a
                    // string model.
                    if (imagePath.startsWith("/")) {
                        final File file = new File(imagePath);
                        requestBuilder = Glide.with(mActivity).load(file);
                    } else {
                        requestBuilder = Glide.with(mActivity).load(imagePath);
                    }

                    requestBuilder
                            .asBitmap()
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    BitmapDrawable bitmapDrawable
                                            = new BitmapDrawable(resource);

                                    if (holder.mChat_image.getTag(R.id.chat_image) == chatMessage)
                                        holder.mChat_image.setImageDrawable(bitmapDrawable);

                                    // Only the first image loaded through this adapter scrolls the
                                    // list; isfirst is shared by every row.
                                    if (isfirst) {
                                        mListView.setSelection(mListView.getBottom());
                                        isfirst = false;
                                    }
                                }

                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    super.onLoadFailed(e, errorDrawable);
                                    if (holder.mChat_image.getTag(R.id.chat_image) == chatMessage)
                                        holder.mChat_image.setImageDrawable(ResourceHelper.getDrawable(R.drawable.image_error));
                                }
                            });

                } else {
                    // There is no local copy yet. A chat image file is created for the sender and
                    // the big-image URL is downloaded into it.
                    final File file = LocalStorageHelper.createChatImageFile(chatMessage.from);
                    DataDownloader.downloadFileAsync(AttachHelper.getBigUrl(mediaContent.url), file, new AsyncCallbackWrapper<Void>() {
                        @Override
                        public void onComplete(Void data) {
                            // The new path is stored on the message, written back with setContent,
                            // and saved to the database before the image is loaded.
                            mediaContent.filePath = file.getPath();
                            chatMessage.setContent(mediaContent, 1, false);
                            UserDbService.getCurrentUserInstance().updateChatMessageContentReadedAsync(chatMessage, null);

                            String imagePath = mediaContent.filePath;

                            // The download finishes asynchronously, possibly after the screen
                            // closed. Glide refuses a destroyed activity, so loading is skipped
                            // then; the file and database update still happen.
                            if (!mActivity.isDestroyed()) {
                                DrawableTypeRequest<?> requestBuilder;
                                if (imagePath.startsWith("/")) {
                                    final File file = new File(imagePath);
                                    requestBuilder = Glide.with(mActivity).load(file);
                                } else {
                                    requestBuilder = Glide.with(mActivity).load(imagePath);
                                }

                                requestBuilder
                                        .asBitmap()
                                        .into(new SimpleTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                                BitmapDrawable bitmapDrawable = new BitmapDrawable(resource);

                                                if (holder.mChat_image.getTag(R.id.chat_image) == chatMessage)
                                                    holder.mChat_image.setImageDrawable(bitmapDrawable);

                                                if (isfirst) {
                                                    mListView.setSelection(mListView.getBottom());
                                                    isfirst = false;
                                                }
                                            }

                                            @Override
                                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                                super.onLoadFailed(e, errorDrawable);
                                                if (holder.mChat_image.getTag(R.id.chat_image) == chatMessage)
                                                    holder.mChat_image.setImageDrawable(ResourceHelper.getDrawable(R.drawable.image_error));
                                            }
                                        });
                            }

                            super.onComplete(data);
                        }
                    });
                }

                // The listener receives the whole message, so it can use its content when tapped.
                holder.mChat_image.setOnClickListener(new OnChatImageClickListenter(mActivity, chatMessage));
                break;
            case 2:
                ChatMessage.MediaContent mediaContent2 = (ChatMessage.MediaContent) chatMessage.getContent();

                // Duration is shown with a trailing double quote, so 12 becomes 12".
                holder.mChar_voice_time.setText(mediaContent2.duration + "\"");

                // The unread mark shows only until the message is flagged as read.
                if (chatMessage.isReaded)
                    holder.mChar_read.setVisibility(View.GONE);
                else
                    holder.mChar_read.setVisibility(View.VISIBLE);

                ViewGroup.LayoutParams params = holder.mChat_voice.getLayoutParams();
                // 根据屏幕宽度给播放条设置长度
                int maxWidth = (int) (screen_width * 0.7);
                int minWidth = maxWidth / 4;
                if (mediaContent2.duration <= 3) {
                    params.width = minWidth;
                } else if (mediaContent2.duration > 3) {
                    double vocieWidth = screen_width / 4 + (mediaContent2.duration - 3) * UnitUtil.px2dip(3f);
                    if (vocieWidth > maxWidth) {
                        params.width = maxWidth;
                    } else {
                        params.width = (int) vocieWidth;
                    }
                }

                holder.mChat_voice.setLayoutParams(params);
                // The listener gets the list, position and adapter, which lets it reach
                // playNextUnreadVoice for chaining.
                holder.mChat_voice.setOnClickListener(new OnChatVoiceClickListenter(mActivity, chatMessage, mListview, position, this));
                break;
        }
    }

    /**
     * 根据position获取点击所在Item
     *
     * @param position
     * @param listView
     * @return
     */
    public View getViewByPosition(int position, ListView listView) {
        // Example: first visible 10 with 5 children covers positions 10–14. Position 12 maps to
        // child 2. Position 20 is off screen, so a fresh view is built through getView with a null
        // convertView; that also reassigns the shared viewholder field.
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (position < firstListItemPosition || position > lastListItemPosition) {
            return listView.getAdapter().getView(position, null, listView);
        } else {
            final int childIndex = position - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    /**
     * Scans forward from the position after from, skipping non-voice messages. It returns if it
     * passes the end. Only the first voice message found is considered; if it is already read,
     * nothing plays and the scan does not continue.
     */
    public void playNextUnreadVoice(int from, ListView listView) {
        int position = from;
        ChatMessage chatMessage;
        // 跳过非语音消息，找到下一条语音
        do {
            position++;
            if (position >= this.getCount())
                return;

            chatMessage = (ChatMessage) this.getItem(position);
        } while (chatMessage.contentType != 2);

        if (!chatMessage.isReaded) {
            View view = getViewByPosition(position, listView);
            Viewholder holder = (Viewholder) view.getTag();
            // performClick runs that row's voice listener as if the user had tapped it.
            holder.mChat_voice.performClick();
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();

        if (mListView != null) {
            // Auto-scroll happens only near the end. With 50 messages and last visible 48 the gap
            // is 2, so the list scrolls; with last visible 45 the gap is 5 and the position is
            // kept.
            int lastPosition = mListView.getLastVisiblePosition();
            int count = mChatMessages.size();
            if (count - lastPosition <= 2)
                mListView.setSelection(mListView.getBottom());
        }
    }

    /**
     * A null message counts as sent by the user. Otherwise msg.from goes through Long.valueOf and
     * is compared with the current uid.
     */
    private int getItemDirection(int position) {
        final ChatMessage msg = mChatMessages.get(position);
        if (null == msg) {
            return TYPE_SENDER;
        } else if (Long.valueOf(msg.from) == loginUser.uid) {
            return TYPE_SENDER;
        } else {
            return TYPE_RECEIVER;
        }
    }

    /**
     * The row view's tag holds these references. They are public so callers of getViewByPosition
     * can reach widgets such as mChat_voice.
     */
    public static class Viewholder {
        public CircleImageView mChat_icon;
        public TextView mChat_name;
        public TextView mChat_message;
        public TextView mChat_system;
        public TextView mChar_system_time;

        public ImageView mChat_image;
        public TextView mChat_voice;
        public ProgressBar mChat_progress;
        public TextView mChar_send_error;
        public TextView mChar_read;
        public TextView mChar_voice_time;
        public TextView mChar_time;
        public LinearLayout mChat_timeBubble;
    }
}
