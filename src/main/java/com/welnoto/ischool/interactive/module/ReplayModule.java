/*
 * Replays a downloaded list of function messages, posting each through MessageEventPoster once
 * playback reaches its position. A start event fetches the list, posts the entries at position
 * zero or below at once, then starts a Handler chain; in self-timed mode each tick posts one
 * message and schedules the next. After a HasPlayerEvent that chain is cancelled, and outside
 * timer and seek events move through the list instead. mNextIndex is the cursor that all these
 * paths share.
 */
package com.welnoto.ischool.interactive.module;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.interactive.model.Metadata;
import com.welnoto.ischool.interactive.model.message.MessageEventPoster;
import com.welnoto.ischool.interactive.model.message.PauseMessageEvent;
import com.welnoto.ischool.interactive.model.message.PlayMessageEvent;
import com.welnoto.ischool.interactive.model.message.SeekMessageEvent;
import com.welnoto.ischool.interactive.model.message.StartMessageEvent;
import com.welnoto.ischool.interactive.model.message.StopMessageEvent;
import com.welnoto.ischool.interactive.model.message.TimerMessageEvent;
import com.welnoto.ischool.interactive.model.message.inner.HasPlayerEvent;
import com.welnoto.ischool.interactive.model.message.inner.UseSlideDefaultEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 回放模块
 *
 */
