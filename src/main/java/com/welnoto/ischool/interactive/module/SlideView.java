/*
 * Shows the course slide as a module. A SilentSlideView holds the static image loaded by Glide
 * plus any handwriting overlay, and a VideoView plays video slides over it. initModule sets the
 * visibility, loads the default image and registers on EventBus. Every slide event handler except
 * the default-image one drops events until mModuleCore exists, and also when Filter.canProcess
 * rejects them. mCurrentVideoId ties the handlers together: a video slide sets it; a new slide,
 * completion, error or destruction clears it; and seeks apply only when their id matches it.
 */
package com.welnoto.ischool.interactive.module;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.interactive.model.Message;
import com.welnoto.ischool.interactive.model.Metadata;
import com.welnoto.ischool.interactive.model.message.Handwriting64MessageEvent;
import com.welnoto.ischool.interactive.model.message.HandwritingUrlMessageEvent;
import com.welnoto.ischool.interactive.model.message.SlideMessageEvent;
import com.welnoto.ischool.interactive.model.message.SlideVideoMessageEvent;
import com.welnoto.ischool.interactive.model.message.SlideVideoSeekMessageEvent;
import com.welnoto.ischool.interactive.model.message.inner.UseSlideDefaultEvent;
import com.welnoto.ischool.util.AttachHelper;
import com.welnoto.ischool.util.ResourceHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SlideView extends RelativeLayout
        implements Module, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {
    public ModuleCore mModuleCore = null;

    public String mDefaultImage;
    private VideoView mDynamicSlideView;
    private SilentSlideView mSilentSlideView;
    private Context mContext;
    public Activity mActivity;
    private String mCurrentVideoId = "";

    public SlideView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public SlideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView();
    }

    /**
     * 初始化自定义布局
     */
    private void initView() {
        // The layout is inflated with no parent and then added, so the inflated root becomes a
        // child of this layout.
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_slide, null);
        bindViews(view);
        addView(view);
    }

    private void bindViews(View view) {
        mSilentSlideView = (SilentSlideView) view.findViewById(R.id.view_silent_slide);
        // init must run before any handwriting is drawn, since it creates the overlay's paint.
        mSilentSlideView.init();// 初始化对象
        mDynamicSlideView = (VideoView) view.findViewById(R.id.view_dynamic_slide);
        // This class receives the completion, error and prepared callbacks, which swap the two
        // views back and forth.
        mDynamicSlideView.setOnCompletionListener(this);
        mDynamicSlideView.setOnErrorListener(this);
        mDynamicSlideView.setOnPreparedListener(this);
    }

    @Override
    public void initModule(ActivityBase activity, Metadata data) {
        // The one-argument overload hands mActivity to Glide, so it is set first. Calling that
        // overload directly leaves it unset.
        mActivity = activity;
        initModule(data);
    }

    @Override
    public void initModule(Metadata data) {
        // 32 is the same type value that ReplayModule looks for when it resends the last slide.
        mModuleCore = new ModuleCore(32L, data.message_filter);
        mDefaultImage = data.default_img;
        // Visibility follows the metadata. The default image is then requested, and image_error is
        // shown if it fails to load.
        if (data.visible) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }

        // 图片
        Glide.with(mActivity).load(AttachHelper.getSlideUrl(mDefaultImage))
                .error(ResourceHelper.getDrawable(R.drawable.image_error))
                .into(mSilentSlideView);
        EventBus.getDefault().register(this);
    }

    @Override
    public void destroyModule() {
        EventBus.getDefault().unregister(this);
        // Playback is stopped only when a video was current.
        if (!TextUtils.isEmpty(mCurrentVideoId) && mDynamicSlideView != null) {
            mCurrentVideoId = "";
            mDynamicSlideView.stopPlayback();
        }
    }

    /**
     * 显示图片消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void slideImage(SlideMessageEvent event) {
        // Events arriving before initModule are ignored.
        if (mModuleCore == null) {
            return;
        }
        if (!Filter.canProcess(event, mModuleCore)) {
            return;
        }

        // 显示
        Glide.with(mActivity).load(AttachHelper.getSlideUrl(event.src))
                .error(ResourceHelper.getDrawable(R.drawable.image_error))
                .into(mSilentSlideView);
        // 清空手写
        mSilentSlideView.updateHandwriting(null);

        // 停止播放视频
        if (!TextUtils.isEmpty(mCurrentVideoId)) {
            // An image slide ends any video, so the static view is visible again.
            mDynamicSlideView.stopPlayback();
            mSilentSlideView.setVisibility(View.VISIBLE);
            mDynamicSlideView.setVisibility(View.GONE);
            mCurrentVideoId = "";
        }
    }

    /**
     * 显示手写消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handwriting64Image(Handwriting64MessageEvent event) {
        if (mModuleCore == null) {
            return;
        }
        if (!Filter.canProcess(event, mModuleCore)) {
            return;
        }

        // 显示手写
        mSilentSlideView.updateHandwriting(event.image);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handwritingUrlImage(HandwritingUrlMessageEvent event) {
        if (mModuleCore == null) {
            return;
        }
        if (!Filter.canProcess(event, mModuleCore)) {
            return;
        }

        // 下载手写图片并显示
        AppService.getInstance().getHandwritingImageAsync(event.image_api, new AsyncCallbackWrapper<ApiDataResult<Message>>() {
            @Override
            public void onComplete(ApiDataResult<Message> ret) {
                // Only a successful result with data updates the overlay; other results leave it
                // unchanged.
                if (ret.resultCode == 0) {
                    if (ret.data != null) {
                        // 显示手写
                        mSilentSlideView.updateHandwriting(ret.data.image);
                    }
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void slideVideo(SlideVideoMessageEvent event) {
        if (mModuleCore == null) {
            return;
        }
        if (!Filter.canProcess(event, mModuleCore)) {
            return;
        }

        // 停止当前播放
        if (!TextUtils.isEmpty(mCurrentVideoId)) {
            // A video slide first stops the current video and shows the static view again.
            mDynamicSlideView.stopPlayback();
            mSilentSlideView.setVisibility(View.VISIBLE);
            mDynamicSlideView.setVisibility(View.GONE);
            mCurrentVideoId = "";
        }

        // 播放
        if (!TextUtils.isEmpty(event.url)) {
            // The id is recorded at once, while the static view stays visible until onPrepared
            // hides it. An empty url leaves only the static slide showing, with no current id.
            mCurrentVideoId = event.id;
            mDynamicSlideView.setVisibility(View.VISIBLE);
            mDynamicSlideView.setVideoPath(event.url);
            mDynamicSlideView.start();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void slideVideoSeek(SlideVideoSeekMessageEvent event) {
        if (mModuleCore == null) {
            return;
        }
        if (!Filter.canProcess(event, mModuleCore)) {
            return;
        }

        // A seek for any id other than the playing video's is ignored. pos is cast to int
        // milliseconds for seekTo.
        if (!TextUtils.isEmpty(mCurrentVideoId) && mCurrentVideoId.equals(event.id)) {
            mDynamicSlideView.seekTo((int) event.pos);
        }
    }

    /**
     * 复原为默认图片
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void useDefaultRes(UseSlideDefaultEvent event) {
        // Only the static image changes here. The handwriting overlay and any playing video stay
        // as they are, and no filter or init check applies.
        Glide.with(mActivity).load(AttachHelper.getSlideUrl(mDefaultImage))
                .error(ResourceHelper.getDrawable(R.drawable.image_error))
                .into(mSilentSlideView);
    }

    public void setScaleType(ImageView.ScaleType mode) {
        // Applies to the static slide image only.
        mSilentSlideView.setScaleType(mode);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.e("Walker", "dynamic slide onCompletion");
        // On completion the static slide is shown again and the id is cleared, so later seeks for
        // that video do nothing.
        mSilentSlideView.setVisibility(View.VISIBLE);
        mDynamicSlideView.setVisibility(View.GONE);
        mCurrentVideoId = "";
    }

    /**
     * 播放错误
     *
     * @param what
     *            播放过程中发生的错误类型
     * @param extra
     *            错误的额外代码，这个值一般不使用
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e("Walker", "dynamic slide onError");
        mSilentSlideView.setVisibility(View.VISIBLE);
        mDynamicSlideView.setVisibility(View.GONE);
        mCurrentVideoId = "";
        // Performs the same reset as on completion. Returning false reports the error as not
        // handled here.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.e("Walker", "dynamic slide onPrepared");
        // The video view replaces the static slide only once playback is ready.
        mDynamicSlideView.setVisibility(View.VISIBLE);
        mSilentSlideView.setVisibility(View.GONE);
    }

    public static int getViewHeight() {
        return 0;
    }
}
