/*
 * Shows a scrolling list of chat messages that arrive as EventBus events while this module is
 * active. The two-argument initModule must run first, because it sets the activity that the
 * adapter and the touch listener use. initModule then builds the ModuleCore filter and the
 * adapter, installs a touch listener and registers for events; destroyModule unregisters.
 * addChatMsg appends filtered messages and seekChatMsg cuts the list back to a seek position, both
 * by editing the adapter's mChatMessages list directly and then calling notifyDataSetChanged. The
 * inner adapter picks a sender or receiver layout by comparing each message's from with mFrom,
 * then fills the row by content type: text, image (downloaded to a local file when not cached),
 * voice or redpack.
 */
package com.welnoto.ischool.interactive.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.activity.ImagesActivity;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.interactive.model.Metadata;
import com.welnoto.ischool.interactive.model.message.ChatMessageEvent;
import com.welnoto.ischool.interactive.model.message.SeekMessageEvent;
import com.welnoto.ischool.interactive.model.message.inner.ShowTitleBarEvent;
import com.welnoto.ischool.listener.OnInteractiveChatVoiceClickListener;
import com.welnoto.ischool.listener.TopicCopyListenter;
import com.welnoto.ischool.model.LoginUser;
import com.welnoto.ischool.net.volley.DataDownloader;
import com.welnoto.ischool.ubb.Ubb;
import com.welnoto.ischool.util.AttachHelper;
import com.welnoto.ischool.util.LocalStorageHelper;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ScreenUtil;
import com.welnoto.ischool.util.UnitUtil;
import com.welnoto.ischool.util.richtext.RichTextMovementMethod;
import com.welnoto.ischool.view.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements Module so it can be started and stopped through initModule and destroyModule; it is
 * its own ListView and owns one ChatListAdapter for its whole life.
 */
public class ChatListView extends ListView implements Module {
    /**
     * Stays null until initModule runs; both event handlers check it, so events that arrive before
     * initialisation are ignored.
     */
    public ModuleCore mModuleCore = null;
    private ActivityBase mActivity = null;

    /**
     * Identity of the local side, taken from the metadata; addChatMsg drops messages whose from
     * equals it, and getItemViewType renders matching messages as sender rows.
     */
    private String mFrom = null;

    private ChatListAdapter mChatListAdapter;

    /**
     * Optional extra listener set through setTouchListener and forwarded every touch before the
     * title-bar check.
     */
    private View.OnTouchListener mTouchListener;

    public ChatListView(Context context) {
        super(context);
    }

    public ChatListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Stores the activity and then delegates, so the one-argument overload below finds mActivity
     * already set when it builds the adapter and the touch listener.
     */
    @Override
    public void initModule(ActivityBase activity, Metadata metadata) {
        mActivity = activity;

        initModule(metadata);
    }

    @Override
    public void initModule(Metadata metadata) {
        // The metadata's message_filter goes into the ModuleCore that Filter.canProcess consults
        // in both handlers.
        mModuleCore = new ModuleCore(128L, metadata.message_filter);
        mFrom = metadata.from;

        // The adapter keeps this list by reference; the handlers below add to it or replace it
        // through mChatMessages.
        mChatListAdapter = new ChatListAdapter(mActivity, new ArrayList(), this);

        setAdapter(mChatListAdapter);

        // Returns false after its work, so the ListView still receives the touch and scrolls
        // normally.
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mTouchListener != null) {
                    mTouchListener.onTouch(v, event);
                }

                // Posts ShowTitleBarEvent only when the raw touch Y lies in the top fifth of the
                // screen; for a 1920-pixel-high screen the integer threshold is 384, so a touch at
                // y=300 posts and one at y=400 does not.
                if (event.getRawY() < (ScreenUtil.getScreenHeight(mActivity)/5)) {
                    EventBus.getDefault().post(new ShowTitleBarEvent());
                }

