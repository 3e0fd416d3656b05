/*
 * Toggles playback of a voice message in the chat list at the bottom of the interactive class
 * screen. The message event itself holds the url, the local path and the read flag. A tap stops
 * any clip playing, using state shared by all instances of this class. If the tapped clip was not
 * the one playing, it plays the cached file or downloads the audio first, then hides the row's
 * unread marker and marks the message read in memory only. The player reports progress, the end
 * and errors back here, and a natural end triggers the next unread voice.
 */
package com.welnoto.ischool.listener;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.interactive.model.message.ChatMessageEvent;
import com.welnoto.ischool.interactive.module.ChatListView;
import com.welnoto.ischool.net.volley.DataDownloader;
import com.welnoto.ischool.util.AttachHelper;
import com.welnoto.ischool.util.DeviceHelper;
import com.welnoto.ischool.util.LocalStorageHelper;
import com.welnoto.ischool.util.multimedia.MediaPlayerUtil;

import java.io.File;

/**
 * 交互性课堂 底部 聊天语音监听器
 */
public class OnInteractiveChatVoiceClickListener implements View.OnClickListener,
        MediaPlayerUtil.IPlayerListener {
    private Activity mActivity;
    private ChatMessageEvent mChatMessage;
    private ListView mListView;
    private int mPosition;
    private ChatListView.ChatListAdapter mChatListAdapter;
    private ChatListView.ChatListAdapter.Viewholder mViewholder;
    /**
     * Static, so every row sees one playback state; play sets it, and a manual stop or the end of
     * playback clears it.
     */
    private static boolean isPlaying = false;
    private MediaPlayerUtil mPlayer;
    //播放过程中，将正在播放的语音的path记录下来，之后连续播放的时候，如果是相同的语音就没必要再去解码播放
    public static String playingUrl = "";

    public OnInteractiveChatVoiceClickListener(Activity activity,
            ChatMessageEvent chatMessage, ListView listView, int position,
            ChatListView.ChatListAdapter chatListAdapter) {
        this.mActivity = activity;
        this.mChatMessage = chatMessage;
        this.mListView = listView;
        this.mPosition = position;
        this.mChatListAdapter = chatListAdapter;
        mPlayer = MediaPlayerUtil.getInstance();
    }

    @Override
    public void onClick(View v) {

        // The holder is fetched before the double-click guard and fetched again before each later
        // use.
        mViewholder = (ChatListView.ChatListAdapter.Viewholder) mChatListAdapter.getViewByPosition(mPosition, mListView).getTag();
        // 限制双击事件
        if (DeviceHelper.isFastDoubleClick()) {
            return;
        }
        // 当前已经在播放一段音频
        if (isPlaying) {
            isPlaying = false;// 因为手动停止时，onFinished方法中还是会执行，所以需要加多一个标记变量来停止自动播放
            // Stopping before the path check means a tap on a different row halts the current
            // clip, and then the new one starts.
            mPlayer.stop();

            // 如果点击的为正在播放的语音，只需要停止播放就行了，不需要再去解码本地文件播放
            if (playingUrl.equals(mChatMessage.filePath)) {
                return;
            }
        }
        // 如果本地有缓存
        if (mChatMessage.hasLocalCache()) {
            // After playback starts, only the row's unread marker and the in-memory read flag
            // change; nothing is written to a database here.
            play();
            mViewholder = (ChatListView.ChatListAdapter.Viewholder) mChatListAdapter.getViewByPosition(mPosition, mListView).getTag();
            if (mViewholder != null) {
                mViewholder.mChar_read.setVisibility(View.GONE);
            }
            mChatMessage.isReaded = true;
        }
        // 语音还没下载，下载之
        else {
            // The file is created from the sender; if it is null, a toast reports the error and
            // the method returns without downloading.
            final File file = LocalStorageHelper.createChatAudioFile(mChatMessage.from);

            if (file == null) {
                Toast.makeText(mActivity, "error", Toast.LENGTH_SHORT).show();
                return;
            }
            // Only completion is handled: the local path is saved so a later tap takes the cached
            // branch, the message is marked read, and the clip plays.
            DataDownloader.downloadFileAsync(
                    AttachHelper.getAmrUrl(mChatMessage.url), file,
                    new AsyncCallbackWrapper<Void>() {

                        @Override
                        public void onComplete(Void r) {
                            mChatMessage.filePath = file.getPath();
                            mViewholder = (ChatListView.ChatListAdapter.Viewholder) mChatListAdapter.getViewByPosition(mPosition, mListView).getTag();
                            if (mViewholder != null) {
                                mViewholder.mChar_read.setVisibility(View.GONE);
                            }
                            mChatMessage.isReaded = true;
                            play();
                        }

                    });
        }

    }

    /**
     * The flag and path are recorded before the player starts, so onClick and onFinished can tell
     * whether a clip is running and which one.
     */
    private void play() {
        isPlaying = true;
        playingUrl = mChatMessage.filePath;
        mPlayer.play(mChatMessage.filePath, this, mChatMessage.duration);
    }

    @Override
    public void change(long curtime) {
        mViewholder = (ChatListView.ChatListAdapter.Viewholder) mChatListAdapter.getViewByPosition(mPosition, mListView).getTag();
        if (mViewholder != null) {
            // The player's current value is shown followed by a double quote, e.g. 5 shows as 5".
            mViewholder.mChar_voice_time.setText(curtime + "\"");
        }
    }

    @Override
    public void onFinished(MediaPlayer player) {
        // A manual stop sets isPlaying false before calling stop, so false here means the user
        // stopped the clip, while true means it ran to its end.
        boolean isStop = !isPlaying;// 当前播放状态为手动暂停的时候，isStop为true，否则为false；
        isPlaying = false;
        mViewholder = (com.welnoto.ischool.interactive.module.ChatListView.ChatListAdapter.Viewholder) mChatListAdapter.getViewByPosition(mPosition, mListView).getTag();
        if (mViewholder != null) {
            // The label returns from progress to the message's full duration.
            mViewholder.mChar_voice_time.setText(mChatMessage.duration + "\"");
        }
        // 当前播放完毕的时候，自动播放下一条未读的语音
        if (!isStop) {
            // Only a natural end moves on, passing this row's position and list to the adapter.
            mChatListAdapter.playNextUnreadVoice(mPosition, mListView);
        }

    }

    @Override
    public void error() {
        // Playback errors show only a short toast.
        Toast.makeText(mActivity, "playError", Toast.LENGTH_SHORT).show();

    }

}
