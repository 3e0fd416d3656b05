/*
 * Chat input bar for an interactive module that sends text, voice and image messages. Taps and
 * drags switch between a text field and a hold-to-record voice button, open an attachment panel,
 * and start camera or gallery picks after permission checks. Each outgoing message is uploaded,
 * with attachments going first through uploadAttachAsync and then a small JSON record through
 * uploadChatAsync to the URL from metadata. It is also echoed locally as a ChatMessageEvent on
 * EventBus, stamped with the last value received from TimerMessageEvent. initModule must run
 * before use because it supplies the activity, sender fields and upload URL and registers for
 * events, and destroyModule unregisters.
 */
package com.welnoto.ischool.interactive.module;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.api.UploadAttachResult;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.interactive.model.Metadata;
import com.welnoto.ischool.interactive.model.message.ChatMessageEvent;
import com.welnoto.ischool.interactive.model.message.TimerMessageEvent;
import com.welnoto.ischool.interactive.model.message.inner.HideAttachEvent;
import com.welnoto.ischool.interactive.model.message.inner.ShowAttachEvent;
import com.welnoto.ischool.media.AmrRecorder;
import com.welnoto.ischool.model.LoginUser;
import com.welnoto.ischool.model.RedpackMetadata;
import com.welnoto.ischool.util.LocalStorageHelper;
import com.welnoto.ischool.util.PhotoUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.UnitUtil;
import com.welnoto.ischool.util.compresimage.BitmapCompresUtil;
import com.welnoto.ischool.view.IconTextView;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for its own buttons and as a Module. Shared fields such as
 * audioFile, amrRecorder and mCancelVoice tie the touch handling to the recorder callbacks.
 */
public class ChatView extends RelativeLayout implements View.OnClickListener, Module {

    /**
     * Visual states of the hold-to-record button. changeState applies a new background and label
     * only when the state actually changes.
     */
    private static final  int STATE_NORMAL = 1;
    private static final  int STATE_RECORDING = 2;
    private static final  int STATE_WANT_TO_CANCEL = 3;
    /**
     * Pixels the finger may move above or below the voice button before a drag counts as a cancel.
     * Leaving the button sideways cancels with no margin.
     */
    private static final int DISTANCE_Y_CANCEL = 50;

    /**
     * Which input is showing: STYLE_VOICE shows the record button and STYLE_TEXT the edit text.
     * editStyle starts at STYLE_TEXT.
     */
    private static final  int STYLE_VOICE = 1;
    private static final  int STYLE_TEXT = 2;

    private IconTextView mLeft_btn;
    public EditText mInput_edittext;
    private TextView mInput_editvoice;
    private IconTextView mAttach_btn;
    private IconTextView mSend_btn;
    private LinearLayout mAttach_layout;
    private IconTextView mImage_btn;
    private IconTextView mCapture_btn;
    private IconTextView mRedpack_btn;

    /**
     * Lets the touch handler stop this scroll view from intercepting drags on the voice button. It
     * may stay null, and the handler checks for that.
     */
    public void setScrollView(ScrollView mScrollView) {
        this.mScrollView = mScrollView;
    }

    private ScrollView mScrollView = null;
    /**
     * Created in initModule with the same 256L value that every ChatMessageEvent built in this
     * class carries.
     */
    public ModuleCore mModuleCore = null;
    private ActivityBase mActivity = null;
    private Context mContext;
    /**
     * Destination for every uploadChatAsync call, set from metadata.dst in initModule.
     */
    public String mUploadUrl = "";
    public String mFrom = null;
    public String mUname = null;
    public String mAvatar = null;
    public RedpackMetadata mRedpack = null;

    private int mCurState = STATE_NORMAL;
    private boolean mCancelVoice;
    private LinearLayout mRedpack_layout;
    /**
     * Camera output URI, set by chooseCap and read back through getTempUri when sendImageMsg
     * resolves the image path.
     */
    private Uri mTempuri;

    /**
     * Timestamp given to outgoing messages. It starts at 0 and is replaced on each
     * TimerMessageEvent.
     */
    private long mPos = 0;

