/*
 * Overlay controls for a live video: a play/stop button and a size-change button. The constructor
 * picks one of two modes. In XML mode this view is itself the overlay and show/hide toggle its
 * visibility. In code mode setAnchorView inflates the layout into a PopupWindow placed near the
 * bottom of the anchor view. show needs an anchor that is attached to a window, and it posts a
 * delayed FADE_OUT message that calls hide. Touches and button clicks restart that delay. Playback
 * state is read and changed through MediaPlayerController, and the size button only posts a
 * ChangeLiveVideoSizeEvent to the default EventBus.
 */
package com.welnoto.ischool.interactive.module;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.welnoto.ischool.R;
import com.welnoto.ischool.interactive.model.message.inner.ChangeLiveVideoSizeEvent;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.UnitUtil;
import com.welnoto.ischool.view.IconTextView;

import io.vov.vitamio.utils.Log;
import io.vov.vitamio.widget.MediaController;

import org.greenrobot.eventbus.EventBus;

public class VideoLiveController extends FrameLayout {
    /**
     * Implemented by the player view, and canChange decides whether the size button is shown when
     * the controls are bound.
     */
    public interface MediaPlayerController {
        void play();

        void stop();

        boolean isPlaying();

        boolean canChange();
    }

    private Context mContext;
    private PopupWindow mWindow;
    private View mAnchor;
    private View mRoot;
    /**
     * Field initializers run after super() and before the constructor body, so this is always
     * false when the code constructor checks it.
     */
    private boolean mFromXml = false;
    private boolean mShowing;
    private MediaPlayerController mPlayer;
    private int mAnimStyle;
    private AudioManager mAM;
    private MediaController.OnShownListener mShownListener;
    private MediaController.OnHiddenListener mHiddenListener;
    private IconTextView mStopButton, mChangeSizeBtn;

    /**
     * Milliseconds, so the controls hide about 3 seconds after the last show, touch or click.
     */
    private static final int sDefaultTimeout = 3000;
    private static final int FADE_OUT = 1;

