/*
 * Builds an interactive classroom screen from a list of module descriptions fetched from the
 * server. The fetch starts the first time the window gains focus, using the id from the launch
 * intent. A pixel height is computed for each visual module, and the module views are stacked in a
 * RelativeLayout inside a scroll view, each placed below the previous one by view id. Live and
 * playback video views can float as small overlays that the user flings to either edge, hides
 * behind edge tabs, or expands; their layout is rebuilt on every orientation change, which comes
 * from the device sensor, the rotate and back icons, or the back key. EventBus events, received
 * only between onResume and onPause, coordinate keyboard show and hide, the title bar, video
 * shrinking and position restore. Saved instance state carries a pending chat image Uri and the
 * last playback position into the next build of the modules.
 */
package com.welnoto.ischool.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.androidadvance.topsnackbar.TSnackbar;
import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.interactive.model.Metadata;
import com.welnoto.ischool.interactive.model.message.StartMessageEvent;
import com.welnoto.ischool.interactive.model.message.TimerMessageEvent;
import com.welnoto.ischool.interactive.model.message.inner.ChangeLiveVideoSizeEvent;
import com.welnoto.ischool.interactive.model.message.inner.ChangePlaybackVideoSizeEvent;
import com.welnoto.ischool.interactive.model.message.inner.HideAttachEvent;
import com.welnoto.ischool.interactive.model.message.inner.RestorePositionEvent;
import com.welnoto.ischool.interactive.model.message.inner.SIMHideEvent;
import com.welnoto.ischool.interactive.model.message.inner.SIMShowEvent;
import com.welnoto.ischool.interactive.model.message.inner.SendRestoreImgMsgEvent;
import com.welnoto.ischool.interactive.model.message.inner.ShowAttachEvent;
import com.welnoto.ischool.interactive.model.message.inner.ShowTitleBarEvent;
import com.welnoto.ischool.interactive.module.AdvView;
import com.welnoto.ischool.interactive.module.AudioLiveView;
import com.welnoto.ischool.interactive.module.AudioPlayBackView;
import com.welnoto.ischool.interactive.module.ChatListView;
import com.welnoto.ischool.interactive.module.ChatView;
import com.welnoto.ischool.interactive.module.DetailView;
import com.welnoto.ischool.interactive.module.InteractiveModule;
import com.welnoto.ischool.interactive.module.LegacyChatView;
import com.welnoto.ischool.interactive.module.LegacySlideView;
import com.welnoto.ischool.interactive.module.Module;
import com.welnoto.ischool.interactive.module.MonitorView;
import com.welnoto.ischool.interactive.module.PlatformModule;
import com.welnoto.ischool.interactive.module.RedpackModule;
import com.welnoto.ischool.interactive.module.ReplayModule;
import com.welnoto.ischool.interactive.module.SendVoiceDialog;
import com.welnoto.ischool.interactive.module.SlideView;
import com.welnoto.ischool.interactive.module.SysMsgModule;
import com.welnoto.ischool.interactive.module.TitleBarView;
import com.welnoto.ischool.interactive.module.VideoLiveController;
import com.welnoto.ischool.interactive.module.VideoLiveView;
import com.welnoto.ischool.interactive.module.VideoLiveViewWrapper;
import com.welnoto.ischool.interactive.module.VideoPlayBackController;
import com.welnoto.ischool.interactive.module.VideoPlayBackView;
import com.welnoto.ischool.interactive.module.WebviewModule;
import com.welnoto.ischool.model.ServiceChatMessage;
import com.welnoto.ischool.scheme.CommandArgument;
import com.welnoto.ischool.scheme.SchemeParserManager;
import com.welnoto.ischool.util.ScreenUtil;
import com.welnoto.ischool.util.SoftInputMethodUtil;
import com.welnoto.ischool.util.UnitUtil;
import com.welnoto.ischool.util.multimedia.MediaPlayerUtil;
import com.welnoto.ischool.view.IconTextView;
import com.welnoto.ischool.view.ShareDialog;

import io.vov.vitamio.Vitamio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the voice-recording listener for ChatView, as the touch listener for the root layout
 * and both video wrappers, and as the click listener for the edge tabs and the rotate and back
 * icons. Each role is dispatched by the instance or view id it receives.
 */