public class ReplayModule implements Module {
    public ModuleCore mModuleCore = null;
    // 回放数据地址
    public String mSrc = "";
    // 后续插入的功能消息
    public List<com.welnoto.ischool.interactive.model.Message> mMessageList = null;
    // 下一条该插入的功能消息的下标
    public int mNextIndex;
    // 是否可以处理定时发来的消息
    public boolean mCanProcessTimerMsg = true;
    // 是否要自己计时
    public boolean mUserSelfTimer = true;   // 优先由自己处理
    /**
     * Each tick posts the message under the cursor and queues the next tick. startTimer starts the
     * chain, and HasPlayer and destroyModule clear it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!mUserSelfTimer) {
                return;
            }
            if (mMessageList == null || mMessageList.size() == 0) {
                return;
            }
            if (mNextIndex >= mMessageList.size()) {    // 所有功能消息都已处理
                return;
            }

            // 投递最近的未处理的消息
            MessageEventPoster.post(mMessageList.get(mNextIndex));

            // 处理下一条
            mNextIndex++;
            // The delay is the gap between the next message's position and this one's, taken as
            // milliseconds from now. For example, positions 1000 and 4000 fire about three seconds apart.
            if (mNextIndex < mMessageList.size()) {
                // Equal positions give a zero delay, so such messages go out back to back.
                mHandler.sendEmptyMessageDelayed(0, mMessageList.get(mNextIndex).position
                        - mMessageList.get(mNextIndex - 1).position);
            }
        }
    };

    @Override
    public void initModule(ActivityBase activity, Metadata metadata) {
        initModule(metadata);
    }

    @Override
    public void initModule(Metadata data) {
        mModuleCore = new ModuleCore(8L, data.message_filter);
        mSrc = data.src;
        // False means timing comes from TimerMessageEvent and SeekMessageEvent rather than from
        // the Handler.
        mUserSelfTimer = data.timer_enable;
        EventBus.getDefault().register(this);
    }

    /**
     * 销毁
     */
    @Override
    public void destroyModule() {
        EventBus.getDefault().unregister(this);
        // Drops any queued tick so nothing is posted after destruction.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 开始回放
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStart(StartMessageEvent event) {
        long pos = event.pos;

        // 下载回放数据
        AppService.getInstance().getReplayDataAsync(mSrc, new AsyncCallbackWrapper<ApiDataResult<List<com.welnoto.ischool.interactive.model.Message>>>() {
            @Override
            public void onComplete(ApiDataResult<List<com.welnoto.ischool.interactive.model.Message>> ret) {
                // Any other result code, or an error, keeps the old list and starts no timer.
                if (ret.resultCode == 0) {
                    // 保存消息
                    mNextIndex = 0;
                    mMessageList = ret.data;

                    // 处理起始消息(比如白板消息)
                    preProcessMessage();

                    // 开始回放
                    startTimer();
                }
            }

            @Override
            public void onError(IAsyncCallback.ErrorInfo error) {

            }
        });
    }

    /**
     * 处理起始消息
     */
    public void preProcessMessage() {
        if (mMessageList == null || mMessageList.size() == 0) {
            return;
        }

        int i = mNextIndex;
        // Posts the leading run of messages at position zero or below. For positions 0, 0, 500 it
        // posts two and leaves the cursor at 2.
        while (i < mMessageList.size() && mMessageList.get(i).position <= 0) {
            MessageEventPoster.post(mMessageList.get(i));
            mNextIndex++;
            i++;
        }
    }

    /**
     * 开始定时器
     */
    public void startTimer() {
        // The first delay is the next message's position measured from now, which is 500 ms in the
        // example above. With an empty or used-up list it stays 0, and that tick posts nothing.
        long delay = 0;
        if (mMessageList != null && mNextIndex < mMessageList.size()
                && mMessageList.get(mNextIndex).position > 0) {
            delay = mMessageList.get(mNextIndex).position;
        }
        mHandler.sendEmptyMessageDelayed(0, delay);
    }

    /**
     * 拖动
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSeek(SeekMessageEvent event) {
        // Seeking to 0 only rewinds the cursor, in either timing mode, and posts nothing.
        if (event.pos == 0) {
            mNextIndex = 0;
            return;
        }
        if (mUserSelfTimer) {   // 自己计时
            return;
        }

        mCanProcessTimerMsg = false;

        if (mMessageList != null && mMessageList.size() != 0) {
            // Forward seek: for positions 100, 200, 300, cursor 0 and target 250, the cursor ends
            // at 2. Of the skipped messages, only those of type 64 are posted.
            if (mNextIndex < mMessageList.size() && mMessageList.get(mNextIndex).position <= event.pos) {    // 向后拖
                while (mNextIndex < mMessageList.size() &&
                        mMessageList.get(mNextIndex).position <= event.pos) {
                    // 部分消息只发送最后一个
                    if (mMessageList.get(mNextIndex).type == 64L) {
                        MessageEventPoster.post(mMessageList.get(mNextIndex));
                    }

                    mNextIndex++;
                }
                // 清空slide,白板
                sendLastSlide();
            } else if (mNextIndex != mMessageList.size()
                    || mMessageList.get(mNextIndex - 1).position > event.pos) { // 向前拖
                // Backward seek: steps back until it finds a message at or before the target, or
                // reaches -1; the increment then puts the cursor on the first later message. For
                // cursor 3 and target 150 it ends at 1. Passed-over messages are not reposted.
                // With the cursor at the end and the target at or after the last position, neither
                // branch runs.
                do {
                    mNextIndex--;
                } while (mNextIndex >= 0 && mNextIndex < mMessageList.size()
                        && mMessageList.get(mNextIndex).position > event.pos);

                mNextIndex++;
                // 清空slide,白板
                sendLastSlide();
            }
        }
        mCanProcessTimerMsg = true;
    }

    /**
     * 暂停
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPause(PauseMessageEvent event) {

    }

    /**
     * 继续
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlay(PlayMessageEvent event) {

    }

    /**
     * 结束
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStop(StopMessageEvent event) {
        // Only in external timing mode does a stop rewind the cursor.
        if (!mUserSelfTimer) {  // 定时器由外部决定
            mNextIndex = 0;

        }
    }

    /**
     * 定时器消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTimer(TimerMessageEvent event) {
        Log.e("Walker", "replay module timer: " + event.pos);
        // Ticks count only under an external timer and outside a seek, since onSeek clears
        // mCanProcessTimerMsg while it runs.
        if (mUserSelfTimer || !mCanProcessTimerMsg) {
            return;
        }
        if (mMessageList == null || mMessageList.size() == 0) {
            return;
        }

        // With positions 100, 200, 300, cursor 0 and pos 250, two messages are posted and the
        // cursor ends at 2.
        while (mNextIndex < mMessageList.size() &&
                mMessageList.get(mNextIndex).position <= event.pos) {
            MessageEventPoster.post(mMessageList.get(mNextIndex));
            mNextIndex++;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void HasPlayer(HasPlayerEvent event) {
        // One-way switch: only initModule can turn self-timing on again, and removing the queued
        // ticks ends the Handler chain.
        if (mUserSelfTimer) {
            mUserSelfTimer = false;
            mHandler.removeCallbacksAndMessages(null);
        }

    }

    /**
     * 发送排除缓存数据后的slide
     */
    public void sendLastSlide() {
        // Reposts the latest type 32 message before the cursor. With the cursor at 0 or none
        // found, UseSlideDefaultEvent makes the slide view load its default image.
        if (mMessageList == null || mMessageList.size() == 0) {
            EventBus.getDefault().post(new UseSlideDefaultEvent());
        } else {
            for (int i = mNextIndex - 1; i >= 0; i--) {
                if (mMessageList.get(i).type == 32L) {
                    MessageEventPoster.post(mMessageList.get(i));
                    return;
                }
            }
            EventBus.getDefault().post(new UseSlideDefaultEvent());
        }
    }

    public static int getViewHeight() {
        return 0;
    }
}