    public void setTempUri(Uri tempuri) {
        mTempuri = tempuri;
    }

    public Uri getTempUri() {
        return mTempuri;
    }

    public ChatView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public ChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    private void initView() {
        // Inflating with a null parent means the layout root's own layout attributes are not
        // applied, so addView gives it default parameters from this RelativeLayout.
        View input_chat = LayoutInflater.from(mContext).inflate(R.layout.view_chat_input_interactive, null);
        bindViews(input_chat);
        addView(input_chat);
    }

    private void bindViews(View parent) {
        mLeft_btn = (IconTextView) parent.findViewById(R.id.left_btn);
        mInput_edittext = (EditText) parent.findViewById(R.id.input_edittext);
        mInput_editvoice = (TextView) parent.findViewById(R.id.input_editvoice);
        mAttach_btn = (IconTextView) parent.findViewById(R.id.attach_btn);
        mSend_btn = (IconTextView) parent.findViewById(R.id.send_btn);
        mAttach_layout = (LinearLayout) parent.findViewById(R.id.attach_layout);
        mImage_btn = (IconTextView) parent.findViewById(R.id.image_btn);
        mCapture_btn = (IconTextView) parent.findViewById(R.id.capture_btn);
        mRedpack_btn = (IconTextView) parent.findViewById(R.id.redpack_btn);
        mRedpack_layout = (LinearLayout) parent.findViewById(R.id.redpack_layout);

        mInput_editvoice.setOnClickListener(this);
        mLeft_btn.setOnClickListener(this);
        mAttach_btn.setOnClickListener(this);
        mSend_btn.setOnClickListener(this);
        mImage_btn.setOnClickListener(this);
        mCapture_btn.setOnClickListener(this);
        mRedpack_btn.setOnClickListener(this);
        // The red packet button starts invisible, and no method in this class makes it visible
        // again.
        mRedpack_btn.setVisibility(View.INVISIBLE);
        // Recording is driven by touch events, not clicks. The click listener set above on this
        // view matches no case in onClick and falls to the default branch.
        mInput_editvoice.setOnTouchListener(new VoictTouchListenter());
        TextView.OnEditorActionListener editorListener = new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEND) {
                        sendTextMsg();
                        mInput_edittext.setText("");
                        InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mInput_edittext.getWindowToken(),0);
                    }
                    // Returns true for every action id, so editor actions other than send are
                    // consumed too.
                    return true;
                }
            };
        mInput_edittext.setOnEditorActionListener(editorListener);
        mInput_edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Swaps the attach and send buttons so one of them shows. Empty text shows attach,
                // while any text, even spaces, shows send. Clearing the field after a send brings
                // attach back.
                if(TextUtils.isEmpty(mInput_edittext.getText().toString())) {
                    mSend_btn.setVisibility(View.GONE);
                    mAttach_btn.setVisibility(View.VISIBLE);
                } else {
                    mAttach_btn.setVisibility(View.GONE);
                    mSend_btn.setVisibility(View.VISIBLE);
                }
            }
        });

    }


    /**
     * Compares the view's bottom with the bottom of the visible window frame and treats a gap over
     * 100 dp as an open keyboard. For example, at density 3 the threshold is 300 px, so a 700 px
     * gap counts as shown and a 120 px gap does not.
     */
    private boolean keyboardShown(View rootView) {
        final int softKeyboardHeight = 100;
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        DisplayMetrics dm = rootView.getResources().getDisplayMetrics();
        int heightDiff = rootView.getBottom() - r.bottom;
        return heightDiff > softKeyboardHeight * dm.density;
    }

    private int editStyle = STYLE_TEXT;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                {
                    // Either mode switch closes the attachment panel first.
                    if(mAttach_layout != null) {
                        mAttach_layout.setVisibility(GONE);
                    }
                    if (editStyle == STYLE_VOICE) {
                        editStyle = STYLE_TEXT;
                        mInput_edittext.setVisibility(VISIBLE);
                        mInput_editvoice.setVisibility(GONE);
                        mLeft_btn.setText(ResourceHelper.getString(R.string.icon_voicemessage));

                        // The keyboard request runs 200 ms later on a Timer thread, after the
                        // field has been made visible and asked for focus. Each such click creates
                        // a new Timer.
                        mInput_edittext.requestFocus();
                        new Timer().schedule(new TimerTask() {
                            @Override
                            public void run() {
                                InputMethodManager inputManager = (InputMethodManager) mInput_edittext.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputManager.showSoftInput(mInput_edittext, 0);
                            }
                        }, 200);
                    } else if (editStyle == STYLE_TEXT) {
                        // Hides the keyboard while the text field is still visible, before it is
                        // set GONE and the record button takes its place.
                        InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mInput_edittext.getWindowToken(),0);

                        editStyle = STYLE_VOICE;
                        mInput_edittext.setVisibility(GONE);
                        mInput_editvoice.setVisibility(VISIBLE);
                        mLeft_btn.setText(ResourceHelper.getString(R.string.icon_keyboard));
                    }
                }
                break;
            case R.id.attach_btn:
                {
                    // Switching back from voice here only shows the text field. Unlike left_btn,
                    // it neither focuses the field nor opens the keyboard.
                    if (editStyle == STYLE_VOICE) {
                        editStyle = STYLE_TEXT;
                        mInput_edittext.setVisibility(VISIBLE);
                        mInput_editvoice.setVisibility(GONE);
                        mLeft_btn.setText("\ue926");
                    } else if (editStyle == STYLE_TEXT) {
                        InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mInput_edittext.getWindowToken(),0);
                    }
                    // Opens the panel only when it is hidden, so a second tap does not close it.
                    // Closing happens through left_btn or a HideAttachEvent.
                    if(mAttach_layout.getVisibility() == GONE) {
                        mAttach_layout.setVisibility(VISIBLE);
                        EventBus.getDefault().post(new ShowAttachEvent());
                    }
                }
                break;
            case R.id.send_btn:
                // sendTextMsg reads the field, so it must run before the text is cleared.
                sendTextMsg();
                mInput_edittext.setText("");
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mInput_edittext.getWindowToken(),0);
                break;
            case R.id.capture_btn://capture图像
                // Asks for one missing permission per tap: storage (request code 1) first, then
                // camera (code 2). Only when both are granted does the tap open the camera, so
                // after granting a permission the user must tap again.
                if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
                else {
                    if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.CAMERA}, 2);
                    }
                    else {
                        chooseCap();
                    }
                }
                break;
            case R.id.image_btn://选择photo
                // Gallery picking needs only storage permission, requested with code 3, and
                // otherwise behaves like the capture branch.
                if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
                }
                else {
                    choosePic();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Coordinates are relative to the button. With a width of 300 and height of 120, x = 310
     * cancels, y = -60 cancels because it is below -50, and y = 160 does not because the limit is
     * 170.
     */
    private boolean wantToCancel(int x, int y) {
        if (x < 0 || x > mInput_editvoice.getWidth())
        {
            return true;
        }
        // 超过按钮的高度
        if (y < -DISTANCE_Y_CANCEL || y > mInput_editvoice.getHeight() + DISTANCE_Y_CANCEL)
        {
            return true;
        }
        return false;
    }

    /**
     * Disabled while the too-short notice shows, and re-enabled by mHandler after 1000 ms.
     */
    public void enableVoiceButton(boolean bEnable) {
        mInput_editvoice.setEnabled(bEnable);
        mInput_editvoice.setClickable(bEnable);
        if(bEnable) {
            mInput_editvoice.setBackgroundResource(R.drawable.btn_recorder_normal);
        } else {
            mInput_editvoice.setBackgroundResource(R.drawable.btn_recording);
        }
    }

    /**
     * STATE_WANT_TO_CANCEL uses the same background and label as recording. The difference shows
     * only in the popup chosen by onMove.
     */
    private void changeState(int state) {
        if (mCurState != state)
        {
            mCurState = state;
            switch (state)
            {
                case STATE_NORMAL:
                    mInput_editvoice.setBackgroundResource(R.drawable.btn_recorder_normal);
                    mInput_editvoice.setText(R.string.chat_click);
                    break;
                case STATE_RECORDING:
                    mInput_editvoice.setBackgroundResource(R.drawable.btn_recording);
                    mInput_editvoice.setText(R.string.chat_voice_finish);
                    break;
                case STATE_WANT_TO_CANCEL:
                    mInput_editvoice.setBackgroundResource(R.drawable.btn_recording);
                    mInput_editvoice.setText(R.string.chat_voice_finish);
                    break;
            }
        }
    }

    /**
     * File for the current recording. It is created in onClickDown, cleared by deleteAudioFile,
     * and captured by sendVoiceMsg before uploading.
     */
    File audioFile;

    /**
     * Stops recording on finger up or cancel and drops the recorder. Whether the clip is sent or
     * deleted is decided in the recorder listener's onComplete, from its duration and
     * mCancelVoice.
     */
    private void onClickUp(View view) {
        if(sendVoiceListenter != null) {
            sendVoiceListenter.hidePopup();
        }
        if(amrRecorder != null) {
            amrRecorder.stopRecord();
            amrRecorder = null;
        }

    }

    private void onClickDown(View view) {
        // Without microphone permission this only requests it (code 0) and returns. The button
        // still shows the recording state until the finger lifts.
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.RECORD_AUDIO}, 0);
            return;
        }
        // A new audio file is created per recording for the login user, whose value was read when
        // this view was constructed.
        audioFile = LocalStorageHelper.createChatAudioFile(loginUser.uid);
        if(audioFile == null) {
            Toast toast = Toast.makeText(mActivity, "error", Toast.LENGTH_SHORT);
            toast.show();
            return;
        }

        amrRecorder = new AmrRecorder();
        amrRecorder.startRecord(audioFile.getPath(), 60);

        // The listener is attached right after startRecord. Its onComplete is where the
        // recording's file is sent, deleted or flagged as too short.
        amrRecorder.setRecorderListener(new AmrRecorder.RecorderListener() {

            // Music stream volume saved in onStart and written back in onComplete.
            int mCurrentVolume = 0;
            @Override
            public void onStart() {
                if(sendVoiceListenter != null) {
                    sendVoiceListenter.showRecordingPopup();
                    AudioManager audioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
                    mCurrentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    // Mutes the music stream while recording, but only when a popup listener is
                    // set.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                }
            }

            @Override
            public void onVolumeLevelChanged(int nLevel) {
                if(sendVoiceListenter != null) {
                    sendVoiceListenter.updateVoiceLevel(nLevel);
                }
            }

            @Override
            public void onDurationChanged(int duration) {
            }

            @Override
            public void onComplete(int duration) {
                AudioManager audioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mCurrentVolume, 0);
                // A duration of 1 or less that was not cancelled counts as too short. The button
                // is disabled, the file deleted, and a message posted to mHandler after 1000 ms.
                // Cancelled clips of any length take the else branch and are deleted, and the rest
                // are uploaded.
                if(duration <= 1 && !mCancelVoice) {
                    enableVoiceButton(false);
                    if(sendVoiceListenter != null) {
                        sendVoiceListenter.showTooShortPopup();
                    }
                    deleteAudioFile();
                    mHandler.sendEmptyMessageDelayed(0, 1000);
                } else {
                    if(sendVoiceListenter != null) {
                        sendVoiceListenter.hidePopup();
                    }
                    if(mCancelVoice) {
                        deleteAudioFile();
                    } else {
                        sendVoiceMsg(duration);
                    }
                }
            }

            @Override
            public void onError(String error) {
                if(sendVoiceListenter != null) {
                    sendVoiceListenter.hidePopup();
                }
            }
        });
    }

    /**
     * Stores the cancel decision in mCancelVoice, which onComplete reads when recording ends, and
     * swaps the popup to match. It runs on every MOVE, so the finger's last position before
     * lifting decides.
     */
    private void onMove(View view, boolean cancel) {
        if (cancel) {
            mCancelVoice = true;
            if(sendVoiceListenter != null) {
                sendVoiceListenter.showWantToCancelPopup();
            }
        } else {
            mCancelVoice = false;
            if(sendVoiceListenter != null) {
                sendVoiceListenter.showRecordingPopup();
            }
        }

    }

    private class VoictTouchListenter implements OnTouchListener
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            // Returning false leaves the event unconsumed so the view's own click and press
            // handling still runs; the recording flow is driven entirely by DOWN, MOVE and UP
            // here, and ACTION_CANCEL is handled like UP so the recorder is always stopped.
            int action = event.getAction();
            // Values are relative to the touched button, so negative numbers mean the finger is
            // left of or above it.
            int x = (int) event.getX();
            int y = (int) event.getY();
            if(mScrollView != null) {
                // Keeps the scroll view from taking over the gesture, so MOVE and UP keep arriving
                // here while the finger drags.
                mScrollView.requestDisallowInterceptTouchEvent(true);
            }
            switch (action)
            {
                case MotionEvent.ACTION_DOWN:
                    changeState(STATE_RECORDING);
                    onClickDown(v);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (wantToCancel(x, y))
                    {
                        changeState(STATE_WANT_TO_CANCEL);
                        onMove(v, true);
                    }
                    else
                    {
                        changeState(STATE_RECORDING);
                        onMove(v, false);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    changeState(STATE_NORMAL);
                    onClickUp(v);
                    break;
            }
            return false;
        }
    }

    /**
     * Recorder for the gesture in progress. It is non-null only between onClickDown and onClickUp.
     */
    AmrRecorder amrRecorder = null;

    /**
     * Optional host callbacks. Every popup call in this class checks it for null.
     */
    private SendVoiceListenter sendVoiceListenter;

    public void setSendVoiceListenter(SendVoiceListenter listener) {
        sendVoiceListenter = listener;
    }

    /**
     * Deletion errors are ignored. The field is cleared either way, so a later send cannot pick up
     * the deleted file.
     */
    private void deleteAudioFile() {
        try {
            if(audioFile!= null && audioFile.exists()) {
                audioFile.delete();
            }
        } catch(Exception e) {

        }
        audioFile = null;
    }

    /** 录音过短提示后，恢复语音按钮并隐藏弹窗 */
    Handler mHandler = new Handler()
    {
        // Ignores the message's what and arguments; any message restores the button. The only
        // sender is the delayed message from onComplete.
        @Override
        public void handleMessage(Message msg)
        {
            enableVoiceButton(true);
            if(sendVoiceListenter != null) {
                sendVoiceListenter.hidePopup();
            }
        }
    };



    /**
     * Popup callbacks supplied by the host. ChatView calls them from its touch handling and its
     * recorder callbacks.
     */
    public interface SendVoiceListenter {
        void showRecordingPopup();
        void updateVoiceLevel(int nLevel);
        void showTooShortPopup();
        void showWantToCancelPopup();
        void hidePopup();
    }


    /**
     * The permission checks, toasts and photo helpers all use mActivity, so this form must be used
     * rather than initModule(Metadata) alone.
     */
    @Override
    public void initModule(ActivityBase activity, Metadata metadata) {
        mActivity = activity;

        initModule(metadata);
    }
    @Override
    public void initModule(Metadata metadata) {
        // Copies the sender identity, upload URL and red packet data that every send method reads.
        mModuleCore = new ModuleCore(256L, metadata.message_filter);
        mFrom = metadata.from;
        mUname = metadata.uname;
        mAvatar = metadata.avatar;
        mUploadUrl = metadata.dst;
        mRedpack = metadata.redpacket;
        // Hides the red packet area when there is no packet or it reports empty.
        if(mRedpack == null || (mRedpack.isEmpty())) {
            if(mRedpack_layout != null) {
                mRedpack_layout.setVisibility(GONE);
            }
        }
        // Registers for TimerMessageEvent and HideAttachEvent. EventBus rejects a second
        // registration of the same subscriber, so each initModule needs a destroyModule before it
        // can run again.
        EventBus.getDefault().register(this);
    }

    /**
     * Field initializer evaluated when the view is constructed. Its uid names the audio and image
     * files created later.
     */
    LoginUser loginUser = AppService.getInstance().getCurrentUser();

    @Override
    public void destroyModule() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTimer(TimerMessageEvent event) {
        // Written only here, on the main thread, and read by the send methods as the message
        // timestamp.
        mPos = event.pos;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHideAttachLayout(HideAttachEvent event) {
        if(mAttach_layout != null) {
            mAttach_layout.setVisibility(GONE);
        }
    }

    /**
     * Returns 46 dp converted to pixels. The method is static, so it does not depend on the
     * inflated layout.
     */
    public static int getViewHeight() {
        return UnitUtil.dip2px(46f);
    }

    private void sendTextMsg() {
        String text = mInput_edittext.getText().toString();
        // Whitespace-only text sends nothing, but the callers still clear the field and hide the
        // keyboard.
        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(text.trim())) {
            String avatar = mAvatar;
            String name = mUname;
            long ts = mPos;

            // The payload is {version: 1, content: text, from: mFrom}. A JSONException is
            // swallowed, which leaves the remaining fields out.
            JSONObject content  = new JSONObject();
            try {
                content .put("version", 1);
                content .put("content", text);
                content .put("from", mFrom);
            } catch (JSONException e) {
            }


            // A null callback means the upload result is not observed. The local event below is
            // posted regardless, with contentType 0 for text.
            AppService.getInstance().uploadChatAsync(mUploadUrl, mPos, content.toString(), null);

            ChatMessageEvent msg = new ChatMessageEvent(-1, 256L, 0, "", "", avatar, name, text, ts, "#4d4d4d");
            msg.isReaded = true;
            msg.contentType = 0;
            EventBus.getDefault().post(msg);
        }
    }

    /**
     * Sends voice in two steps: the audio file is uploaded, and only a response carrying a URL
     * leads to a chat record. Every outcome posts a local contentType 2 event with the duration
     * and file path.
     */
    private void sendVoiceMsg(int duration) {
        String avatar = mAvatar;
        String name = mUname;
        long ts = mPos;

        final File voiceFile = audioFile;
        AppService.getInstance().uploadAttachAsync(voiceFile, new IAsyncCallback<ApiDataResult<UploadAttachResult>>() {
            @Override
            public void onError(ErrorInfo error) {
                // Upload failed: the local event has empty text and no url, and nothing is sent to
                // the chat endpoint.
                ChatMessageEvent msg = new ChatMessageEvent(-1, 256L, 0, "", "", avatar, name, "", ts, "#4d4d4d");
                msg.duration = duration;
                // The file captured when the upload started is used, so later recordings or
                // deletes of the field do not affect this message.
                msg.filePath = voiceFile.getPath();
                msg.isReaded = true;
                msg.contentType = 2;
                EventBus.getDefault().post(msg);
            }

            @Override
            public void onComplete(ApiDataResult<UploadAttachResult> result) {
                boolean isSucc = true;

                String text = null;
                // A null result, null data or empty url is handled exactly like a failed upload.
                if(result == null || result.data == null || TextUtils.isEmpty(result.data.url)) {
                    isSucc = false;
                } else {
                    // For url "u" and duration 7 the content is "[audio=u,7/]".
                    text = getVoiceContent(result.data.url, duration);
                }
                if(isSucc) {
                    JSONObject content  = new JSONObject();
                    try {
                        content.put("version", 1);
                        content.put("content", text);
                        content.put("from", mFrom);
                    } catch (JSONException e) {
                    }

                    // This chat record reads mPos at completion time, while the local event keeps
                    // ts captured when sending began.
                    AppService.getInstance().uploadChatAsync(mUploadUrl, mPos, content.toString(), null);

                    ChatMessageEvent msg = new ChatMessageEvent(-1, 256L, 0, "", "", avatar, name, text, ts, "#4d4d4d");
                    msg.duration = duration;
                    msg.filePath = voiceFile.getPath();
                    msg.url = result.data.url;
                    msg.isReaded = true;
                    msg.contentType = 2;
                    EventBus.getDefault().post(msg);
                } else {

                    ChatMessageEvent msg = new ChatMessageEvent(-1, 256L, 0, "", "", avatar, name, "", ts, "#4d4d4d");
                    msg.duration = duration;
                    msg.filePath = voiceFile.getPath();
                    msg.isReaded = true;
                    msg.contentType = 2;
                    EventBus.getDefault().post(msg);
                }
            }
        });
    }

    public void  sendImageMsg (){
        sendImageMsg(mPos);
    }

    /**
     * Resolves the picked or captured image from the activity result and getTempUri, then
     * compresses it to a new file. That file is uploaded, and its path goes into every local
     * event.
     */
    public void sendImageMsg(final long ts) {
        String avatar = mAvatar;
        String name = mUname;
        boolean isSuccess = true;
        // If no file can be created this returns early. On success av is replaced by the
        // compressed file, so this file itself is not uploaded.
        File av = LocalStorageHelper.createChatImageFile(loginUser.uid);
        if(av == null) {
            Toast toast = Toast.makeText(mActivity, "error", Toast.LENGTH_SHORT);
            toast.show();
            return;
        }
        String path = PhotoUtil.getImageUrlFromActivityResult(mActivity, getTempUri());
        try {
            BitmapCompresUtil bmpComp = new BitmapCompresUtil(mActivity);
            String avatarPath = bmpComp.reSizeBitmap2File(path, mActivity);
            if (avatarPath == null) {
                isSuccess = false;
            } else {
                av = new File(avatarPath);
            }
        } catch (Throwable throwable) {
            isSuccess = false;
            throwable.printStackTrace();
        }

        if (!isSuccess) {
            Toast.makeText(mActivity, ResourceHelper.getString(R.string.photo_compress_fail), Toast.LENGTH_SHORT).show();
            return;
        }
        File imgfile = av;
        AppService.getInstance().uploadAttachAsync(av, new IAsyncCallback<ApiDataResult<UploadAttachResult>>() {
            @Override
            public void onError(ErrorInfo error) {
                ChatMessageEvent msg = new ChatMessageEvent(-1, 256L, 0, "", "", avatar, name, "", ts, "#4d4d4d");
                msg.filePath = imgfile.getPath();
                msg.isReaded = true;
                msg.contentType = 1;
                EventBus.getDefault().post(msg);
            }

            @Override
            public void onComplete(ApiDataResult<UploadAttachResult> result) {
                boolean isSucc = true;

                String text = null;
                if(result == null || result.data == null || TextUtils.isEmpty(result.data.url)) {
                    isSucc = false;
                } else {
                    text = getImageContent(result.data.url);
                }
                if(isSucc) {
                    JSONObject content = new JSONObject();
                    try {
                        content.put("version", 1);
                        content.put("content", text);
                        content.put("from", mFrom);
                    } catch (JSONException e) {
                    }

                    // Image records use ts for both the chat upload and the local event.
                    AppService.getInstance().uploadChatAsync(mUploadUrl, ts, content.toString(), null);

                    ChatMessageEvent msg = new ChatMessageEvent(-1, 256L, 0, "", "", avatar, name, text, ts, "#4d4d4d");
                    msg.filePath = imgfile.getPath();
                    msg.url = result.data.url;
                    msg.isReaded = true;
                    msg.contentType = 1;
                    EventBus.getDefault().post(msg);
                } else {

                    ChatMessageEvent msg = new ChatMessageEvent(-1, 256L, 0, "", "", avatar, name, "", ts, "#4d4d4d");
                    msg.filePath = imgfile.getPath();
                    msg.isReaded = true;
                    msg.contentType = 1;
                    EventBus.getDefault().post(msg);
                }
            }
        });
    }

    /**
     * For vid "u" and duration 7 this returns "[audio=u,7/]".
     */
    private String getVoiceContent(String vid, int duration) {
        return "[audio=" + vid + "," + duration + "/]";
    }
    /**
     * For vid "u" this returns "[img=u/]".
     */
    private String getImageContent(String vid) {
        return "[img=" + vid + "/]";
    }

    public void choosePic()
    {

        // Starts the gallery pick from mActivity. Sending happens later through sendImageMsg.
        PhotoUtil.getIconFromPhoto(mActivity);
    }


    public void chooseCap()
    {
        // Keeps the camera's output URI so sendImageMsg can locate the captured photo through
        // getTempUri.
        mTempuri = PhotoUtil.camera(mActivity);

    }
}