    protected View makeControllerView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated children to this FrameLayout and returns
        // this, so in code mode the popup's content is this view.
        View root = inflater.inflate(ResourceHelper.getLayoutId(R.layout.view_video_live_controller), this);
        return root;
    }

    private boolean initController(Context context) {
        mContext = context;
        mAM = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        return true;
    }

    public VideoLiveController(Context context) {
        super(context);
        if (!mFromXml && initController(context))
            initFloatingWindow();
    }

    public VideoLiveController(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Setting mRoot here lets onFinishInflate bind the controls once the XML children exist.
        mRoot = this;
        mFromXml = true;
        initController(context);
    }

    @Override
    public void onFinishInflate() {
        // mRoot is non-null here only in XML mode, and code mode binds its controls in
        // setAnchorView instead.
        if (mRoot != null)
            initControllerView(mRoot);
    }

    // ----------------------------------------------------------
    // View Handle
    // ----------------------------------------------------------
    private void initFloatingWindow() {
        mWindow = new PopupWindow(mContext);
        // Not focusable, so key input stays with the window underneath, while outside touches can
        // reach the popup.
        mWindow.setFocusable(false);
        mWindow.setBackgroundDrawable(null);
        mWindow.setOutsideTouchable(true);
        mAnimStyle = android.R.style.Animation;
    }

    public void setAnchorView(View view) {
        mAnchor = view;
        if (!mFromXml) {
            // Clears the children from an earlier call so that inflating again does not stack a
            // second copy of the layout.
            removeAllViews();
            mRoot = makeControllerView();
            mWindow.setContentView(mRoot);
            mWindow.setWidth(LayoutParams.MATCH_PARENT);
            mWindow.setHeight(LayoutParams.WRAP_CONTENT);
        }
        // The controls are looked up and their listeners attached again on every call.
        initControllerView(mRoot);
    }

    private void initControllerView(View v) {
        mStopButton = (IconTextView) v.findViewById(R.id.mediacontroller_play_pause);
        mStopButton.setVisibility(View.GONE);

        mChangeSizeBtn = (IconTextView) v.findViewById(R.id.mediacontroller_change_size);

        if (mStopButton != null) {
            mStopButton.requestFocus();
            mStopButton.setOnClickListener(mStopListener);
        }

        if (mChangeSizeBtn != null)
            mChangeSizeBtn.setOnClickListener(mChangeSizeListener);

        // Size-button visibility is set only if a player is already attached, and a later
        // setMediaPlayer call does not re-evaluate it.
        if(mPlayer != null) {
            if(mPlayer.canChange())
                mChangeSizeBtn.setVisibility(View.VISIBLE);
            else
                mChangeSizeBtn.setVisibility(View.GONE);
        }
    }

    public void setMediaPlayer(MediaPlayerController player) {
        mPlayer = player;
        // updatePlayStop returns early when the controls are not bound yet, so the icon text is
        // first set by a later show.
        updatePlayStop();
    }

    // ----------------------------------------------------------
    // Show & Hide
    // ----------------------------------------------------------
    public void show() {
        show(sDefaultTimeout);
    }

    public void setAnimationStyle(int animationStyle) {
        mAnimStyle = animationStyle;
    }

    public void show(int timeout) {
        // An anchor with no window token is not attached yet. When already showing, only the icon
        // refresh and timer restart below run.
        if (!mShowing && mAnchor != null && mAnchor.getWindowToken() != null) {
            if (mStopButton != null) {
                mStopButton.requestFocus();
            }

            if (mFromXml) {
                setVisibility(View.VISIBLE);
            } else {
                int[] location = new int[2];
                mAnchor.getLocationOnScreen(location);
                // Worked case: for an anchor at screen (0, 200) with height 300, bottom is 500, so
                // the popup's top sits at 500 minus the pixel value of 36 dp.
                Rect anchorRect = new Rect(location[0], location[1],
                        location[0] + mAnchor.getWidth(), location[1]
                                + mAnchor.getHeight());

                mWindow.setAnimationStyle(mAnimStyle);
                mWindow.showAtLocation(mAnchor, Gravity.NO_GRAVITY,
                        anchorRect.left, anchorRect.bottom - UnitUtil.dip2px(36));
            }
            mShowing = true;
            if (mShownListener != null)
                mShownListener.onShown();
        }
        updatePlayStop();

        // With a timeout of 0 nothing new is scheduled, and any FADE_OUT already pending is left
        // in place and still fires.
        if (timeout != 0) {
            // Removing the pending message means only the latest timeout counts: shows at 1 s and
            // 2 s hide the controls at 5 s, not at 4 s.
            mHandler.removeMessages(FADE_OUT);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(FADE_OUT), timeout);
        }
    }

    public boolean isShowing() {
        return mShowing;
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FADE_OUT:
                    hide();
                    break;
            }
        }
    };

    public void hide() {
        // Without an anchor, hide does nothing, even in XML mode.
        if (mAnchor == null)
            return;

        if (mShowing) {
            try {
                if (mFromXml)
                    setVisibility(View.GONE);
                else
                    mWindow.dismiss();
            } catch (IllegalArgumentException ex) {
                Log.d("MediaController already removed");
            }
            mShowing = false;
            if (mHiddenListener != null)
                mHiddenListener.onHidden();
        }
    }

    public void setOnShownListener(MediaController.OnShownListener l) {
        mShownListener = l;
    }

    public void setOnHiddenListener(MediaController.OnHiddenListener l) {
        mHiddenListener = l;
    }

    // ----------------------------------------------------------
    // MotionEvent Handle
    // ----------------------------------------------------------
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        show(sDefaultTimeout);
        // Every touch is consumed and restarts the 3-second auto-hide.
        return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        show(sDefaultTimeout);
        // Returning false lets the trackball event go on to other handlers after the controls are
        // shown.
        return false;
    }

    private View.OnClickListener mStopListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            doPlayStop();
            // Re-showing after the toggle restarts the hide timer, so the controls stay up after a
            // click.
            show(sDefaultTimeout);
        }
    };

    private View.OnClickListener mChangeSizeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The controller does not resize anything itself; whichever subscriber handles
            // ChangeLiveVideoSizeEvent does the resizing.
            EventBus.getDefault().post(new ChangeLiveVideoSizeEvent());
        }
    };

    @Override
    public void setEnabled(boolean enabled) {
        // Enabling or disabling also shows or hides the stop button, not just its clickable state.
        if (mStopButton != null) {
            if (enabled)
                mStopButton.setVisibility(View.VISIBLE);
            else
                mStopButton.setVisibility(View.GONE);
            mStopButton.setEnabled(enabled);
        }
        super.setEnabled(enabled);
    }

    private void updatePlayStop() {
        if (mRoot == null || mStopButton == null)
            return;

        // The button shows the stop icon while playing and the play icon otherwise, so its label
        // is the action a click would take.
        if (mPlayer.isPlaying())
            mStopButton.setText(ResourceHelper.getString(R.string.icon_stop));
        else
            mStopButton.setText(ResourceHelper.getString(R.string.icon_play));
    }

    private void doPlayStop() {
        if (mPlayer.isPlaying()) {
            mPlayer.stop();
        } else {
            mPlayer.play();
        }
        // The icon is refreshed after toggling so it matches the new player state.
        updatePlayStop();
    }
}