                return false;
            }
        });

        // Registration comes last, after the adapter exists, because handlers may fire as soon as
        // the object is registered; destroyModule must undo it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void destroyModule() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread because it changes the adapter and scrolls the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void addChatMsg(ChatMessageEvent chatMsg) {
        // 检查是否需要处理
        if (mModuleCore == null || !Filter.canProcess(chatMsg, mModuleCore)) {
            return;
        }

        // 不显示自己的说话内容
        if (mFrom.equals(chatMsg.from)) {
            return;
        }

        // 如果聊天指令没有from字段, 设置默认的ChatList from
        if (TextUtils.isEmpty(chatMsg.from)) {
            chatMsg.from = mFrom;
        }

        // 从Ubb内容设置消息内容
        chatMsg.setContentFromUbb(chatMsg.content);

        // The adapter's overridden notifyDataSetChanged also applies the near-bottom scroll rule,
        // so the check below repeats it once more.
        mChatListAdapter.mChatMessages.add(chatMsg);
        mChatListAdapter.notifyDataSetChanged();

        // 新消息来到时，滚动条自动滚动到最底部
        if (mChatListAdapter.mChatMessages.size() - getLastVisiblePosition() <= 2) {
            setSelection(getBottom());
        }
    }

    /**
     * Also runs on the main thread; it trims messages that lie after the seek point.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void seekChatMsg(SeekMessageEvent seekMessageEvent) {
        // 检查是否需要处理
        if (mModuleCore == null || !Filter.canProcess(seekMessageEvent, mModuleCore)) {
            return;
        }

        // Finds the first message whose position is greater than the seek position and keeps only
        // the messages before it; with positions 10, 20, 30 and pos 25 it stops at index 2 and
        // keeps two messages, and with pos 5 it keeps none. If no message lies past pos, the list
        // is left unchanged.
        for(int i=0; i<mChatListAdapter.mChatMessages.size(); i++) {
            ChatMessageEvent message = (ChatMessageEvent) mChatListAdapter.mChatMessages.get(i);

            if(seekMessageEvent.pos < message.position) {
                // subList returns a view of the first i elements of the current list rather than a
                // copy, and that view becomes the adapter's list.
                List msgList = mChatListAdapter.mChatMessages.subList(0, i);

                mChatListAdapter.mChatMessages = msgList;

                mChatListAdapter.notifyDataSetChanged();

                // 滚动条自动滚动到最底部
                if (mChatListAdapter.mChatMessages.size() - getLastVisiblePosition() <= 2) {
                    setSelection(getBottom());
                }

                return;
            }
        }
    }

    /**
     * Holds the rows and binds each one; it scrolls through mListView, which is the enclosing
     * ChatListView.
     */
    public class ChatListAdapter<T extends ChatMessageEvent> extends BaseAdapter {
        /**
         * Only these two values come back from getItemViewType; getView inflates a different
         * layout for each.
         */
        public static final int TYPE_SENDER = 0;
        public static final int TYPE_RECEIVER = 1;

        /**
         * Caches the child views of one row; getView stores it in the row's tag so a recycled row
         * skips the findViewById calls.
         */
        public class Viewholder {
            public CircleImageView mChat_icon;
            public TextView mChat_name;
            public TextView mChat_message;
            public ImageView mChat_image;
            public TextView mChat_voice;
            public TextView mChar_read;
            public TextView mChar_voice_time;
            public LinearLayout mRedpack_layout;
            public TextView mRedpack_content;
        }

        /**
         * Reassigned on every getView call; the asynchronous image callbacks use the final holder
         * parameter captured in showMessage, not this field.
         */
        private Viewholder viewholder;
        /**
         * Read once at construction and used only to size voice bubbles.
         */
        private int screen_width = 0;

        /**
         * True from construction until the first image bitmap arrives; that first load scrolls the
         * list to the bottom once and clears it.
         */
        private boolean isfirst = false;

        private LayoutInflater mInflater;
        public List<T> mChatMessages;
        private Activity mActivity;
        private ListView mListView;
        private LoginUser loginUser;

        public ChatListAdapter(Activity activity, List<T> list, ListView listView){
            mInflater = LayoutInflater.from(activity);
            mChatMessages = list;
            mActivity = activity;
            mListView = listView;
            loginUser = AppService.getInstance().getCurrentUser();
            screen_width = ScreenUtil.getScreenWidth(activity);
            isfirst = true;
        }

        @Override
        public int getCount() {
            // A null list reports zero rows, so the ListView draws nothing.
            return mChatMessages != null ? mChatMessages.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mChatMessages != null ? mChatMessages.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so an id names a different message after seekChatMsg
            // trims the list.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // ListView keeps a separate recycle pool for each type count; getItemViewType only
            // returns 0 or 1, which fall inside this range.
            return 5;
        }

        @Override
        public int getItemViewType(int position) {
            // A null entry falls back to the sender layout rather than reading its from.
            T message = mChatMessages.get(position);
            if (message == null) {
                return TYPE_SENDER;
            }
            ChatMessageEvent chatMessage = mChatMessages.get(position);
            // 自己发的消息
            if(mFrom.equals(chatMessage.from)) {
                return TYPE_SENDER;
            }
            // 别人发的消息
            return TYPE_RECEIVER;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // The type is worked out before inflating because a recycled convertView always comes
            // from the pool for this same type.
            int type = getItemViewType(position);

            if (convertView == null) {
                //初始化
                viewholder = new Viewholder();
                // Any type other than the two known ones returns the null convertView without
                // binding.
                switch(type){
                    case TYPE_SENDER:
                        convertView = mInflater.inflate(R.layout.view_interactive_chat_message_sender, null);
                        break;
                    case TYPE_RECEIVER:
                        convertView = mInflater.inflate(R.layout.view_interactive_chat_message_receiver, null);
                        break;
                    default:
                        return convertView;
                }
                viewholder.mChat_icon = (CircleImageView) convertView.findViewById(R.id.chat_icon);
                viewholder.mChat_name = (TextView) convertView.findViewById(R.id.chat_name);
                viewholder.mChat_message = (TextView) convertView.findViewById(R.id.chat_message);
                viewholder.mChat_image = (ImageView) convertView.findViewById(R.id.chat_image);
                viewholder.mChat_voice = (TextView) convertView.findViewById(R.id.chat_voice);
                viewholder.mChar_read = (TextView) convertView.findViewById(R.id.char_read);
                viewholder.mChar_voice_time = (TextView) convertView.findViewById(R.id.char_voice_time);
                viewholder.mRedpack_layout = (LinearLayout) convertView.findViewById(R.id.redpack_layout);
                viewholder.mRedpack_content = (TextView) convertView.findViewById(R.id.redpack_content);

                // Stores the holder so that later calls with this recycled view take the else
                // branch and reuse it.
                convertView.setTag(viewholder);
            }else {
                // 取出holder
                viewholder = (Viewholder) convertView.getTag();
            }

            final ChatMessageEvent chatMessage = mChatMessages.get(position);
            // Tags the image view with the message it now shows; the image callbacks compare this
            // tag with their own message to drop results for a row that has been reused.
            viewholder.mChat_image.setTag(R.id.chat_image, chatMessage);

            // Loads the avatar asynchronously and shows the default user icon when loading fails.
            Glide.with( mActivity)
                    .load( chatMessage.avater )
                    .error( ResourceHelper.getDrawable(R.drawable.def_user_icon) )
                    .into( viewholder.mChat_icon );
            viewholder.mChat_name.setText(chatMessage.name);
            // Long press copies the raw content field, not the Ubb-rendered text.
            viewholder.mChat_message.setOnLongClickListener(new TopicCopyListenter(mActivity, viewholder.mChat_message, chatMessage.content));
            // Visibility must be reset on every bind, because a recycled row may last have shown a
            // different content type.
            setShowChatStype(viewholder, chatMessage.contentType);
            showMessage(viewholder, chatMessage, position, mListView);

            return convertView;
        }

        /**
         * Maps content types to visible views: 0 and 3 show text, 1 the image, 2 the voice bubble
         * with its read marker and duration, and 4 the redpack layout; any other value leaves the
         * row's previous visibility in place.
         */
        private void setShowChatStype(ChatListAdapter<T>.Viewholder viewholder, int contentType) {
            switch (contentType){
                case 0:
                case 3:
                    viewholder.mChat_message.setVisibility(View.VISIBLE);
                    viewholder.mChat_image.setVisibility(View.GONE);
                    viewholder.mChat_voice.setVisibility(View.GONE);
                    viewholder.mChar_read.setVisibility(View.GONE);
                    viewholder.mChar_voice_time.setVisibility(View.GONE);
                    viewholder.mRedpack_layout.setVisibility(View.GONE);
                    break;
                case 1:
                    viewholder.mChat_message.setVisibility(View.GONE);
                    viewholder.mChat_image.setVisibility(View.VISIBLE);
                    viewholder.mChat_voice.setVisibility(View.GONE);
                    viewholder.mChar_read.setVisibility(View.GONE);
                    viewholder.mChar_voice_time.setVisibility(View.GONE);
                    viewholder.mRedpack_layout.setVisibility(View.GONE);
                    break;
                case 2:
                    viewholder.mChat_message.setVisibility(View.GONE);
                    viewholder.mChat_image.setVisibility(View.GONE);
                    viewholder.mChat_voice.setVisibility(View.VISIBLE);
                    viewholder.mChar_read.setVisibility(View.VISIBLE);
                    viewholder.mChar_voice_time.setVisibility(View.VISIBLE);
                    viewholder.mRedpack_layout.setVisibility(View.GONE);
                    break;
                case 4:
                    viewholder.mChat_message.setVisibility(View.GONE);
                    viewholder.mChat_image.setVisibility(View.GONE);
                    viewholder.mChat_voice.setVisibility(View.GONE);
                    viewholder.mChar_read.setVisibility(View.GONE);
                    viewholder.mChar_voice_time.setVisibility(View.GONE);
                    viewholder.mRedpack_layout.setVisibility(View.VISIBLE);
                    break;
            }
        }

        /**
         * Fills the views chosen by setShowChatStype, switching on the same content type values.
         */
        private void showMessage(final ChatListAdapter<T>.Viewholder viewholder, final ChatMessageEvent chatMessage, final int position, final ListView listView){
            switch(chatMessage.contentType) {
                case 0:
                case 3:
                    // The rich-text movement method lets spans in the converted Ubb text react to
                    // taps.
                    viewholder.mChat_message.setMovementMethod(RichTextMovementMethod.getInstance());
                    Log.e("ChatDebug", String.valueOf(chatMessage.color));
                    // Colour is applied only when the message carries one; Color.parseColor throws
                    // IllegalArgumentException for a string it cannot parse.
                    if (!TextUtils.isEmpty(chatMessage.color)) {
                        viewholder.mChat_message.setTextColor(Color.parseColor(chatMessage.color));
                    }
                    viewholder.mChat_message.setText(Ubb.fromUbb(chatMessage.content));
                    break;
                case 1:
                    // A cached image is loaded straight from filePath; a path starting with "/" is
                    // passed to Glide as a File, any other string as a plain load string.
                    if (chatMessage.hasLocalCache()) {
                        String localPath = chatMessage.filePath;

                        if (localPath.startsWith("/")) {
                            Glide.with( mActivity)
                                    .load(new File(localPath))
                                    .asBitmap()
                                    .into(new SimpleTarget<Bitmap>() {

                                        @Override
                                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                                            // The bitmap is set on the holder captured when this
                                            // load started. If the row has been recycled by then,
                                            // the result is dropped.
                                            if (viewholder.mChat_image.getTag(R.id.chat_image) != chatMessage) return;
                                            viewholder.mChat_image.setImageBitmap(bitmap);
                                            //刚进入聊天界面，设置滚动条到最底端
                                            if (isfirst) {
                                                // The first image to finish loading moves the list
                                                // to the bottom, and isfirst stops any later image
                                                // from doing so.
                                                mListView.setSelection(mListView.getBottom());
                                                isfirst = false;
                                            }
                                        }

                                        @Override
                                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                            super.onLoadFailed(e, errorDrawable);
                                            if (viewholder.mChat_image.getTag(R.id.chat_image) != chatMessage) return;
                                            viewholder.mChat_image.setImageDrawable(ResourceHelper.getDrawable(R.drawable.image_error));
                                        }
                                    });
                        } else {
                            Glide.with(mActivity)
                                    .load(localPath)
                                    .asBitmap()
                                    .into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                                            if (viewholder.mChat_image.getTag(R.id.chat_image) != chatMessage) return;
                                            viewholder.mChat_image.setImageBitmap(bitmap);
                                            //刚进入聊天界面，设置滚动条到最底端
                                            if (isfirst) {
                                                mListView.setSelection(mListView.getBottom());
                                                isfirst = false;
                                            }
                                        }

                                        @Override
                                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                            super.onLoadFailed(e, errorDrawable);
                                            if (viewholder.mChat_image.getTag(R.id.chat_image) != chatMessage) return;
                                            viewholder.mChat_image.setImageDrawable(ResourceHelper.getDrawable(R.drawable.image_error));
                                        }
                                    });
                        }
                    } else {
                        // With no local copy, a file is created under the sender's name and the
                        // big-size URL is downloaded into it.
                        final File file = LocalStorageHelper.createChatImageFile( chatMessage.from );

                        DataDownloader.downloadFileAsync(AttachHelper.getBigUrl(chatMessage.url), file, new AsyncCallbackWrapper<Void>() {
                            @Override
                            public void onComplete(Void result) {
                                // Writing the path back onto the message makes later binds take
                                // the cached branch and lets the click handler open the local
                                // file.
                                chatMessage.filePath = file.getPath();

                                String localPath = chatMessage.filePath;

                                if (localPath.startsWith("/")) {
                                    Glide.with(mActivity)
                                            .load(new File(localPath))
                                            .asBitmap()
                                            .into(new SimpleTarget<Bitmap>() {

                                                @Override
                                                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                                                    if (viewholder.mChat_image.getTag(R.id.chat_image) != chatMessage) return;
                                                    viewholder.mChat_image.setImageBitmap(bitmap);
                                                    //刚进入聊天界面，设置滚动条到最底端
                                                    if (isfirst) {
                                                        mListView.setSelection(mListView.getBottom());
                                                        isfirst = false;
                                                    }
                                                }

                                                @Override
                                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                                    super.onLoadFailed(e, errorDrawable);
                                                    if (viewholder.mChat_image.getTag(R.id.chat_image) != chatMessage) return;
                                                    viewholder.mChat_image.setImageDrawable(ResourceHelper.getDrawable(R.drawable.image_error));
                                                }
                                            });
                                } else {
                                    Glide.with(mActivity)
                                            .load(localPath)
                                            .asBitmap()
                                            .into(new SimpleTarget<Bitmap>() {
                                                @Override
                                                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                                                    if (viewholder.mChat_image.getTag(R.id.chat_image) != chatMessage) return;
                                                    viewholder.mChat_image.setImageBitmap(bitmap);
                                                    //刚进入聊天界面，设置滚动条到最底端
                                                    if (isfirst) {
                                                        mListView.setSelection(mListView.getBottom());
                                                        isfirst = false;
                                                    }
                                                }

                                                @Override
                                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                                    super.onLoadFailed(e, errorDrawable);
                                                    if (viewholder.mChat_image.getTag(R.id.chat_image) != chatMessage) return;
                                                    viewholder.mChat_image.setImageDrawable(ResourceHelper.getDrawable(R.drawable.image_error));
                                                }
                                            });
                                }
                                // Called after the Glide load has been started; the load itself
                                // finishes later through the target callbacks.
                                super.onComplete(result);
                            }
                        });
                    }
                    // Opens ImagesActivity with a single image at index 0: the local path when one
                    // is set, otherwise the remote URL.
                    viewholder.mChat_image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mActivity, ImagesActivity.class);
                            ArrayList<String> images = new ArrayList<String>();
                            String localPath = chatMessage.filePath;
                            images.add(TextUtils.isEmpty(localPath) ? chatMessage.url : localPath);
                            intent.putStringArrayListExtra("extra_images", images);
                            intent.putExtra("image_index", 0);
                            mActivity.startActivity(intent);
                        }
                    });
                    break;
                case 2:
                    // The duration is followed by a double-quote character as a seconds mark, so
                    // 12 shows as 12".
                    viewholder.mChar_voice_time.setText(chatMessage.duration + "\"");
                    // The read marker is shown again for unread voices, because setShowChatStype
                    // made it visible for every voice row.
                    if (chatMessage.isReaded) {
                        viewholder.mChar_read.setVisibility(View.GONE);
                    } else {
                        viewholder.mChar_read.setVisibility(View.VISIBLE);
                    }

                    ViewGroup.LayoutParams params = viewholder.mChat_voice.getLayoutParams();
                    // The voice bubble is at most 70 percent of the screen width, which is 756
                    // pixels on a 1080-pixel screen.
                    int length = (int) (screen_width *0.7);
                    // Short clips of three seconds or less get a quarter of that maximum, 189
                    // pixels on a 1080-pixel screen; longer clips start from a quarter of the
                    // screen width and grow by px2dip(3) per second beyond three, capped at the 70
                    // percent maximum.
                    if (chatMessage.duration <= 3) {
                        params.width = length /4;
                    } else if (chatMessage.duration > 3) {
                        double count = (screen_width/4) + ((chatMessage.duration-3) * UnitUtil.px2dip(3.0F));
                        params.width = count > (screen_width *0.7) ? (int) (screen_width *0.7) : (int) count;
                    } else {
                        params.width = length;
                    }
                    viewholder.mChat_voice.setLayoutParams(params);

                    // The click listener receives the message, the list, the row position and this
                    // adapter.
                    viewholder.mChat_voice.setOnClickListener(new OnInteractiveChatVoiceClickListener(mActivity, chatMessage , listView, position, this));
                    break;
                case 4:
                    // The redpack's content value is shown only when parsing yields entries; an
                    // empty map leaves the text view as it was.
                    Map<String,String> maps = Ubb.fromRedpackUbb(chatMessage.content);
                    if (maps.size() != 0) {
                        viewholder.mRedpack_content.setText(maps.get("content"));
                    }
                    break;
            }
        }

        /**
         * Returns the live child view for a row that is on screen, otherwise builds a new detached
         * view through the adapter; with first visible position 4 and six children, rows 4 to 9
         * are live and position 7 maps to child index 3.
         */
        public View getViewByPosition(int pos, ListView listView) {
            final int firstListItemPosition = listView.getFirstVisiblePosition();
            final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

            if (pos < firstListItemPosition || pos > lastListItemPosition ) {
                return listView.getAdapter().getView(pos, null, listView);
            } else {
                final int childIndex = pos - firstListItemPosition;
                return listView.getChildAt(childIndex);
            }
        }

        /**
         * Scans forward from the row after position and clicks the first unread voice bubble it
         * finds, then stops; if none is found it does nothing.
         */
        public void playNextUnreadVoice(int position, ListView listView){
            for(int i = position + 1; i < getCount(); i++){
                ChatMessageEvent message = (ChatMessageEvent) getItem(i);
                if(message.contentType == 2 && !message.isReaded){
                    View view = getViewByPosition(i, listView);
                    // The tag holds a Viewholder because getView sets it on both live and newly
                    // built views.
                    Viewholder holder = (Viewholder) view.getTag();
                    holder.mChat_voice.performClick();
                    return;
                }
            }
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            if(mListView != null)
                if (mChatMessages.size() - mListView.getLastVisiblePosition() <= 2) {
                    mListView.setSelection(mListView.getBottom());
                }
        }
    }

    /**
     * Static and independent of any instance; it returns zero.
     */
    public static int getViewHeight(){
        return 0;
    }

    /**
     * Replaces any previous listener; its return value is ignored, because the installed touch
     * listener always returns false.
     */
    public void setTouchListener(View.OnTouchListener listener) {
        mTouchListener = listener;
    }
}