@SuppressWarnings("ResultOfMethodCallIgnored")
public class InteractiveClassActivity extends ActivityBase implements
        ChatView.SendVoiceListenter, View.OnTouchListener, View.OnClickListener {




    /**
     * A type-1 metadata entry whose version is greater than this value makes createModule show a
     * low-version toast and finish the activity. Equal or lower versions are accepted.
     */
    private final static int CREATOR_VERSION                       = 201608;
    /**
     * First id handed out by genViewId. Each stacked module takes the next value, so generated ids
     * rise from here and stay above the fixed icon and video ids declared below.
     */
    private final static int VIEW_ID_BEGIN                         = 0x7F00020;
    /**
     * Edge a small floating video is parked at. A fling toggles between the two values, and every
     * layout pass reads the value to choose the view's rightMargin.
     */
    private static final int VIDEO_VIEW_POS_LEFT                   = 0;
    private static final int VIDEO_VIEW_POS_RIGHT                  = 1;

	/**
	 * Request codes matched in onRequestPermissionsResult: a grant for code 1 may chain into a
	 * camera request with code 2, code 2 opens capture, and code 3 opens the picture chooser.
	 */
	public static final int PERMISSION_REQUEST_1 	= 1;
	public static final int PERMISSION_REQUEST_2 	= 2;
	public static final int PERMISSION_REQUEST_3 	= 3;

    /**
     * Module descriptions in display order. genModuleHeight and createModule both walk this list,
     * and they must see the same order because heights are looked up by a running index.
     */
    private List<Metadata> mMetadatas;
    /**
     * Every module created, visual or not. Rotation uses it to toggle visibility and onDestroy
     * uses it to destroy each module; getMetadata replaces it with a fresh list before building.
     */
    private List<Module> mModuleList    = new ArrayList<Module>();
    /**
     * One height per visual module, in metadata order. createModule reads entry heightIndex-1
     * after bumping heightIndex for exactly the same set of types that genModuleHeight adds
     * entries for, which keeps the two aligned.
     */
    private List<Integer> mModuleHeights = new ArrayList<Integer>();
    @BindView(R.id.root_view)
    RelativeLayout mRootView;
    /**
     * Scroll view wrapping the root layout. The chat list touch handlers tell it to stop
     * intercepting while a finger is down so the list can scroll on its own.
     */
    @SuppressWarnings("WeakerAccess")
    @BindView(com.andedu.teacher.R.id.scroll_view)
    ScrollView mScrollView;
    /**
     * Title text shown in the top snackbar by showTitleView. The share fields below are also
     * copied from the type-1 entry and feed the snackbar's share button.
     */
    private String mTitle;
    private boolean mShare_enable;
    private String mShare_title;
    private String mShare_content;
    private String mShare_image;
    private String mShare_url;
    private int mShare_ciclr_type;
    /**
     * Fraction of the screen width used as the rotate icon's top margin. The value -1 locks the
     * screen to portrait, skips creating the rotate and back icons, and keeps the sensor listener
     * off.
     */
    private double mRotateButtonY;

    /**
     * Scheme opened by onExit when leaving the screen; if it is null or empty, nothing is opened.
     */
    private String mOnExitUrl;


	/**
	 * Classroom id taken from the "id" argument of the command_argument extra. It is used to fetch
	 * the metadata and as the id of the shared message.
	 */
	private String          mUUID;
    private ImageView       mIcon;
    private TextView        mLabel;
    private ImageView       mVoice;
    private LinearLayout    mVoice_layout;

    /**
     * Set by the live video and live audio modules. Only when it is set does createModule resend
     * an image restored from saved state.
     */
    private boolean mHasLiveModule      = false;
    /**
     * When true, ShowTitleBarEvent never shows the title snackbar.
     */
    private boolean mFixedTitle;

    /**
     * Ensures the metadata is fetched only on the first window focus gain, even though focus can
     * change many times.
     */
    private boolean mInited             = false;
    /**
     * Each module reference stays null when the metadata does not include that module, so every
     * use elsewhere in the activity is null-checked.
     */
    private SlideView mSlideView        = null;
    private LegacySlideView mLegacySlideView = null;
    private ChatListView mChatListView  = null;
    private ChatView mChatView          = null;
    private LegacyChatView mLegacyChatView = null;
    private VideoLiveViewWrapper mVideoLiveView = null;
    private VideoPlayBackViewWrapper mVideoPlaybackView = null;
    private InteractiveModule mInteractiveModule = null;
    private WebviewModule mWebviewModule = null;
    private RedpackModule mRedpackModule = null;
    /**
     * Edge tabs shown only after a small video is hidden off-screen; tapping one brings the video
     * back. They start GONE.
     */
    private IconTextView mLeftLiveIcon = null;
    private IconTextView mRightLiveIcon = null;
    private IconTextView mLeftPlaybackIcon = null;
    private IconTextView mRightPlaybackIcon = null;

    /**
     * One media controller per video module, created in createModule and anchored to its view.
     */
    private VideoLiveController mLiveVideoController;
    private VideoPlayBackController mPlaybackVideoController;

    /**
     * Created only when mRotateButtonY is not -1. The rotate icon is visible in portrait and the
     * back icon in landscape.
     */
    private IconTextView mRotateIcon = null;
    private IconTextView mBackIcon = null;


    /**
     * Portrait heights recorded by genModuleHeight and restored by setPortrait after landscape has
     * stretched the slides to full screen. A '*' height leaves -1 here, which LayoutParams reads
     * as MATCH_PARENT.
     */
    private int mSlideViewHeight        = 0;
    private int mLegacySlideViewHeight  = 0;
    /**
     * Height of the content area's drawing rect, refreshed on every focus gain. genModuleHeight
     * gives the auto-height module whatever this leaves after the fixed modules.
     */
    private int mParentHeight           = 0;
    /**
     * Normal height of the legacy chat view, used to restore it when the keyboard hides. When its
     * height is '*', genModuleHeight replaces this with the leftover height.
     */
    private int mLegacyChatListViewHeight = 0;
    private boolean mIsLegacyChatListAutoHeight = false;
    /**
     * Created lazily by startListener. It is disabled in onPause, or when the metadata locks the
     * screen to portrait.
     */
    private OrientationEventListener mOrientationListener;


	/**
	 * Id of the most recently stacked view. The next view is placed BELOW it; 0 means nothing is
	 * stacked yet, so the next view aligns to the parent top. Video modules set this to their
	 * fixed id.
	 */
	private int mCurrentViewId          = 0;

    /**
     * Fixed ids matched in onClick. Being final fields with constant initializers, they are
     * constant expressions and so are legal as switch case labels.
     */
    private final int LEFT_LIVE_ICON_ID      = 0x7F00010;
    private final int RIGHT_LIVE_ICON_ID     = 0x7F00011;
    private final int LEFT_PLAYBACK_ICON_ID  = 0x7F00012;
    private final int RIGHT_PLAYBACK_ICON_ID = 0x7F00013;
    private final int ROTATE_ICON_ID         = 0x7F00014;
    private final int BACK_ICON_ID           = 0x7F00015;

    /**
     * Fixed ids of the two video wrappers. The edge tabs use ALIGN_BOTTOM to these ids, so the ids
     * must not change after the tabs are created.
     */
    private int mVideoLiveViewId        = 0x7F00016;
    private int mVideoPlaybackViewId    = 0x7F00017;

    private int mViewId                 = VIEW_ID_BEGIN;
    /**
     * Anchors each video was first placed against: Below when its style cannot change, Bottom when
     * it overlays the previous view. setPortrait uses them to restore the anchor that landscape
     * cleared.
     */
    private int mVideoLiveBelowID       = 0;
    private int mVideoPlaybackBelowID   = 0;
    private int mVideoLiveBottomID      = 0;
    private int mVideoPlaybackBottomID  = 0;

    /**
     * Set only when the slide is not the first stacked view. Landscape swaps its BELOW rule for
     * ALIGN_PARENT_TOP, and portrait puts the rule back using this id.
     */
    private int mSlideBelowID           = 0;
    private int mLegacySlideBelowID     = 0;


    /**
     * Portrait Y of the chat view: the sum of the fixed heights above it, plus the leftover height
     * when an auto-height module sits above it. onSIMHide moves the chat view back here.
     */
    private float mChatViewY = 0;

    /**
     * Created lazily by whichever voice callback arrives first, and set back to null after
     * hidePopup dismisses it.
     */
    private SendVoiceDialog mSendVoiceDialog = null;

    /**
     * Minimum horizontal travel in pixels between the down and up points of a fling. minVelocity 0
     * means any non-zero horizontal speed passes the check.
     */
    private int verticalMinDistance = 20;
    private int minVelocity         = 0;

    /**
     * Orientation state shared by the sensor listener, onClick, onBackPressed and
     * onConfigurationChanged. mClick marks a rotation forced by an icon or the back key.
     * mClickLand and mClickPort stay false until the device is physically turned to match, so the
     * sensor does not undo the forced rotation.
     */
    private boolean mIsLand         = false;
    private boolean mClick = false;
    private boolean mClickLand = true;
    private boolean mClickPort = true;

    /**
     * Both videos start parked at the right edge, where rightMargin 0 puts them.
     */
    private int mVideoLiveViewPos = VIDEO_VIEW_POS_RIGHT;
    private int mVideoPlaybackViewPos = VIDEO_VIEW_POS_RIGHT;


    /**
     * Tap and fling handling for the live video. It is fed from onTouch, and only onSingleTapUp
     * and onFling do any work.
     */
    private GestureDetector mLiveGestureDetector;
    private GestureDetector.OnGestureListener mVideoLiveGestureListener = new GestureDetector.OnGestureListener() {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Expansion only happens when the metadata allows a style change. In landscape the
            // height becomes the screen height. In portrait it is the width divided by the aspect
            // ratio, or the width times a non-zero height scale, e.g. 1080 * 0.5625 = 607. The
            // fullscreen branch does nothing here; shrinking comes from ChangeLiveVideoSizeEvent.
            if (mVideoLiveView.canChangeStyle()) {
                if (mVideoLiveView.getStyle().equals("small")) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mVideoLiveView.getLayoutParams();

                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        params.height = ScreenUtil.getScreenHeight(InteractiveClassActivity.this);
                    } else {
                        if (mVideoLiveView.getVideoHeightScale() == 0) {
                            params.height = (int) (ScreenUtil.getScreenWidth(InteractiveClassActivity.this) / mVideoLiveView.getVideoAspectRatio());
                        } else {
                            params.height = (int) (ScreenUtil.getScreenWidth(InteractiveClassActivity.this) * mVideoLiveView.getVideoHeightScale());
                        }
                    }
                    // Clearing rightMargin drops any left-parking or hiding offset, so the
                    // expanded view spans the whole width.
                    params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                    params.rightMargin = 0;
                    mVideoLiveView.setLayoutParams(params);
                    mVideoLiveView.setStyle("fullscreen");
                } else if (mVideoLiveView.getStyle().equals("fullscreen")) {
                }
            }

            // Controls toggle on every tap, whether or not the style changed.
            mVideoLiveView.toggleMediaControlsVisiblity();
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Flings only act on the small style. A leftward fling from the right edge slides the
            // video to the left edge, e.g. (1080 - 324) = 756 px on a 1080-wide screen; a leftward
            // fling from the left edge hides it off-screen. Rightward flings mirror this.
            if (mVideoLiveView.getStyle().equals("small")) {
                if ((e1.getX() - e2.getX()) > verticalMinDistance && Math.abs(velocityX) > minVelocity) {
                    if (mVideoLiveViewPos == VIDEO_VIEW_POS_RIGHT) {
                        mVideoLiveViewPos = VIDEO_VIEW_POS_LEFT;
                        slideSurfaceView(mVideoLiveView, 0, -(ScreenUtil.getScreenWidth(InteractiveClassActivity.this) - mVideoLiveView.getWidth()));
                    } else {
                        // True selects the live edge tabs in hideSurfaceView. The position field
                        // is left at LEFT, which layout passes combine with tab visibility to keep
                        // the view off-screen.
                        hideSurfaceView(mVideoLiveView, 0, -(mVideoLiveView.getWidth()), true);
                    }
                } else if ((e2.getX() - e1.getX()) > verticalMinDistance && Math.abs(velocityX) > minVelocity) {
                    if (mVideoLiveViewPos == VIDEO_VIEW_POS_LEFT) {
                        mVideoLiveViewPos = VIDEO_VIEW_POS_RIGHT;
                        slideSurfaceView(mVideoLiveView, 0, ScreenUtil.getScreenWidth(InteractiveClassActivity.this) - mVideoLiveView.getWidth());
                    } else {
                        hideSurfaceView(mVideoLiveView, 0, mVideoLiveView.getWidth(), true);
                    }
                }
            }
            return false;
        }
    };


    private GestureDetector mPlaybackGestureDetector;
    /**
     * Mirrors the live listener for the playback view: it uses mVideoPlaybackViewPos and passes
     * false to hideSurfaceView so the playback tabs are used.
     */
    private GestureDetector.OnGestureListener mVideoPlaybackGestureListener = new GestureDetector.OnGestureListener() {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Same expansion rule as the live view: screen height in landscape, otherwise width
            // from aspect ratio or height scale.
            if (mVideoPlaybackView.canChangeStyle()) {
                if (mVideoPlaybackView.getStyle().equals("small")) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mVideoPlaybackView.getLayoutParams();

                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        params.height = ScreenUtil.getScreenHeight(InteractiveClassActivity.this);
                    } else {
                        if (mVideoPlaybackView.getVideoHeightScale() == 0) {
                            params.height = (int) (ScreenUtil.getScreenWidth(InteractiveClassActivity.this) / mVideoPlaybackView.getVideoAspectRatio());
                        } else {
                            params.height = (int) (ScreenUtil.getScreenWidth(InteractiveClassActivity.this) * mVideoPlaybackView.getVideoHeightScale());
                        }
                    }

                    params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                    params.rightMargin = 0;
                    mVideoPlaybackView.setLayoutParams(params);
                    mVideoPlaybackView.setStyle("fullscreen");
                } else if (mVideoPlaybackView.getStyle().equals("fullscreen")) {
                }
            }

            mVideoPlaybackView.toggleMediaControlsVisiblity();
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Same fling rule as the live view: slide between edges, or hide when already at the
            // edge in the fling's direction.
            if (mVideoPlaybackView.getStyle().equals("small")) {
                if ((e1.getX() - e2.getX()) > verticalMinDistance && Math.abs(velocityX) > minVelocity) {
                    if (mVideoPlaybackViewPos == VIDEO_VIEW_POS_RIGHT) {
                        mVideoPlaybackViewPos = VIDEO_VIEW_POS_LEFT;
                        slideSurfaceView(mVideoPlaybackView, 0, -(ScreenUtil.getScreenWidth(InteractiveClassActivity.this) - mVideoPlaybackView.getWidth()));
                    } else {
                        hideSurfaceView(mVideoPlaybackView, 0, -(mVideoPlaybackView.getWidth()), false);
                    }
                } else if ((e2.getX() - e1.getX()) > verticalMinDistance && Math.abs(velocityX) > minVelocity) {
                    if (mVideoPlaybackViewPos == VIDEO_VIEW_POS_LEFT) {
                        mVideoPlaybackViewPos = VIDEO_VIEW_POS_RIGHT;
                        slideSurfaceView(mVideoPlaybackView, 0, ScreenUtil.getScreenWidth(InteractiveClassActivity.this) - mVideoPlaybackView.getWidth());
                    } else {
                        hideSurfaceView(mVideoPlaybackView, 0, mVideoPlaybackView.getWidth(), false);
                    }
                }
            }
            return false;
        }
    };



    /**
     * Runs before init: calls Vitamio.isInitialized with the application context and ignores its
     * return value.
     */
    @Override
    protected void beforeInit() {
        super.beforeInit();
		Vitamio.isInitialized(getApplicationContext());
    }

    /**
     * Reads the saved state and the classroom id, then builds both gesture detectors. No views are
     * built here; modules are created later, after the first focus gain.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void init(Bundle savedInstanceState) {


        // Reading the values here as well as in onRestoreInstanceState means createModule sees
        // them when it resends a pending image and posts RestorePositionEvent.
        if (null != savedInstanceState) {
            mTempUri = savedInstanceState.getParcelable("tempuri");
            mPrePos = savedInstanceState.getLong("pos");
        }

        CommandArgument command = (CommandArgument) getIntent().getSerializableExtra("command_argument");
        if (null != command) {
            mUUID = command.getArg("id", "");
        }
        // finish() does not return, so the detectors below are still created even when the id is
        // missing.
        if (TextUtils.isEmpty(mUUID)) {
            finish();
        }

        // Long press is enabled, although both listeners leave onLongPress empty.
        mLiveGestureDetector = new GestureDetector(this, mVideoLiveGestureListener);
        mLiveGestureDetector.setIsLongpressEnabled(true);

        mPlaybackGestureDetector = new GestureDetector(this, mVideoPlaybackGestureListener);
        mPlaybackGestureDetector.setIsLongpressEnabled(true);
    }

    /**
     * Rebuilds the module layout for the new orientation and records it in mIsLand, which the
     * sensor listener and the icon handlers read to decide whether a rotation is still needed.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //region Hide Soft Keyboard
        View view = getCurrentFocus();
        if (null != view) {
            SoftInputMethodUtil.HideSoftInput(view.getWindowToken());
        }
        //endregion

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            setLandscapeLayout();
            mIsLand = true;
        }
        else{
            setPortrait();
            mIsLand = false;
        }
    }

    /**
     * Landscape layout: hides the chat, detail, ad, audio playback and title modules, stretches
     * both slide views to the screen, pins the videos and their tabs to the parent bottom, tells
     * the interactive and redpack modules, swaps the back and rotate icons and goes full screen.
     */
    private void setLandscapeLayout() {
        // Only View-based module types are listed, so the cast to View is valid for every module
        // that reaches it. Non-view modules such as the platform module are skipped.
        for (Module module: mModuleList) {
            if  (module instanceof ChatListView ||
                    module instanceof ChatView ||
                    module instanceof DetailView ||
                    module instanceof LegacyChatView ||
                    module instanceof AdvView ||
                    module instanceof AudioPlayBackView ||
                    module instanceof TitleBarView) {
                View view = (View) module;
                view.setVisibility(View.GONE);
            }
        }

        // The slide fills the screen. Its BELOW rule is cleared and ALIGN_PARENT_TOP added only
        // when it was stacked below something; setPortrait reverses this using
        // mLegacySlideBelowID.
        if (null != mLegacySlideView) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLegacySlideView.getLayoutParams();
            layoutParams.height = ScreenUtil.getScreenHeight(this);
            layoutParams.width = ScreenUtil.getScreenWidth(this);
            if (0 != mLegacySlideBelowID) {
                layoutParams.addRule(RelativeLayout.BELOW, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            }
            mLegacySlideView.setLayoutParams(layoutParams);

            // When either video cannot change style, the slide is raised over it and swallows
            // every touch through a listener that returns true. Only the back icon, raised after
            // it, stays tappable. setPortrait removes the listener.
            if ((null != mVideoLiveView && !mVideoLiveView.canChange()) || (null != mVideoPlaybackView && !mVideoPlaybackView.canChange())) {
                mLegacySlideView.bringToFront();
                mLegacySlideView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        return true;
                    }
                });

                if (null != mBackIcon) {
                    mBackIcon.bringToFront();
                }
            }
        }

        // Same full-screen treatment and touch blocking as the legacy slide, using mSlideBelowID
        // to decide whether the BELOW rule is replaced.
        if (null != mSlideView) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mSlideView.getLayoutParams();
            layoutParams.height = ScreenUtil.getScreenHeight(this);
            layoutParams.width = ScreenUtil.getScreenWidth(this);
            if (0 != mSlideBelowID) {
                layoutParams.addRule(RelativeLayout.BELOW, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            }
            mSlideView.setLayoutParams(layoutParams);

            if ((null != mVideoLiveView && !mVideoLiveView.canChange()) || (null != mVideoPlaybackView && !mVideoPlaybackView.canChange())) {
                mSlideView.bringToFront();
                mSlideView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        return true;
                    }
                });

                if (null != mBackIcon) {
                    mBackIcon.bringToFront();
                }
            }
        }

        // The video is pinned to the parent bottom, and its top, below and align-bottom rules are
        // cleared so the portrait anchors do not compete with the new one.
        if (null != mVideoLiveView) {
            int screenWidth     = ScreenUtil.getScreenWidth(this);
            RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) mVideoLiveView.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            layoutParams.addRule(RelativeLayout.BELOW, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, 0);

            // Small style keeps 30% of the new screen width, e.g. 1920 gives 576 wide and, at
            // aspect 16/9, 324 tall. Fullscreen fills the whole screen.
            if (mVideoLiveView.getStyle().equals("small")) {
                layoutParams.width = (int)(screenWidth * 0.3);
                if (mVideoLiveView.getVideoHeightScale() == 0) {
                    layoutParams.height = (int) (layoutParams.width / mVideoLiveView.getVideoAspectRatio());
                } else {
                    layoutParams.height = (int) (layoutParams.width * mVideoLiveView.getVideoHeightScale());
                }

            } else if (mVideoLiveView.getStyle().equals("fullscreen")) {
                layoutParams.width  = screenWidth;
                layoutParams.height = ScreenUtil.getScreenHeight(this);
            }

            // A margin of 0 means the video is parked at the right edge and visible, so it is left
            // alone. Otherwise it is recomputed for the new width: a visible tab gives a margin
            // that keeps the video fully off-screen (-width or screenWidth), and a left-parked
            // visible video gets screenWidth - width.
            if (0 != layoutParams.rightMargin) {
                if (mVideoLiveViewPos == VIDEO_VIEW_POS_LEFT) {
                    if (mLeftLiveIcon.getVisibility() == View.VISIBLE) {
                        layoutParams.rightMargin = 0 - layoutParams.width;
                    } else {
                        layoutParams.rightMargin = screenWidth - layoutParams.width;
                    }
                } else {
                    if (mRightLiveIcon.getVisibility() == View.VISIBLE) {
                        layoutParams.rightMargin = screenWidth;
                    } else {
                        layoutParams.rightMargin = 0;
                    }
                }
            }

            mVideoLiveView.setLayoutParams(layoutParams);

            // Tabs move to the parent bottom with the video's height and a width of 20% of that
            // height, e.g. 324 tall gives 64 wide.
            RelativeLayout.LayoutParams iconLayoutParams = (RelativeLayout.LayoutParams) mLeftLiveIcon.getLayoutParams();
            iconLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
            iconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            iconLayoutParams.height = layoutParams.height;
            iconLayoutParams.width = (int) (iconLayoutParams.height * 0.2);
            mLeftLiveIcon.setLayoutParams(iconLayoutParams);

            iconLayoutParams = (RelativeLayout.LayoutParams) mRightLiveIcon.getLayoutParams();
            iconLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
            iconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            iconLayoutParams.height = layoutParams.height;
            iconLayoutParams.width = (int) (iconLayoutParams.height * 0.2);
            mRightLiveIcon.setLayoutParams(iconLayoutParams);
        }

        // Same landscape sizing and parking as the live video, applied to the playback view and
        // its tabs.
        if (null != mVideoPlaybackView) {
            int screenWidth     = ScreenUtil.getScreenWidth(this);
            RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) mVideoPlaybackView.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            layoutParams.addRule(RelativeLayout.BELOW, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, 0);

            if (mVideoPlaybackView.getStyle().equals("small")) {
                layoutParams.width = (int)(screenWidth * 0.3);
                if (mVideoPlaybackView.getVideoHeightScale() == 0) {
                    layoutParams.height = (int) (layoutParams.width / mVideoPlaybackView.getVideoAspectRatio());
                } else {
                    layoutParams.height = (int) (layoutParams.width * mVideoPlaybackView.getVideoHeightScale());
                }

            } else if (mVideoPlaybackView.getStyle().equals("fullscreen")) {
                layoutParams.width = screenWidth;
                layoutParams.height = ScreenUtil.getScreenHeight(this);
            }

            if (0 != layoutParams.rightMargin) {
                if (mVideoPlaybackViewPos == VIDEO_VIEW_POS_LEFT) {
                    if (mLeftPlaybackIcon.getVisibility() == View.VISIBLE) {
                        layoutParams.rightMargin = 0 - layoutParams.width;
                    } else {
                        layoutParams.rightMargin = screenWidth - layoutParams.width;
                    }
                } else {
                    if (mRightPlaybackIcon.getVisibility() == View.VISIBLE) {
                        layoutParams.rightMargin = screenWidth;
                    } else {
                        layoutParams.rightMargin = 0;
                    }
                }
            }
            mVideoPlaybackView.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams iconLayoutParams = (RelativeLayout.LayoutParams) mLeftPlaybackIcon.getLayoutParams();
            iconLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
            iconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            iconLayoutParams.height = layoutParams.height;
            iconLayoutParams.width = (int) (iconLayoutParams.height * 0.2);
            mLeftPlaybackIcon.setLayoutParams(iconLayoutParams);

            iconLayoutParams = (RelativeLayout.LayoutParams) mRightPlaybackIcon.getLayoutParams();
            iconLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
            iconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            iconLayoutParams.height = layoutParams.height;
            iconLayoutParams.width = (int) (iconLayoutParams.height * 0.2);
            mRightPlaybackIcon.setLayoutParams(iconLayoutParams);
        }

        // Non-view modules get the orientation change directly, since they are not in the view
        // hierarchy.
        if (null != mInteractiveModule) {
            mInteractiveModule.onScreenLandspace();
        }
        if (null != mRedpackModule) {
            mRedpackModule.onScreenLandspace();
        }


        // disable root view touch handling
        mRootView.setOnTouchListener(null);

        // The back icon returns to portrait in landscape; the rotate icon is only offered in
        // portrait.
        if (null != mBackIcon) {
            mBackIcon.setVisibility(View.VISIBLE);
        }
        if (null != mRotateIcon) {
            mRotateIcon.setVisibility(View.GONE);
        }

        fullScreen();

    }

    /**
     * Portrait layout: restores the modules hidden in landscape, the slides' recorded heights and
     * anchors, the videos' original anchors and portrait sizes, the tab alignment, root touch
     * handling and the icons, then leaves full screen.
     */
    private void setPortrait() {

        for (Module module: mModuleList) {
            if  (module instanceof ChatListView ||
                    module instanceof ChatView ||
                    module instanceof DetailView ||
                    module instanceof LegacyChatView ||
                    module instanceof AdvView ||
                    module instanceof AudioPlayBackView ||
                    module instanceof TitleBarView) {
                View view = (View) module;
                view.setVisibility(View.VISIBLE);
            }
        }

        // The slide returns to its recorded portrait height, and the touch-swallowing listener set
        // in landscape is removed.
        if (null != mLegacySlideView) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLegacySlideView.getLayoutParams();
            layoutParams.height = mLegacySlideViewHeight;
            layoutParams.width = ScreenUtil.getScreenWidth(this);
            if (0 != mLegacySlideBelowID) {
                layoutParams.addRule(RelativeLayout.BELOW, mLegacySlideBelowID);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            }
            mLegacySlideView.setLayoutParams(layoutParams);
            mLegacySlideView.setOnTouchListener(null);
        }

        if (null != mSlideView) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mSlideView.getLayoutParams();
            layoutParams.height = mSlideViewHeight;
            layoutParams.width = ScreenUtil.getScreenWidth(this);
            if (0 != mSlideBelowID) {
                layoutParams.addRule(RelativeLayout.BELOW, mSlideBelowID);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            }
            mSlideView.setLayoutParams(layoutParams);
            mSlideView.setOnTouchListener(null);
        }

        if (null != mVideoLiveView) {
            int screenWidth     = ScreenUtil.getScreenWidth(this);
            RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) mVideoLiveView.getLayoutParams();
            // The anchor is restored in order of preference: BELOW the recorded view, ALIGN_BOTTOM
            // to the recorded view, then the parent top. Landscape cleared both BELOW and
            // ALIGN_BOTTOM, so only the chosen rule is active.
            if (0 != mVideoLiveBelowID) {
                layoutParams.addRule(RelativeLayout.BELOW, mVideoLiveBelowID);

            } else if (0 != mVideoLiveBottomID) {
                layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, mVideoLiveBottomID);

            } else {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            }
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);

            // Portrait fullscreen uses the screen width, with its height from the aspect ratio or
            // height scale rather than the screen height, e.g. 1080 * 0.5625 = 607.
            if (mVideoLiveView.getStyle().equals("small")) {
                layoutParams.width = (int)(screenWidth * 0.3);
                if (mVideoLiveView.getVideoHeightScale() == 0) {
                    layoutParams.height = (int) (layoutParams.width / mVideoLiveView.getVideoAspectRatio());
                } else {
                    layoutParams.height = (int) (layoutParams.width * mVideoLiveView.getVideoHeightScale());
                }
            } else if (mVideoLiveView.getStyle().equals("fullscreen")) {
                layoutParams.width = screenWidth;

                if (mVideoLiveView.getVideoHeightScale() == 0) {
                    layoutParams.height = (int) (layoutParams.width / mVideoLiveView.getVideoAspectRatio());
                }
                else {
                    layoutParams.height = (int) (layoutParams.width * mVideoLiveView.getVideoHeightScale());
                }
            }

            // Same parking rule as in landscape, recomputed for the portrait screen width.
            if (0 != layoutParams.rightMargin) {
                if (mVideoLiveViewPos == VIDEO_VIEW_POS_LEFT) {
                    if (mLeftLiveIcon.getVisibility() == View.VISIBLE) {
                        layoutParams.rightMargin = 0 - layoutParams.width;
                    } else {
                        layoutParams.rightMargin = screenWidth - layoutParams.width;
                    }
                } else {
                    if (mRightLiveIcon.getVisibility() == View.VISIBLE) {
                        layoutParams.rightMargin = screenWidth;
                    } else {
                        layoutParams.rightMargin = 0;
                    }
                }
            }
            mVideoLiveView.setLayoutParams(layoutParams);

            // Tabs are aligned to the bottom of the video again instead of the parent bottom, and
            // keep the 20% width-to-height ratio.
            RelativeLayout.LayoutParams iconLayoutParams = (RelativeLayout.LayoutParams) mLeftLiveIcon.getLayoutParams();
            iconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            iconLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, mVideoLiveViewId);
            iconLayoutParams.height = layoutParams.height;
            iconLayoutParams.width = (int) (iconLayoutParams.height * 0.2);
            mLeftLiveIcon.setLayoutParams(iconLayoutParams);

            iconLayoutParams = (RelativeLayout.LayoutParams) mRightLiveIcon.getLayoutParams();
            iconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            iconLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, mVideoLiveViewId);
            iconLayoutParams.height = layoutParams.height;
            iconLayoutParams.width = (int) (iconLayoutParams.height * 0.2);
            mRightLiveIcon.setLayoutParams(iconLayoutParams);
        }

        // Playback counterpart of the live video portrait restore, using the playback anchor ids,
        // position and tabs.
        if (null != mVideoPlaybackView) {
            int screenWidth     = ScreenUtil.getScreenWidth(this);
            RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) mVideoPlaybackView.getLayoutParams();
            if (0 != mVideoPlaybackBelowID) {
                layoutParams.addRule(RelativeLayout.BELOW, mVideoPlaybackBelowID);

            } else if (0 != mVideoPlaybackBottomID) {
                layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, mVideoPlaybackBottomID);

            } else {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            }
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);

            if (mVideoPlaybackView.getStyle().equals("small")) {
                layoutParams.width = (int)(screenWidth * 0.3);
                if (mVideoPlaybackView.getVideoHeightScale() == 0) {
                    layoutParams.height = (int) (layoutParams.width / mVideoPlaybackView.getVideoAspectRatio());
                } else {
                    layoutParams.height = (int) (layoutParams.width * mVideoPlaybackView.getVideoHeightScale());
                }

            } else if (mVideoPlaybackView.getStyle().equals("fullscreen")) {
                layoutParams.width  = screenWidth;

                if (mVideoPlaybackView.getVideoHeightScale() == 0) {
                    layoutParams.height = (int) (layoutParams.width / mVideoPlaybackView.getVideoAspectRatio());
                }
                else {
                    layoutParams.height = (int) (layoutParams.width * mVideoPlaybackView.getVideoHeightScale());
                }
            }

            if (0 != layoutParams.rightMargin) {
                if (mVideoPlaybackViewPos == VIDEO_VIEW_POS_LEFT) {
                    if (mLeftPlaybackIcon.getVisibility() == View.VISIBLE) {
                        layoutParams.rightMargin = 0 - layoutParams.width;
                    } else {
                        layoutParams.rightMargin = screenWidth - layoutParams.width;
                    }
                } else {
                    if (mRightPlaybackIcon.getVisibility() == View.VISIBLE) {
                        layoutParams.rightMargin = screenWidth;
                    } else {
                        layoutParams.rightMargin = 0;
                    }
                }
            }
            mVideoPlaybackView.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams iconLayoutParams = (RelativeLayout.LayoutParams) mLeftPlaybackIcon.getLayoutParams();
            iconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            iconLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, mVideoPlaybackViewId);
            iconLayoutParams.height = layoutParams.height;
            iconLayoutParams.width = (int) (iconLayoutParams.height * 0.2);
            mLeftPlaybackIcon.setLayoutParams(iconLayoutParams);

            iconLayoutParams = (RelativeLayout.LayoutParams) mRightPlaybackIcon.getLayoutParams();
            iconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            iconLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, mVideoPlaybackViewId);
            iconLayoutParams.height = layoutParams.height;
            iconLayoutParams.width = (int) (iconLayoutParams.height * 0.2);
            mRightPlaybackIcon.setLayoutParams(iconLayoutParams);
        }

        if (null != mInteractiveModule) {
            mInteractiveModule.onScreenPortrait();
        }
        if (null != mRedpackModule) {
            mRedpackModule.onScreenPortrait();
        }

        // enable root view touch handling
        mRootView.setOnTouchListener(this);

        if (null != mBackIcon) {
            mBackIcon.setVisibility(View.GONE);
        }
        if (null != mRotateIcon) {
            mRotateIcon.setVisibility(View.VISIBLE);
        }

        // Clears the full-screen window flag set by setLandscapeLayout.
        quitFullScreen();
    }

    // 获取学堂模块
    private void getMetadata() {

        // Fetches the module list for mUUID. A non-zero resultCode shows the server message and
        // finishes the activity. Null or empty data shows a failure toast and finishes. A network
        // error only shows a toast and leaves the screen empty.
        AppService.getInstance().getInteractiveMetadataAsync(mUUID, new AsyncCallbackWrapper<ApiDataResult<List<Metadata>>>() {
            @Override
            public void onComplete(ApiDataResult<List<Metadata>> result) {
                super.onComplete(result);
                if (result.resultCode != 0) {
                    Toast.makeText(InteractiveClassActivity.this, result.resultMsg, Toast.LENGTH_SHORT).show();
					finish();
					return;
				}
                if (null == result.data || result.data.size() == 0) {
                    Toast.makeText(InteractiveClassActivity.this, "获取学堂信息失败", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                mMetadatas			= result.data;
                // Fresh lists are needed because createModule indexes mModuleHeights from 0 and
                // onDestroy walks mModuleList.
                mModuleList			= new ArrayList<Module>();
                mModuleHeights		= new ArrayList<Integer>();
                createModule();
            }
            @Override
            public void onError(IAsyncCallback.ErrorInfo error) {
                Toast.makeText(InteractiveClassActivity.this, "获取学堂信息失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * The content height is measured on every focus gain, and metadata is fetched only on the
     * first. This order matters: the height is known before genModuleHeight uses it to size the
     * auto-height module.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus){
            mParentHeight = this.getAreaHeight(this);

            if (!mInited){
                getMetadata();
                mInited = true;
            }
        }
    }

    /**
     * Returns the height of the content view's drawing rect, which excludes the status bar and
     * other window decorations outside the content frame.
     */
    private int getAreaHeight(Activity activity) {

        Rect rect = new Rect();
        activity.getWindow().findViewById(Window.ID_ANDROID_CONTENT).getDrawingRect(rect);
        return rect.height();
    }

    /**
     * Builds one module per metadata entry, in order. Visual modules consume the next height slot
     * and are stacked in mRootView; non-visual modules are only kept in mModuleList. Overlay
     * icons, touch handling, the keyboard watcher, the start event and any saved state are wired
     * up at the end.
     */
    @SuppressWarnings("deprecation")
    private void createModule() {
        // 生成模块高度列表
        genModuleHeight();

        // Example: entries [type 1, title 262144, slide 32, chat list 128] give heights [title,
        // slide, leftover]. The title aligns to the parent top and takes id VIEW_ID_BEGIN; the
        // slide goes BELOW it and records that id in mSlideBelowID; the chat list goes BELOW the
        // slide.
        int heightIndex = 0;
        for (Metadata metadata : mMetadatas) {

            // 学堂版本
            if (1L == metadata.type) {
                // A version newer than CREATOR_VERSION aborts the whole build; modules created
                // from earlier entries in the list stay in mModuleList.
                if (metadata.version > CREATOR_VERSION) {
                    Toast.makeText(this, getString(R.string.interactive_class_low_version), Toast.LENGTH_LONG).show();
					finish();
					return;
				}
                mTitle = metadata.title;
                mShare_enable = metadata.share_enable;
                mShare_title = metadata.share_title;
                mShare_content = metadata.share_content;
                mShare_image = metadata.share_image;
                mShare_url = metadata.share_url;
                mShare_ciclr_type = metadata.share_circle_type;
                mRotateButtonY = metadata.rotateButtonY;
                mFixedTitle = metadata.fixedTitle;
                mOnExitUrl = metadata.onExit;
                // onResume runs before the metadata arrives, while mRotateButtonY still holds its
                // default 0, so the sensor listener may already be enabled. It is disabled here
                // before portrait is locked.
                if (-1 == mRotateButtonY) {
                    if (null != mOrientationListener) {
                        mOrientationListener.disable();
                    }
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }

            // 监听窗口
            else if (2L == metadata.type) {
                // Each visual branch bumps heightIndex first and then reads entry heightIndex-1,
                // i.e. its own slot.
                ++heightIndex;
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT
                        , mModuleHeights.get(heightIndex - 1));
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                // The first stacked view aligns to the parent top; every later one is placed BELOW
                // the view stacked just before it.
                if (0 == mCurrentViewId) {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                }
                else {
                    layoutParams.addRule(RelativeLayout.BELOW, mCurrentViewId);
                }
                MonitorView view = new MonitorView(this);
                view.setLayoutParams(layoutParams);
                view.setBackgroundColor(getResources().getColor(R.color.black));
                view.setTextColor(getResources().getColor(R.color.green1));
                view.setTextSize(14);
                view.setGravity(Gravity.CENTER);
                view.setMovementMethod(ScrollingMovementMethod.getInstance());
                view.initModule(this, metadata);
                mCurrentViewId = genViewId();
                view.setId(mCurrentViewId);
                mRootView.addView(view);

                mModuleList.add(view);
            }

            // 平台模块
            else if (4L == metadata.type) {

                // Non-visual module: it gets no height slot, is not added to mRootView and does
                // not move mCurrentViewId.
                PlatformModule view = new PlatformModule();
                view.initModule(this, metadata);
                mModuleList.add(view);
            }

            // 回放
            else if (8L == metadata.type) {
                ReplayModule view = new ReplayModule();
                view.initModule(this, metadata);
                mModuleList.add(view);
            }

            // 系统消息
            else if (16L == metadata.type) {

                SysMsgModule view = new SysMsgModule();
                view.initModule(this, metadata);
                mModuleList.add(view);
            }

            // 图片幻灯 Slide
            else if (32L == metadata.type) {
                ++heightIndex;
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT
                        , mModuleHeights.get(heightIndex - 1));
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                if (0 == mCurrentViewId) {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                } else {
                    layoutParams.addRule(RelativeLayout.BELOW, mCurrentViewId);
                    // The anchor is recorded only when the slide is not first, so rotation can
                    // swap the BELOW rule for top alignment and back again.
                    mSlideBelowID = mCurrentViewId;
                }
                SlideView view = new SlideView(this);
                view.setLayoutParams(layoutParams);
                view.setScaleType(ImageView.ScaleType.FIT_XY);
                view.initModule(this, metadata);
                mCurrentViewId = genViewId();
                view.setId(mCurrentViewId);
                mRootView.addView(view);
                mModuleList.add(view);
                mSlideView = view;
            }

            // 幻灯 LegacySlide
            else if (64L == metadata.type) {
                ++heightIndex;
                // Unlike the other stacked views, the legacy slide gets an explicit screen width
                // and is centered horizontally; the view is also told its height directly.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ScreenUtil.getScreenWidth(this)
                                                                            , mModuleHeights.get(heightIndex - 1));
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                if (0 == mCurrentViewId) {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                } else {
                    layoutParams.addRule(RelativeLayout.BELOW, mCurrentViewId);
                    mLegacySlideBelowID = mCurrentViewId;
                }
                LegacySlideView view = new LegacySlideView(this);
                view.setLayoutParams(layoutParams);
                view.initModule(this, metadata);
                view.setViewHeight(mModuleHeights.get(heightIndex - 1));
                mCurrentViewId = genViewId();
                view.setId(mCurrentViewId);
                mRootView.addView(view);
                mModuleList.add(view);
                mLegacySlideView = view;
            }

            // 聊天记录 ChatListView
            else if (128L == metadata.type) {
                ++heightIndex;
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT
                        , mModuleHeights.get(heightIndex-1));
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                if (0 == mCurrentViewId) {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                }
                else {
                    layoutParams.addRule(RelativeLayout.BELOW, mCurrentViewId);
                }
                // Chat list: a transparent selector, no divider and 10dp vertical padding, with a
                // touch listener that coordinates with the scroll view and the video controllers.
                ChatListView view = new ChatListView(this);
                view.setLayoutParams(layoutParams);

                // To disable the default select-colour
                view.setCacheColorHint(0);

                // To disable the normal divider
                view.setSelector(R.color.transparent);
                view.setDivider(null);
                view.setScrollContainer(true);
                view.setPadding(0, UnitUtil.dip2px(10), 0, UnitUtil.dip2px(10));
                view.setBackgroundColor(getResources().getColor(R.color.main_bg_color));
                view.initModule(this, metadata);
                mCurrentViewId = genViewId();
                view.setId(mCurrentViewId);
                mRootView.addView(view);
                mModuleList.add(view);
                view.setTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {

                        ///hide emotion
                        EventBus.getDefault().post(new HideAttachEvent());
                        // While a finger is down the outer scroll view is told not to intercept,
                        // so the list scrolls by itself; ACTION_UP hands scrolling back. Returning
                        // false lets the list handle the event normally.
                        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                            mScrollView.requestDisallowInterceptTouchEvent(false);
                        } else {
                            mScrollView.requestDisallowInterceptTouchEvent(true);
                        }
                        if (null != mVideoPlaybackView) {
                            mVideoPlaybackView.hideContorller();
                        }
                        if (null != mVideoLiveView) {
                            mVideoLiveView.hideContorller();
                        }
                        return false;
                    }

                });
                mChatListView = view;
            }

            // 聊天控件 ChatView
            else if (256L == metadata.type) {
                // 增加聊天框
                ++heightIndex;
                // The chat view wraps its content height even though it consumes a height slot;
                // its slot only feeds mChatViewY and the leftover sum in genModuleHeight.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT
                                                                            , RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                if (0 == mCurrentViewId) {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                }
                else {
                    layoutParams.addRule(RelativeLayout.BELOW, mCurrentViewId);
                }
                ChatView view = new ChatView(this);
                view.setLayoutParams(layoutParams);
                view.initModule(this, metadata);
                view.setSendVoiceListenter(this);
                mCurrentViewId = genViewId();
                view.setId(mCurrentViewId);
                mRootView.addView(view);
                mModuleList.add(view);
                mChatView = view;
                // With adjust-pan, the window pans instead of resizing when the keyboard opens;
                // onSIMShow then repositions the chat view by hand.
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                        | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

                mChatView.setScrollView(mScrollView);
            }

            // 详情 DetailView
            else if (512L == metadata.type) {
                ++heightIndex;
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT
                        , mModuleHeights.get(heightIndex - 1));
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                if (0 == mCurrentViewId) {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                }
                else {
                    layoutParams.addRule(RelativeLayout.BELOW, mCurrentViewId);
                }
                DetailView view = new DetailView(this);
                view.setLayoutParams(layoutParams);
                view.initModule(this, metadata);
                mCurrentViewId = genViewId();
                view.setId(mCurrentViewId);
                mRootView.addView(view);
                mModuleList.add(view);
            }

            // 聊天 LegacyChatView
            else if (1024L == metadata.type) {
                ++heightIndex;
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT
                        , mModuleHeights.get(heightIndex-1));
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                if (0 == mCurrentViewId) {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                }
                else {
                    layoutParams.addRule(RelativeLayout.BELOW, mCurrentViewId);
                }
                LegacyChatView view = new LegacyChatView(this);
                view.setLayoutParams(layoutParams);
                view.initModule(this, metadata);
                mCurrentViewId = genViewId();
                view.setId(mCurrentViewId);
                mRootView.addView(view);
                mModuleList.add(view);
                mLegacyChatView = view;
                // The legacy chat asks for adjust-resize instead. When both chat types are
                // present, whichever comes later in the metadata sets the final soft input mode.
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

                view.setTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {

                        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                            mScrollView.requestDisallowInterceptTouchEvent(false);
                        } else {
                            mScrollView.requestDisallowInterceptTouchEvent(true);
                        }
                        if (null != mVideoPlaybackView) {
                            mVideoPlaybackView.hideContorller();
                        }

                        if (null != mVideoLiveView) {
                            mVideoLiveView.hideContorller();
                        }
                        return false;
                    }

                });
            }

            // 广告图片模块
            else if (2048L == metadata.type) {
                ++heightIndex;
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT
                        , mModuleHeights.get(heightIndex - 1));
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                if (0 == mCurrentViewId) {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                } else {
                    layoutParams.addRule(RelativeLayout.BELOW, mCurrentViewId);
                }
                AdvView view1 = new AdvView(this);
                view1.setLayoutParams(layoutParams);
                view1.setScaleType(ImageView.ScaleType.FIT_XY);
                view1.initModule(this, metadata);
                mCurrentViewId = genViewId();
                view1.setId(mCurrentViewId);
                mRootView.addView(view1);
                mModuleList.add(view1);
            }

            // 直播视频模块
            else if (4096L == metadata.type) {
                // Width follows the style: 30% of the screen for small, the full screen for
                // fullscreen, and 0 for any other style.
                mHasLiveModule = true;

                int viewWidth = 0;
                if (metadata.style.equals("small")) {
                    viewWidth = (int)(ScreenUtil.getScreenWidth(this) * 0.3);
                } else if (metadata.style.equals("fullscreen")) {
                    viewWidth = ScreenUtil.getScreenWidth(this);
                }
                // The slot is read before heightIndex is bumped. A zero height is derived from the
                // width and videoHeightScale, e.g. small on 1080: 324 * 0.75 = 243.
                if (mModuleHeights.get(heightIndex) == 0) {
                    mModuleHeights.set(heightIndex, (int) (viewWidth * metadata.videoHeightScale));
                }
                ++heightIndex;


                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(viewWidth
                        , mModuleHeights.get(heightIndex-1));
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                if (0 == mCurrentViewId) {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                }
                else {
                    // A style-changeable video overlays the previous view by aligning its bottom
                    // edge with it and is recorded in mVideoLiveBottomID; a fixed one joins the
                    // normal flow BELOW it.
                    if (metadata.canChangeStyle) {
                        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, mCurrentViewId);
                        mVideoLiveBottomID = mCurrentViewId;

                    } else {
                        layoutParams.addRule(RelativeLayout.BELOW, mCurrentViewId);
                        mVideoLiveBelowID = mCurrentViewId;
                    }
                }

                VideoLiveViewWrapper view = new VideoLiveViewWrapper(this);
                view.setLayoutParams(layoutParams);
                view.initModule(this, metadata);
                // The activity's onTouch feeds the gesture detector. Being long-clickable lets
                // View's default touch handling claim the down event after onTouch returns false,
                // so the rest of the gesture keeps arriving.
                view.setOnTouchListener(this);
                view.setLongClickable(true);

                // The video takes its fixed id, not a generated one, and becomes the anchor for
                // the next stacked module.
                view.setId(mVideoLiveViewId);
                mCurrentViewId = mVideoLiveViewId;

                mLiveVideoController = new VideoLiveController(this);
                view.setMediaController(mLiveVideoController);
                mLiveVideoController.setAnchorView(view);


                mRootView.addView(view);

                mModuleList.add(view);
                mVideoLiveView = view;

                // Both tabs start GONE and stay aligned to the video's bottom edge, one at each
                // side of the parent; hideSurfaceView sizes and reveals them.
                RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT
                        , RelativeLayout.LayoutParams.WRAP_CONTENT);
                iconLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, mVideoLiveViewId);
                iconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                mLeftLiveIcon = new IconTextView(this);
                mLeftLiveIcon.setLayoutParams(iconLayoutParams);
                mLeftLiveIcon.setBackgroundResource(R.drawable.video_hide_left);
                mLeftLiveIcon.setGravity(Gravity.CENTER);
                mLeftLiveIcon.setText(getString(R.string.icon_arrowBright));
                mLeftLiveIcon.setTextColor(getResources().getColor(R.color.white1));
                mLeftLiveIcon.setTextSize(22);
                mLeftLiveIcon.setVisibility(View.GONE);
                mLeftLiveIcon.setId(LEFT_LIVE_ICON_ID);

                iconLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT
                        , RelativeLayout.LayoutParams.WRAP_CONTENT);
                iconLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, mVideoLiveViewId);
                iconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                mRightLiveIcon = new IconTextView(this);
                mRightLiveIcon.setLayoutParams(iconLayoutParams);
                mRightLiveIcon.setBackgroundResource(R.drawable.video_hide_right);
                mRightLiveIcon.setGravity(Gravity.CENTER);
                mRightLiveIcon.setText(getString(R.string.icon_arrowBleft));
                mRightLiveIcon.setTextColor(getResources().getColor(R.color.white1));
                mRightLiveIcon.setTextSize(22);
                mRightLiveIcon.setVisibility(View.GONE);
                mRightLiveIcon.setId(RIGHT_LIVE_ICON_ID);

                mRootView.addView(mLeftLiveIcon);
                mRootView.addView(mRightLiveIcon);

                mLeftLiveIcon.setOnClickListener(this);
                mRightLiveIcon.setOnClickListener(this);

            }

            // 视频回放模块
            else if (8192L == metadata.type) {

                // Playback counterpart of the live video branch: same width rule, zero-height
                // derivation, anchoring, touch wiring, controller and tabs.
                int viewWidth = 0;
                if (metadata.style.equals("small")) {
                    viewWidth = (int)(ScreenUtil.getScreenWidth(this) * 0.3);
                }
                else if (metadata.style.equals("fullscreen")) {
                    viewWidth = ScreenUtil.getScreenWidth(this);
                }
                if (mModuleHeights.get(heightIndex) == 0) {
                    mModuleHeights.set(heightIndex, (int) (viewWidth * metadata.videoHeightScale));
                }
                ++heightIndex;


                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(viewWidth
                        , mModuleHeights.get(heightIndex-1));
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                if (0 == mCurrentViewId) {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                }
                else {
                    if (metadata.canChangeStyle) {
                        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, mCurrentViewId);
                        mVideoPlaybackBottomID = mCurrentViewId;
                    }
                    else {
                        layoutParams.addRule(RelativeLayout.BELOW, mCurrentViewId);
                        mVideoPlaybackBelowID = mCurrentViewId;
                    }
                }
                VideoPlayBackViewWrapper view = new VideoPlayBackViewWrapper(this);
                view.setLayoutParams(layoutParams);
                view.initModule(this, metadata);
                view.setOnTouchListener(this);
                view.setLongClickable(true);

                view.setId(mVideoPlaybackViewId);
                mCurrentViewId = mVideoPlaybackViewId;

                mPlaybackVideoController = new VideoPlayBackController(this);
                view.setMediaController(mPlaybackVideoController);
                mPlaybackVideoController.setAnchorView(view);

                mRootView.addView(view);

                mModuleList.add(view);
                mVideoPlaybackView = view;
                mVideoPlaybackView.setBackgroundColor(getResources().getColor(R.color.transparent));

                RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT
                        , RelativeLayout.LayoutParams.WRAP_CONTENT);
                iconLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, mVideoPlaybackViewId);
                iconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                mLeftPlaybackIcon = new IconTextView(this);
                mLeftPlaybackIcon.setLayoutParams(iconLayoutParams);
                mLeftPlaybackIcon.setBackgroundResource(R.drawable.video_hide_left);
                mLeftPlaybackIcon.setGravity(Gravity.CENTER);
                mLeftPlaybackIcon.setText(getString(R.string.icon_arrowBleft));
                mLeftPlaybackIcon.setTextColor(getResources().getColor(R.color.white1));
                mLeftPlaybackIcon.setTextSize(22);
                mLeftPlaybackIcon.setVisibility(View.GONE);
                mLeftPlaybackIcon.setId(LEFT_PLAYBACK_ICON_ID);

                iconLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT
                        , RelativeLayout.LayoutParams.WRAP_CONTENT);
                iconLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, mVideoPlaybackViewId);
                iconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                mRightPlaybackIcon = new IconTextView(this);
                mRightPlaybackIcon.setLayoutParams(iconLayoutParams);
                mRightPlaybackIcon.setBackgroundResource(R.drawable.video_hide_right);
                mRightPlaybackIcon.setGravity(Gravity.CENTER);
                mRightPlaybackIcon.setText(getString(R.string.icon_arrowBright));
                mRightPlaybackIcon.setTextColor(getResources().getColor(R.color.white1));
                mRightPlaybackIcon.setTextSize(22);
                mRightPlaybackIcon.setVisibility(View.GONE);
                mRightPlaybackIcon.setId(RIGHT_PLAYBACK_ICON_ID);

                mRootView.addView(mLeftPlaybackIcon);
                mRootView.addView(mRightPlaybackIcon);

                mLeftPlaybackIcon.setOnClickListener(this);
                mRightPlaybackIcon.setOnClickListener(this);

            }

            // 直播音频模块
            else if (16384L == metadata.type) {

                // Live audio occupies a 1-pixel-high view with no position rule or id. It consumes
                // a height slot but does not move mCurrentViewId, so the next module stacks below
                // the previous view.
                mHasLiveModule = true;
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT
                        , 1);
                ++heightIndex;


                AudioLiveView view = new AudioLiveView(this);
                view.setLayoutParams(layoutParams);
                view.initModule(this, metadata);
                mRootView.addView(view);

                mModuleList.add(view);
            }

            // 点播音频模块
            else if (32768L == metadata.type) {
                ++heightIndex;
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT
                        , mModuleHeights.get(heightIndex - 1));
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                if (0 == mCurrentViewId) {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                } else {
                    layoutParams.addRule(RelativeLayout.BELOW, mCurrentViewId);
                }
                AudioPlayBackView view = new AudioPlayBackView(this);
                view.setLayoutParams(layoutParams);
                view.initModule(this, metadata);
                mCurrentViewId = genViewId();
                view.setId(mCurrentViewId);
                mRootView.addView(view);
                mModuleList.add(view);
            }

            // 互动模块
            else if (65536L == metadata.type) {
                // Kept so rotation can forward onScreenLandspace and onScreenPortrait to it.
                InteractiveModule view = new InteractiveModule();
                view.initModule(this, metadata);
                mModuleList.add(view);
                mInteractiveModule = view;
            }

            // Js modules
            else if (131072L == metadata.type) {
                // Kept so onResume can call onFinish on it.
                WebviewModule view = new WebviewModule();
                view.initModule(this, metadata);
                mModuleList.add(view);
                mWebviewModule = view;
            }

            // 标题栏模块
            else if (262144L == metadata.type) {
                ++heightIndex;
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT
                        , mModuleHeights.get(heightIndex - 1));
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                if (0 == mCurrentViewId) {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                } else {
                    layoutParams.addRule(RelativeLayout.BELOW, mCurrentViewId);
                }
                TitleBarView view1 = new TitleBarView(this);
                view1.setLayoutParams(layoutParams);
                view1.initModule(this, metadata);
                mCurrentViewId = genViewId();
                view1.setId(mCurrentViewId);
                mRootView.addView(view1);
                mModuleList.add(view1);
            }

            // 红包模块
            else if (1048576L == metadata.type) {
                RedpackModule redpackModule = new RedpackModule();
                redpackModule.initModule(this, metadata);
                mModuleList.add(redpackModule);
                mRedpackModule = redpackModule;
            }
        }

        // Rotate-Button
        if (-1 != mRotateButtonY) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT
                                                                                        , RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.rightMargin = UnitUtil.dip2px(14);

            layoutParams.topMargin = (int)(mRotateButtonY * ScreenUtil.getScreenWidth(this));
            mRotateIcon = new IconTextView(this);
            mRotateIcon.setLayoutParams(layoutParams);
            mRotateIcon.setGravity(Gravity.CENTER);
            mRotateIcon.setText(getString(R.string.icon_zoomin));
            mRotateIcon.setTextColor(getResources().getColor(R.color.srs_text));
            mRotateIcon.setTextSize(26);
            mRotateIcon.setId(ROTATE_ICON_ID);
            mRotateIcon.setOnClickListener(this);


            // The back icon sits at the top left and stays hidden until landscape.
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT
                    , RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.leftMargin = UnitUtil.dip2px(14);
            layoutParams.topMargin = UnitUtil.dip2px(12);
            mBackIcon = new IconTextView(this);
            mBackIcon.setLayoutParams(layoutParams);
            mBackIcon.setGravity(Gravity.CENTER);
            mBackIcon.setText(getString(R.string.icon_arrowBleft));
            mBackIcon.setTextColor(getResources().getColor(R.color.black));
            mBackIcon.setTextSize(22);
            mBackIcon.setId(BACK_ICON_ID);
            mBackIcon.setVisibility(View.GONE);
            mBackIcon.setOnClickListener(this);

            // Added after every module so it is drawn above them, since RelativeLayout draws later
            // children on top.
            mRootView.addView(mRotateIcon);
            mRootView.addView(mBackIcon);
        }

        // root-Layout
        mRootView.setOnTouchListener(this);

        // 监听键盘高度，是否弹出
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // This runs on every layout pass, not only when the keyboard changes, so the show
                // and hide events are posted repeatedly and their handlers must tolerate repeats.
                if (keyboardShown(mRootView.getRootView())) {
                    ///hide emotion
                    EventBus.getDefault().post(new HideAttachEvent());
                    EventBus.getDefault().post(new SIMShowEvent());
                    if (null != mChatView) {
                        mChatView.requestFocus();
                    }
                }else{
                    EventBus.getDefault().post(new SIMHideEvent());
                }
            }
        });

        // Any touch on the scroll view closes the attachment panel and the video controllers;
        // returning false keeps normal scrolling.
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                ///hide emotion
                EventBus.getDefault().post(new HideAttachEvent());
                if (null != mVideoPlaybackView) {
                    mVideoPlaybackView.hideContorller();
                }
                if (null != mVideoLiveView) {
                    mVideoLiveView.hideContorller();
                }

                return false;
            }
        });

        // Posted only after every module has been created.
        EventBus.getDefault().post(new StartMessageEvent(-1, 1, 0, 0));

        // A position saved before recreation is restored once; mPrePos is reset to -1 at the end
        // of this method.
        if (-1 != mPrePos) {
            EventBus.getDefault().post(new RestorePositionEvent(mPrePos));

        }

        // A pending image is resent only when a live module exists. Otherwise mTempUri stays set,
        // so sendRestoreImgMsg can still use it later.
        if (mHasLiveModule) {
            if (null != mTempUri) {
                if (null != mChatView) {
                    mChatView.setTempUri(mTempUri);
                    mChatView.sendImageMsg(mPrePos);
                }
                mTempUri = null;
            }
        }
        mPrePos = -1;

    }

    /**
     * Sends the image restored from saved state at the event's position, then clears it so it is
     * sent only once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void sendRestoreImgMsg(SendRestoreImgMsgEvent evt) {

        if (null != mTempUri) {
            if (null != mChatView) {
                mChatView.setTempUri(mTempUri);
                mChatView.sendImageMsg(evt.mPosition);
            }
            mTempUri = null;
        }

    }

    /**
     * Destroys every module; before the metadata arrives the list is empty and this does nothing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (null != mModuleList) {
            for (Module module: mModuleList) {
                module.destroyModule();
            }
        }

    }

    /**
     * Turns a height string into pixels: "@" or any string containing "@" gives -2 (module
     * default), "*" or any string containing "*" gives -1 (fill the leftover), and anything else
     * is a fraction of the screen width, e.g. "0.5625" on 1080 gives 607. A null string throws
     * from the switch, and a non-numeric one throws NumberFormatException.
     */
    private int getViewHeight(String xheight, int defaultVal) {
        int height = 0;
        switch (xheight) {

            case "@":
                height = -2;
                break;

            case "*":
                height = -1;
                break;

            default:
                height = xheight.contains("*") ? -1 :
                        xheight.contains("@") ? -2 :
                                (int) (Double.parseDouble(xheight) * ScreenUtil.getScreenWidth(this));
        }
        return height;
    }

    // 生成模块高度
    private void genModuleHeight() {
        int autoHeightIndex = -1;
        int viewHeight = 0;
        int lastEditBoxY = 0;
        int genHeightSize = 0;
        int suffixHeight = 0;
        for (int i = 0; i < mMetadatas.size(); i++) {

            // 模块高度以屏幕宽度的比例给出，运行时换算为设备像素
            Metadata metadata = mMetadatas.get(i);
            // All heights are based on the screen width, so the same description scales across
            // devices.
            viewHeight = getViewHeight(metadata.height, -1);

            // 监听窗口
            if (2L == metadata.type) {

                if (-1 == viewHeight) {
                    autoHeightIndex = mModuleHeights.size();
                } else {
                    viewHeight = viewHeight == -2 ? MonitorView.getViewHeight() : viewHeight;

                    genHeightSize += viewHeight;
                }
                mModuleHeights.add(new Integer(viewHeight));
            }

            // 图片幻灯 Slide
            else if (32L == metadata.type) {

                if (-1 == viewHeight) {
                    autoHeightIndex = mModuleHeights.size();
                } else {
                    viewHeight = viewHeight == -2 ? SlideView.getViewHeight() : viewHeight;

                    genHeightSize += viewHeight;
                }
                mModuleHeights.add(new Integer(viewHeight));
                mSlideViewHeight = viewHeight;
            }

            // 幻灯 LegacySlide
            else if (64L == metadata.type) {

                if (-1 == viewHeight) {
                    autoHeightIndex = mModuleHeights.size();
                } else {
                    viewHeight = viewHeight == -2 ? LegacySlideView.getViewHeight() : viewHeight;

                    genHeightSize += viewHeight;
                }
                mModuleHeights.add(new Integer(viewHeight));
                mLegacySlideViewHeight = viewHeight;
            }

            // 聊天记录 ChatListView
            else if (128L == metadata.type) {

                if (-1 == viewHeight) {
                    autoHeightIndex = mModuleHeights.size();
                } else {
                    viewHeight = viewHeight == -2 ? ChatListView.getViewHeight() : viewHeight;

                    genHeightSize += viewHeight;
                }
                mModuleHeights.add(new Integer(viewHeight));
            }

            // 聊天控件 ChatView
            else if (256L == metadata.type) {

                // lastEditBoxY becomes 1 when an auto-height module comes before the chat view,
                // meaning the leftover height will also push the chat view down. mChatViewY is the
                // sum of the fixed heights before it.
                lastEditBoxY = autoHeightIndex == -1 ? 0 : 1;
                mChatViewY = genHeightSize;
                if (-1 == viewHeight) {
                    autoHeightIndex = mModuleHeights.size();
                } else {
                    viewHeight = viewHeight == -2 ? ChatView.getViewHeight() : viewHeight;

                    genHeightSize += viewHeight;
                }
                mModuleHeights.add(new Integer(viewHeight));
            }

            // 详情 DetailView
            else if (512L == metadata.type) {

                if (-1 == viewHeight) {
                    autoHeightIndex = mModuleHeights.size();
                } else {
                    viewHeight = viewHeight == -2 ? DetailView.getViewHeight() : viewHeight;

                    genHeightSize += viewHeight;
                }
                mModuleHeights.add(new Integer(viewHeight));
            }

            // 聊天 LegacyChatView
            else if (1024L == metadata.type) {

                if (-1 == viewHeight) {
                    autoHeightIndex = mModuleHeights.size();
                    // Remembers that the legacy chat is the auto module, so its normal height can
                    // be replaced by the leftover at the end.
                    mIsLegacyChatListAutoHeight = true;
                } else {
                    viewHeight = viewHeight == -2 ? LegacyChatView.getViewHeight() : viewHeight;

                    genHeightSize += viewHeight;
                }
                mModuleHeights.add(new Integer(viewHeight));
                mLegacyChatListViewHeight = viewHeight;
            }

            // 广告图片
            else if (2048L == metadata.type) {

                if (-1 == viewHeight) {
                    autoHeightIndex = mModuleHeights.size();
                } else {
                    viewHeight = viewHeight == -2 ? AdvView.getViewHeight() : viewHeight;

                    genHeightSize += viewHeight;
                }
                mModuleHeights.add(new Integer(viewHeight));
            }

            // 直播视频模块
            else if (4096L == metadata.type) {

                if (metadata.style.equals("small")) {
                    suffixHeight = (int) (ScreenUtil.getScreenWidth(this) * 0.3);
                }
                else if (metadata.style.equals("fullscreen")) {
                    suffixHeight = -1;
                }
                else {
                    suffixHeight = 0;
                }
                viewHeight = getViewHeight(metadata.height, suffixHeight);
                if (-1 == viewHeight) {
                    autoHeightIndex = mModuleHeights.size();
                } else {
                    // -2 falls back to the video class's default height; a fixed height adds to
                    // the running sum.
                    viewHeight = viewHeight == -2 ? VideoLiveView.getViewHeight() : viewHeight;

                    genHeightSize += viewHeight;
                }
                mModuleHeights.add(new Integer(viewHeight));
            }

            // 视频回放模块
            else if (8192L == metadata.type) {
                if (metadata.style.equals("small")) {
                    suffixHeight = (int) (ScreenUtil.getScreenWidth(this) * 0.3);
                }
                else if (metadata.style.equals("fullscreen")) {
                    suffixHeight = -1;
                }
                else {
                    suffixHeight = 0;
                }
                viewHeight = getViewHeight(metadata.height, suffixHeight);
                if (-1 == viewHeight) {
                    autoHeightIndex = mModuleHeights.size();
                } else {
                    viewHeight = viewHeight == -2 ? VideoPlayBackView.getViewHeight() : viewHeight;

                    genHeightSize += viewHeight;
                }
                mModuleHeights.add(new Integer(viewHeight));
            }

            // 直播音频模块
            else if (16384L == metadata.type) {
                if (-1 == viewHeight) {
                    autoHeightIndex = mModuleHeights.size();
                } else {
                    viewHeight = viewHeight == -2 ? AudioLiveView.getViewHeight() : viewHeight;

                    genHeightSize += viewHeight;
                }
                mModuleHeights.add(new Integer(viewHeight));
            }

            // 点播音频模块
            else if (32768L == metadata.type) {
                if (-1 == viewHeight) {
                    autoHeightIndex = mModuleHeights.size();
                } else {
                    viewHeight = viewHeight == -2 ? AudioPlayBackView.getViewHeight() : viewHeight;

                    genHeightSize += viewHeight;
                }
                mModuleHeights.add(new Integer(viewHeight));
            }

            // 标题栏模块
            else if (262144L == metadata.type) {
                if (-1 == viewHeight) {
                    autoHeightIndex = mModuleHeights.size();
                } else {
                    viewHeight = viewHeight == -2 ? TitleBarView.getViewHeight() : viewHeight;

                    genHeightSize += viewHeight;
                }
                mModuleHeights.add(new Integer(viewHeight));
            }
        }

        // The leftover is parent height minus the fixed sum, e.g. 1800 - (150 + 607) = 1043. It
        // can be negative when fixed modules overflow the screen, and stays 0 when no module asked
        // for '*'.
        int development = 0;
        if (-1 != autoHeightIndex) {
            development = mParentHeight - genHeightSize;
            mModuleHeights.set(autoHeightIndex, development);
        }
        if (mIsLegacyChatListAutoHeight) {
            mLegacyChatListViewHeight = development;
        }
        // The auto module lies above the chat view, so its leftover height is added to the chat
        // view's resting Y.
        if (0 != lastEditBoxY ) {
            mChatViewY += development;
        }
    }

    /**
     * Registration with EventBus is paired with the unregister in onPause, since EventBus throws
     * if the same subscriber registers twice. The sensor listener starts only when rotation is
     * allowed.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (null != mWebviewModule) {
            mWebviewModule.onFinish();
        }

        EventBus.getDefault().register(this);
        if (-1 != mRotateButtonY) {
            startListener();
        }
    }

    /**
     * Events posted while paused are not delivered here, and the sensor stops rotating the screen.
     */
    protected void onPause() {
        super.onPause();

        EventBus.getDefault().unregister(this);

        if (null != mOrientationListener) {
            mOrientationListener.disable();
        }
    }

    /**
     * Stops the shared media player if it is still playing when the activity leaves the screen.
     */
    @Override
    protected void onStop() {
        super.onStop();

        MediaPlayerUtil mediaPlayer = MediaPlayerUtil.getInstance();
        if(mediaPlayer != null && mediaPlayer.isPlaying()){
            mediaPlayer.stop();
        }
    }

    /**
     * Each voice callback shows the dialog first if none exists, so whichever callback comes first
     * opens it.
     */
    @Override
    public void showWantToCancelPopup() {
        if (null != mSendVoiceDialog) {
            mSendVoiceDialog.showWantToCancelPopup();
        }
        else {
            mSendVoiceDialog = new SendVoiceDialog(this);
            mSendVoiceDialog.show();
            mSendVoiceDialog.showWantToCancelPopup();
        }

    }

    @Override
    public void showRecordingPopup() {
        if (null != mSendVoiceDialog) {
            mSendVoiceDialog.showRecordingPopup();
        }
        else {
            mSendVoiceDialog = new SendVoiceDialog(this);
            mSendVoiceDialog.show();
            mSendVoiceDialog.showRecordingPopup();
        }
    }

    @Override
    public void hidePopup() {
        // Dismisses and drops the dialog, so the next voice callback creates a fresh one.
        if (null != mSendVoiceDialog) {
            mSendVoiceDialog.dismiss();
            mSendVoiceDialog = null;
        }
        else {
            mSendVoiceDialog = new SendVoiceDialog(this);
            mSendVoiceDialog.dismiss();
            mSendVoiceDialog = null;
        }
    }

    @Override
    public void updateVoiceLevel(int level) {
        if (null != mSendVoiceDialog) {
            mSendVoiceDialog.updateVoiceLevel(level);
        }
        else {
            mSendVoiceDialog = new SendVoiceDialog(this);
            mSendVoiceDialog.show();
            mSendVoiceDialog.updateVoiceLevel(level);
        }
    }

    @Override
    public void showTooShortPopup() {
        if (null != mSendVoiceDialog) {
            mSendVoiceDialog.showTooShortPopup();
        }
        else {
            mSendVoiceDialog = new SendVoiceDialog(this);
            mSendVoiceDialog.show();
            mSendVoiceDialog.showTooShortPopup();
        }
    }



    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_interactive_class;
    }

    private void addSendVoiceDialog() {
    }

    /**
     * A RelativeLayout target only checks for a down event in the top fifth of the raw screen
     * height, e.g. below 384 px on 1920, to show the title, and returns false. Otherwise a
     * VideoLiveView goes to the live detector and any other view to the playback detector, whose
     * result is returned.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        if (view instanceof RelativeLayout) {

            if ((motionEvent.getAction() == MotionEvent.ACTION_DOWN) && (0 <= motionEvent.getRawY())
                    && (motionEvent.getRawY() < ScreenUtil.getScreenHeight(InteractiveClassActivity.this)/5)) {

                EventBus.getDefault().post(new ShowTitleBarEvent());
            }
            return false;
        }

		if (view instanceof VideoLiveView) {
            return mLiveGestureDetector.onTouchEvent(motionEvent);
        }
        return mPlaybackGestureDetector.onTouchEvent(motionEvent);
    }

    // 监听传感器获取手机屏幕方向
    private final void startListener()
    {
        if (mOrientationListener == null) {
            mOrientationListener = new OrientationEventListener(this)
            {
                public void onOrientationChanged(int orientation)
                {
                    // Readings of 0–30° or 330° and above count as portrait; 230–310° and 50–130°
                    // count as landscape. The ranges in between, and the -1 reported when the
                    // device lies flat, change nothing.
                    if ((orientation >= 0 && orientation <= 30) || (orientation >= 330)) {

                        // After an icon or back-key rotation to landscape (mClickLand false),
                        // portrait readings are ignored. Otherwise this reading clears the forced
                        // state and records portrait.
                        if (mClick) {
                            if (mIsLand && !mClickLand) {
                                return;
                            }
                            mClickPort = true;
                            mClick = false;
                            mIsLand = false;
                        }
                        else {
                            // Without a forced rotation, holding the device upright returns a
                            // landscape screen to portrait.
                            if (mIsLand){
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                mIsLand = false;
                                mClick = false;
                            }
                        }

                    } else if ((orientation >= 230 && orientation <= 310) || (orientation >= 50 && orientation <= 130)){

                        // After a forced return to portrait (mClickPort false), landscape readings
                        // are ignored until the device has been upright once; otherwise this
                        // reading clears the forced state.
                        if(mClick) {
                            if (!mIsLand && !mClickPort)
                                return;
                            mClickLand = true;
                            mClick = false;
                            mIsLand = true;
                        }
                        else {
                            // 230–310° requests normal landscape and 50–130° requests reverse
                            // landscape, so the screen follows the side the device is tilted to.
                            if (!mIsLand) {
                                if(orientation >= 230 && orientation <= 310)
                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                else
                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                                mIsLand = true;
                                mClick = false;
                            }
                        }
                    }
                }
            };
        }

        mOrientationListener.enable();
    }




    /**
     * Shows the title in a short top snackbar with a transparent background and centered
     * single-line text. When the snackbar's view is a LinearLayout, a back button is inserted at
     * its start and a share button at its end.
     */
    private void showTitleView() {
        final TSnackbar snackbar =
                TSnackbar.make(mRootView, mTitle, TSnackbar.LENGTH_SHORT);

        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(getResources().getColor(R.color.transparent_background));
        TextView snackbarText = (TextView)snackbarView.findViewById(R.id.snackbar_text);
        snackbarText.setTextColor(getResources().getColor(R.color.white1));
        snackbarText.setTextSize(19);

        snackbarText.setGravity(Gravity.CENTER);
        snackbarText.setSingleLine(true);
        snackbarText.setEllipsize(TextUtils.TruncateAt.END);


        if (snackbarView instanceof LinearLayout) {
            LinearLayout parent = (LinearLayout) snackbarView;

            // Back button
            Button tv1 = new Button(this);
            LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(UnitUtil.dip2px(25)
                    , UnitUtil.dip2px(25));
            p1.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
            // The size is in dip, but this 28 margin is raw pixels.
            p1.leftMargin = 28;
            tv1.setLayoutParams(p1);
            tv1.setBackgroundResource(R.drawable.back_icon);

            tv1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the exit scheme, if any, before closing the activity.
                    onExit();
                    finish();
                }
            });
            parent.addView(tv1,0);

            // Forward button
            Button tv2 = new Button(this);
            LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(UnitUtil.dip2px(25)
                    , UnitUtil.dip2px(25));
            p2.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
            p2.rightMargin = 28;
            tv2.setLayoutParams(p2);
            tv2.setBackgroundResource(R.drawable.forward_icon);

            // INVISIBLE rather than GONE keeps the button's space, so the title stays centered
            // when sharing is disabled.
            if (mShare_enable) {
                tv2.setVisibility(View.VISIBLE);

            } else {
                tv2.setVisibility(View.INVISIBLE);
            }

            tv2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    // The share message is built from the type-1 metadata fields and the classroom
                    // id, and flagged for sharing to the circle.
                    ServiceChatMessage.Message message = new ServiceChatMessage.Message();
                    message.mid = mUUID;
                    message.url = mShare_url;
                    message.title = mShare_title;
                    message.image = mShare_image;
                    message.summary = mShare_content;
                    message.type = mShare_ciclr_type;
                    message.isShareCircle = true;
                    new ShareDialog(InteractiveClassActivity.this, message).show();
                }
            });
            // Index -1 appends the button after the snackbar text.
            parent.addView(tv2, -1);

        }




        snackbar.show();
    }

    /**
     * Handles the keyboard opening, in portrait only: hides the video controllers and the rotate
     * icon, lifts the chat view above the keyboard, shrinks the legacy chat if it would extend
     * under the keyboard, and scrolls the chat list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSIMShow(SIMShowEvent evt) {

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {


                if (null != mVideoPlaybackView) {
                    mVideoPlaybackView.hideContorller();
                }
                if (null != mVideoLiveView) {
                    mVideoLiveView.hideContorller();
                }
                if (null != mRotateIcon) {
                    mRotateIcon.setVisibility(View.GONE);
                }

                Log.e("Harlow", "Show sim");

                if (null != mChatView) {
                    mChatView.setX(0);

                    Rect r = new Rect();
                    mRootView.getWindowVisibleDisplayFrame(r);

                    float offsetY;
                    int scrollViewHeight = mScrollView.getHeight();
                    // If the chat view's normal Y is below the scroll view's height, the overflow
                    // is added back, e.g. bottom 1000, height 140, Y 2000, scroll 1700: 1000 - 56
                    // + 300 = 1244. Otherwise it sits 1.5 heights above the visible bottom: 1000 -
                    // 140 - 70 = 790.
                    if (mChatViewY > scrollViewHeight) {
                        offsetY = (mChatViewY - scrollViewHeight);
                        mChatView.setY(r.bottom - (int) (ChatView.getViewHeight() * 0.4) + (int) offsetY);

                    } else {
                        mChatView.setY(r.bottom - ChatView.getViewHeight() - (int) (ChatView.getViewHeight() * 0.5));
                    }
                }

                if (null != mLegacyChatView) {
                    Rect r = new Rect();
                    mRootView.getWindowVisibleDisplayFrame(r);

                    // The legacy chat is capped at the visible bottom minus 40% of 55dp, and only
                    // shrinks when its normal height is larger than that.
                    int finalHeight = r.bottom - (int) (UnitUtil.dip2px(55) * 0.4);

                    if (mLegacyChatListViewHeight > finalHeight) {

                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLegacyChatView.getLayoutParams();
                        layoutParams.height = finalHeight;
                        mLegacyChatView.setLayoutParams(layoutParams);
                    }
                }

                if (null != mChatListView) {
                    mChatListView.setSelection(mChatListView.getBottom());
                }
            }
    }

    /**
     * Undoes onSIMShow in portrait: the rotate icon returns, the chat view goes back to its
     * computed Y, and the legacy chat regains its normal height.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSIMHide(SIMHideEvent evt) {

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

                if (null != mRotateIcon) {
                    mRotateIcon.setVisibility(View.VISIBLE);
                }

                Log.e("Harlow", "Hide sim");

                if (null != mChatView) {
                    mChatView.setX(0);
                    mChatView.setY(mChatViewY);
                }
                if (null != mLegacyChatView) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLegacyChatView.getLayoutParams();
                    layoutParams.height = mLegacyChatListViewHeight;
                    mLegacyChatView.setLayoutParams(layoutParams);
                }
            }
    }

    /**
     * Scrolls to the bottom 500 ms later instead of at once. The Handler is bound to the main
     * looper because the subscriber runs on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAttachShow(ShowAttachEvent evt) {

        if (null != mScrollView) {
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            }.sendEmptyMessageDelayed(0, 500);

        }
    }

    /**
     * Shrinks a fullscreen live video back to small on its saved side, e.g. 1080 wide gives 324,
     * with rightMargin 756 when parked left and 0 when parked right.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeLiveVideoSize(ChangeLiveVideoSizeEvent evt) {
        if (null != mVideoLiveView && mVideoLiveView.getStyle().equals("fullscreen")) {
            Log.e("vitamio", "change to small");
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mVideoLiveView.getLayoutParams();
            params.width = (int)(ScreenUtil.getScreenWidth(this) * 0.3);
            if (mVideoLiveView.getVideoHeightScale() == 0) {
                params.height = (int) (params.width / mVideoLiveView.getVideoAspectRatio());
            } else {
                params.height = (int) (params.width * mVideoLiveView.getVideoHeightScale());
            }

            if (mVideoLiveViewPos == VIDEO_VIEW_POS_LEFT) {
                params.rightMargin = (ScreenUtil.getScreenWidth(this) - params.width);
            } else {
                params.rightMargin = 0;
            }

            mVideoLiveView.setLayoutParams(params);
            mVideoLiveView.setStyle("small");
        }
    }


    /**
     * Playback counterpart of onChangeLiveVideoSize, using the playback view's position and scale.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangePlaybackVideoSize(ChangePlaybackVideoSizeEvent evt) {
        if (null != mVideoPlaybackView && mVideoPlaybackView.getStyle().equals("fullscreen")) {

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mVideoPlaybackView.getLayoutParams();
            params.width = (int)(ScreenUtil.getScreenWidth(this) * 0.3);
            if (mVideoPlaybackView.getVideoHeightScale() == 0) {
                params.height = (int) (params.width / mVideoPlaybackView.getVideoAspectRatio());
            } else {
                params.height = (int) (params.width * mVideoPlaybackView.getVideoHeightScale());
            }

            if (mVideoPlaybackViewPos == VIDEO_VIEW_POS_LEFT) {
                params.rightMargin = (ScreenUtil.getScreenWidth(this) - params.width);
            } else {
                params.rightMargin = 0;
            }

            mVideoPlaybackView.setLayoutParams(params);
            mVideoPlaybackView.setStyle("small");
        }
    }

    /**
     * Posted by root touches near the top of the screen; nothing is shown when the title is fixed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowTitleBar(ShowTitleBarEvent event) {

            if (!mFixedTitle) {
                showTitleView();
            }
    }

    /**
     * Treats the keyboard as open when the visible frame's bottom is more than 100dp above the
     * root view's bottom, e.g. 300 px at density 3.
     */
    private boolean keyboardShown(View rootView) {

        final int SOFT_KEY_BOARD_MIN_HEIGHT = 100;

        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        DisplayMetrics dm = rootView.getResources().getDisplayMetrics();
        int heightDiff = rootView.getBottom() - r.bottom;
        /* Threshold size: dp to pixels, multiply with display density */
        return heightDiff > SOFT_KEY_BOARD_MIN_HEIGHT * dm.density;
    }


    /**
     * Moves a view horizontally by toX over 500 ms. Each frame shifts it by the integer change
     * since the last frame, so the truncated steps add up to exactly toX. At the end the final
     * position is written into layout params so the next layout pass keeps it.
     */
    private void slideSurfaceView(View view, int fromX, int toX) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(fromX, toX);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setDuration(500);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            float preX = 0;
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                Float curX = (Float) animator.getAnimatedValue();
                int curXWithoutFloat = curX.intValue() - (int)preX;
                view.offsetLeftAndRight(curXWithoutFloat);
                preX = curX;
            }
        });

        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                int left;
                // A leftward slide ends at the left edge; otherwise the view ends flush with the
                // right edge.
                if (toX <= 0) {
                    left = 0;
                } else {
                    left = ScreenUtil.getScreenWidth(InteractiveClassActivity.this) - view.getWidth();
                }
                int top = view.getTop();
                int height = view.getHeight();
                int width = view.getWidth();

                view.clearAnimation();
                view.layout(left, top, left + width, top + height);

                // The matching rightMargin keeps the view where it landed: screen width minus view
                // width for the left edge, 0 for the right.
                if (toX <= 1) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    params.rightMargin = ScreenUtil.getScreenWidth(InteractiveClassActivity.this) - view.getWidth();
                    view.setLayoutParams(params);
                } else {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    params.rightMargin = 0;
                    view.setLayoutParams(params);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        valueAnimator.start();
    }



    /**
     * Pushes a view off-screen by toX with an overshoot over 500 ms, using the same integer-step
     * technique. At the end a margin keeps it hidden, and the tab on the side it left is sized and
     * slid in; islive chooses the live or playback tabs.
     */
    private void hideSurfaceView(View view, int fromX, int toX, final boolean islive) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(fromX, toX);
        valueAnimator.setInterpolator(new OvershootInterpolator());
        valueAnimator.setDuration(500);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            float preX = 0.0f;
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                Float curX = (Float) animator.getAnimatedValue();
                int curXWithoutFloat = curX.intValue() - (int)preX;
                view.offsetLeftAndRight(curXWithoutFloat);
                preX = curX;
            }
        });

        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                view.clearAnimation();

                // Hidden to the left, rightMargin equals the screen width, placing the view just
                // past the left edge. Hidden to the right, rightMargin is -width, placing it just
                // past the right edge.
                if (toX <= 0) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    params.rightMargin = ScreenUtil.getScreenWidth(InteractiveClassActivity.this);
                    view.setLayoutParams(params);

                    RelativeLayout.LayoutParams iconParams = null;
                    if (islive) {
                        iconParams = (RelativeLayout.LayoutParams) mLeftLiveIcon.getLayoutParams();
                        // The tab matches the video's height at 20% of that as width, and slides
                        // in from its own width outside the screen.
                        iconParams.height = view.getHeight();
                        iconParams.width = (int) (iconParams.height * 0.2);
                        mLeftLiveIcon.setLayoutParams(iconParams);
                        mLeftLiveIcon.setText(getString(R.string.icon_arrowBright));
                        mLeftLiveIcon.setVisibility(View.VISIBLE);
                        slideView(mLeftLiveIcon, -iconParams.width, 0);
                    } else {
                        iconParams = (RelativeLayout.LayoutParams) mLeftPlaybackIcon.getLayoutParams();
                        iconParams.height = view.getHeight();
                        iconParams.width = (int) (iconParams.height * 0.2);
                        mLeftPlaybackIcon.setLayoutParams(iconParams);
                        mLeftPlaybackIcon.setText(getString(R.string.icon_arrowBright));
                        mLeftPlaybackIcon.setVisibility(View.VISIBLE);
                        slideView(mLeftPlaybackIcon, -iconParams.width, 0);
                    }
                } else {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    params.rightMargin = 0 - view.getWidth();
                    view.setLayoutParams(params);

                    RelativeLayout.LayoutParams iconParams = null;
                    if (islive) {
                        iconParams = (RelativeLayout.LayoutParams) mRightLiveIcon.getLayoutParams();
                        iconParams.height = view.getHeight();
                        iconParams.width = (int) (iconParams.height * 0.2);
                        mRightLiveIcon.setLayoutParams(iconParams);
                        mRightLiveIcon.setVisibility(View.VISIBLE);
                        slideView(mRightLiveIcon, iconParams.width, 0);
                    } else {
                        iconParams = (RelativeLayout.LayoutParams) mRightPlaybackIcon.getLayoutParams();
                        iconParams.height = view.getHeight();
                        iconParams.width = (int) (iconParams.height * 0.2);
                        mRightPlaybackIcon.setLayoutParams(iconParams);
                        mRightPlaybackIcon.setVisibility(View.VISIBLE);
                        slideView(mRightPlaybackIcon, iconParams.width, 0);
                    }

                }

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        valueAnimator.start();
    }




    /**
     * Slides a view horizontally over 1000 ms with a TranslateAnimation. Only drawing moves, not
     * layout, so the view ends where its layout already puts it, e.g. a tab from -64 to 0.
     */
    private void slideView(View view, int fromX, int toX) {
        TranslateAnimation translateAnimation;
        translateAnimation=new TranslateAnimation(fromX,toX,0,0);
        translateAnimation.setInterpolator(new LinearInterpolator());
        translateAnimation.setDuration(1000);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        view.startAnimation(translateAnimation);
    }

    /**
     * Edge tabs bring a hidden video back: a left tab parks it at the left edge with rightMargin
     * at 70% of the screen width (756 on 1080, matching a 30% wide view), a right tab parks it at
     * the right edge with 0. The rotate and back icons force an orientation and mark the click so
     * the sensor waits for the device to match.
     */
    @Override
    public void onClick(View v) {
        RelativeLayout.LayoutParams params = null;
        switch (v.getId()) {
            case LEFT_LIVE_ICON_ID:
                mLeftLiveIcon.setVisibility(View.GONE);
                params = (RelativeLayout.LayoutParams) mVideoLiveView.getLayoutParams();
                params.rightMargin = (int)(ScreenUtil.getScreenWidth(this) - ScreenUtil.getScreenWidth(this) * 0.3) ;
                mVideoLiveView.setLayoutParams(params);
                break;

            case RIGHT_LIVE_ICON_ID:
                mRightLiveIcon.setVisibility(View.GONE);
                params = (RelativeLayout.LayoutParams) mVideoLiveView.getLayoutParams();
                params.rightMargin = 0;
                mVideoLiveView.setLayoutParams(params);
                break;

            case LEFT_PLAYBACK_ICON_ID:
                mLeftPlaybackIcon.setVisibility(View.GONE);
                params = (RelativeLayout.LayoutParams) mVideoPlaybackView.getLayoutParams();
                params.rightMargin = (int)(ScreenUtil.getScreenWidth(this) - ScreenUtil.getScreenWidth(this) * 0.3) ;
                mVideoPlaybackView.setLayoutParams(params);
                break;

            case RIGHT_PLAYBACK_ICON_ID:
                mRightPlaybackIcon.setVisibility(View.GONE);
                params = (RelativeLayout.LayoutParams) mVideoPlaybackView.getLayoutParams();
                params.rightMargin = 0;
                mVideoPlaybackView.setLayoutParams(params);
                break;

            case ROTATE_ICON_ID:
                mClick = true;
                if (!mIsLand) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    mIsLand = true;
                    mClickLand = false;
                }
                break;

            case BACK_ICON_ID:
                mClick = true;
                if (mIsLand) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    mIsLand = false;
                    mClickPort = false;
                }
                break;
        }
    }


    /**
     * Hides the status bar by setting the full-screen window flag.
     */
    private void fullScreen() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Clears the full-screen flag through the window attributes, and also clears the no-limits
     * layout flag.
     */
    private void quitFullScreen() {
        final WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    /**
     * Post-increment: the first call returns VIEW_ID_BEGIN, and every later call returns one more.
     */
    private int genViewId() {
        return mViewId++;
    }




    /**
     * Request codes handled in onActivityResult.
     */
    private static final int TAKE_PICTURE = 50;
    private static final int CROP_IMAGE = 60;
    /**
     * Image Uri restored from saved state, waiting to be handed to the chat view after the modules
     * are rebuilt.
     */
    private Uri  mTempUri = null;

    /**
     * A crop result passes its data Uri to the chat view, or null when there is none, which then
     * sends nothing. A cancelled capture returns at once. Every other path sends the chat view's
     * pending image if it has one.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode)
        {
            case CROP_IMAGE:
                Uri sourceUri = (null != data && null != data.getData()) ? data.getData() : null;
                if (null != mChatView) {
                    mChatView.setTempUri(sourceUri);
                }
                break;

            case TAKE_PICTURE:
                if (resultCode == RESULT_CANCELED) {
                    return;
                }
                break;
        }

        if (null != mChatView && null != mChatView.getTempUri()) {
            mChatView.sendImageMsg();
        }
    }


    /**
     * mPrePos is the position restored from saved state, -1 meaning none. mCurPos is the latest
     * position from TimerMessageEvent, and onSaveInstanceState saves it.
     */
    private long mPrePos = -1;
    private long mCurPos = -1;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdatePos(TimerMessageEvent evt) {

        mCurPos = evt.pos;
    }

    /**
     * Saves the chat view's pending image Uri, when a chat view exists, and the latest playback
     * position.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (null != outState) {
            if (null != mChatView) {
                outState.putParcelable("tempuri", mChatView.getTempUri());
            }
            outState.putLong("pos", mCurPos);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * In a freshly recreated activity the modules are not built yet, so mChatView is usually null
     * here. The restored values mainly take effect when createModule runs.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);


        if (null != savedInstanceState) {
            mTempUri = savedInstanceState.getParcelable("tempuri");
            mPrePos = savedInstanceState.getLong("pos");
        }

        if (null != mChatView) {
            mChatView.setTempUri(mTempUri);
        }
    }


    /**
     * In landscape the back key only returns to portrait, marking a forced rotation so the sensor
     * waits for the device to be upright. In portrait it opens the exit scheme and then leaves.
     */
    @Override
    public void onBackPressed() {

        mClick = true;
        if (mIsLand) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mIsLand = false;
            mClickPort = false;
        } else {
            onExit();
            super.onBackPressed();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked; a denial or an empty result does nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode)
            {
                case PERMISSION_REQUEST_1:
                    // After the first grant, the camera permission is requested under code 2 if
                    // still missing; otherwise capture starts at once.
                    if (ContextCompat.checkSelfPermission(InteractiveClassActivity.this, Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(InteractiveClassActivity.this, new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_2);
                    } else {
                        if (null != mChatView) {
                            mChatView.chooseCap();
                        }
                    }
                    break;

                case PERMISSION_REQUEST_2:
                    if (null != mChatView) {
                        mChatView.chooseCap();
                    }
                    break;

                case PERMISSION_REQUEST_3:
                    if (null != mChatView) {
                        mChatView.choosePic();
                    }
                    break;

            }
        }
    }

    /**
     * Opens the exit scheme with an empty title extra; nothing happens when no exit URL was given.
     */
    private void onExit() {
        if (!TextUtils.isEmpty(mOnExitUrl)) {
            Map<String, Object> extras = new HashMap<>();
            extras.put("title", "");
            SchemeParserManager.showScheme(this,  mOnExitUrl, extras);
        }
    }
}
