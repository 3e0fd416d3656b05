/*
 * Toggles playback of a chat voice message shown in a list row. A tap first stops any clip already
 * playing, using state shared by all instances. If the tapped clip was not the one playing, it
 * plays the cached file or downloads the audio first. It then marks the message read on the row,
 * in memory and in the user database. The shared MediaPlayerUtil reports progress through change,
 * the end through onFinished and failures through error; after a natural end the adapter is asked
 * to play the next unread voice.
 */
package com.welnoto.ischool.listener;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.welnoto.ischool.adapter.ChatListAdapter;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.im.model.ChatMessage;
import com.welnoto.ischool.net.volley.DataDownloader;
import com.welnoto.ischool.util.AttachHelper;
import com.welnoto.ischool.util.DeviceHelper;
import com.welnoto.ischool.util.LocalStorageHelper;
import com.welnoto.ischool.util.multimedia.MediaPlayerUtil;

import java.io.File;

//语音监听器
public class OnChatVoiceClickListenter implements View.OnClickListener,MediaPlayerUtil.IPlayerListener{
    private Activity mActivity;
    private ChatMessage mChatMessage;
    private ListView mListView;
    private int mPosition;
    private ChatListAdapter mChatListAdapter;
    private ChatListAdapter.Viewholder mViewholder ;
    private ChatMessage.MediaContent content;
    /**
     * Static, so a tap on any row can see that some clip is playing; play sets it, and a manual
     * stop or the end of playback clears it.
     */
    private static boolean isPlaying =false;
    private MediaPlayerUtil mPlayer;
    //播放过程中，将正在播放的语音的path记录下来，之后连续播放的时候，如果是相同的语音就没必要再去解码播放
    public static String playingUrl = "";
    
    public OnChatVoiceClickListenter(Activity activity, ChatMessage chatMessage,
            ListView listView, int position,ChatListAdapter chatListAdapter){
        this.mActivity = activity;
        this.mChatMessage = chatMessage;
        this.mListView = listView;
        this.mPosition  = position;
        this.mChatListAdapter = chatListAdapter;
        mPlayer = MediaPlayerUtil.getInstance();
        content = (ChatMessage.MediaContent) mChatMessage.getContent();
    }

    @Override
    public void onClick(View v) {
        
        mViewholder = (ChatListAdapter.Viewholder) mChatListAdapter.getViewByPosition(mPosition, mListView).getTag();
        //限制双击事件
        if (DeviceHelper.isFastDoubleClick()) {
            return;
        }
        //当前已经在播放一段音频
        if (isPlaying) {
            isPlaying = false;//因为手动停止时，onFinished方法中还是会执行，所以需要加多一个标记变量来停止自动播放
            // Stopping first means a tap on another row halts the current clip before its own
            // starts; the path check then tells whether the tap was only meant to stop this clip.
            mPlayer.stop();
            
            //如果点击的为正在播放的语音，只需要停止播放就行了，不需要再去解码本地文件播放
            if (playingUrl.equals(content.filePath)) {
                return;
            }
        }
        //如果本地有缓存
        if (content.hasLocalCache()) {
            // Playback starts before the read state is updated; the holder is fetched again by
            // position so the unread marker is hidden on whatever view shows this row now.
            play();
            mViewholder = (ChatListAdapter.Viewholder) mChatListAdapter.getViewByPosition(mPosition, mListView).getTag();
            if (mViewholder != null) {
                mViewholder.mChar_read.setVisibility(View.GONE);
            }
            // The content, now carrying a local path, is written back before the message is
            // flagged read and saved asynchronously with no callback.
            mChatMessage.setContent(content, 2, false);
            mChatMessage.isReaded = true;
            UserDbService.getCurrentUserInstance().updateChatMessageContentReadedAsync(mChatMessage, null);
        }
        //语音还没下载，下载之
        else{
            // A null file means there is nowhere to save the download, so the user gets an error
            // toast and nothing plays.
            final File file = LocalStorageHelper.createChatAudioFile(mChatMessage.from);
            if (file == null) {
                Toast.makeText(mActivity, "error", Toast.LENGTH_SHORT).show();
                return;
            }
            // The remote url goes through AttachHelper.getAmrUrl first; the local path is stored
            // only on completion, so a later tap finds a local cache, and the read update and
            // playback follow.
            DataDownloader.downloadFileAsync(AttachHelper.getAmrUrl(content.url), file,new AsyncCallbackWrapper<Void>(){

                @Override
                public void onComplete(Void r) {
                    content.filePath = file.getPath();
                    mViewholder = (ChatListAdapter.Viewholder) mChatListAdapter.getViewByPosition(mPosition, mListView).getTag();
                    if (mViewholder != null) {
                        mViewholder.mChar_read.setVisibility(View.GONE);
                    }
                    mChatMessage.setContent(content, 2, false);
                    mChatMessage.isReaded = true;
                    UserDbService.getCurrentUserInstance().updateChatMessageContentReadedAsync(mChatMessage, null);
                    
                    play();
                }
                
            });
        }
        
    }
    
    /**
     * The flag and path are set before the player starts, so a later tap or onFinished can tell
     * that a clip is running and which one; the duration and this listener go to the player for
     * callbacks.
     */
    private void play() {
        isPlaying = true;
        playingUrl = content.filePath;
        mPlayer.play(content.filePath,this,content.duration);
        
    }

    @Override
    public void change(long curtime) {
        // Shows the player's current value with a double quote appended, e.g. curtime 3 shows as
        // 3".
        mViewholder = (ChatListAdapter.Viewholder) mChatListAdapter.getViewByPosition(mPosition, mListView).getTag();
        if (mViewholder != null) {
            mViewholder.mChar_voice_time.setText(curtime  + "\"");
        }
    }

    @Override
    public void onFinished(MediaPlayer player) {
        // A manual stop clears isPlaying before calling stop, so a false flag here marks a user
        // stop, while a natural end still finds it true.
        boolean isStop = !isPlaying;//当前播放状态为手动暂停的时候，isStop为true，否则为false；
        isPlaying = false;
        mViewholder = (ChatListAdapter.Viewholder) mChatListAdapter.getViewByPosition(mPosition, mListView).getTag();
        if (mViewholder!=null) {
            // The label is reset from progress back to the full duration.
            mViewholder.mChar_voice_time.setText(content.duration  + "\"");
        }
        //当前播放完毕的时候，自动播放下一条未读的语音
        if (!isStop) {
            // Auto-advance happens only after a natural end and hands the adapter this row's
            // position and list.
            mChatListAdapter.playNextUnreadVoice(mPosition, mListView);
        }
        
        
        
    }

    @Override
    public void error() {
        // A failure only shows a short toast.
        Toast.makeText(mActivity, "playError", Toast.LENGTH_SHORT).show();
        
    }

}
