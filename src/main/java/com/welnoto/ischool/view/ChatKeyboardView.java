/*
 * A chat input bar that lets the user switch between typing a text message and holding a button to
 * record a voice message, and passes each user action to listeners set by the owner. Both
 * constructors inflate the input layout and wire every child through bindViews. Clicks go through
 * onClick, and presses on the voice button go through a touch listener that drives a three-value
 * recording state shown on that button. The text, image and voice listeners are null until set,
 * and each callback is skipped while its listener is null.
 */
package com.welnoto.ischool.view;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.util.ResourceHelper;

import java.util.Timer;
import java.util.TimerTask;

public class ChatKeyboardView extends RelativeLayout implements View.OnClickListener{
    /**
     * The three recording states are used only by changeState, which swaps the voice button's
     * background and label; STATE_WANT_TO_CANCEL looks the same as STATE_RECORDING and differs
     * only in what onMove reports.
     */
    private static final int STATE_NORMAL = 1; //默认状态
    private static final int STATE_RECORDING = 2; //正在录音
    private static final int STATE_WANT_TO_CANCEL = 3; //取消发送
    /**
     * Margin in pixels above and below the voice button inside which a moving finger still counts
     * as recording; there is no such margin sideways.
     */
    private static final int DISTANCE_Y_CANCEL = 50; //判定取消发送的纵向距离
    private static final int STYLE_VOICE = 1; //语音消息
    private static final int STYLE_TEXT = 2; //文本消息

    private Context mContext;
    private IconTextView mLeft_btn;   // 用于切换语音和文本输入
    private TextView mInput_editvoice;  // 录制语音消息的按钮
    public EditText mInput_edittext;  // 接收文本消息
    private IconTextView mSend_image_btn;  // 选择图片
    private TextView mSend_message_btn;  // 发送消息;
    private int mCurState = STATE_NORMAL;
    /**
     * Starts in text mode, so the first press of the left button switches to voice input.
     */
    private int editStyle = STYLE_TEXT;

    // ----------------------  回调机制   ---------------------------
    private SendTextListenter textClickListenter;  // 点击发送按钮回调
    /**
     * Receives the image button view itself when that button is pressed.
     */
    private View.OnClickListener imageClickListenter; // 点击图片回调
    private SendVoiceListenter sendVoiceListenter;

    public ChatKeyboardView(Context context) {
        super(context);
        mContext = context;
        initView();
    }
    public ChatKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    /**
     * Runs from both constructors, so the child views and their listeners exist as soon as the
     * view is built.
     */
    private void initView() {
        View chatFunctionLayout = LayoutInflater.from(mContext).inflate(R.layout.view_chat_input,null);
        bindViews(chatFunctionLayout);
        addView(chatFunctionLayout);
    }
    
    private void bindViews(View chatFunctionLayout) {
        mLeft_btn = (IconTextView) chatFunctionLayout.findViewById(R.id.left_btn);
        mSend_image_btn = (IconTextView) chatFunctionLayout.findViewById(R.id.send_image_btn);
        
        // One vertical gradient runs from blue at the top of the glyph to green at a height equal
        // to the text size, clamped beyond that, and the same shader is shared by the paint of
        // both icon buttons.
        LinearGradient linearGradient = new LinearGradient(0, 0, 0, mLeft_btn.getPaint().getTextSize(), ResourceHelper.getColor(R.color.blue), ResourceHelper.getColor(R.color.green), Shader.TileMode.CLAMP);
        mLeft_btn.getPaint().setShader(linearGradient);
        mSend_image_btn.getPaint().setShader(linearGradient);
        
        mInput_edittext = (EditText) chatFunctionLayout.findViewById(R.id.input_edittext);
        mInput_editvoice = (TextView) chatFunctionLayout.findViewById(R.id.input_editvoice);
        mSend_message_btn = (TextView) chatFunctionLayout.findViewById(R.id.send_message_btn);

        // This view is the click listener for all four controls, and onClick tells them apart by
        // id.
        mInput_editvoice.setOnClickListener(this);
        mLeft_btn.setOnClickListener(this);
        mSend_image_btn.setOnClickListener(this);
        mSend_message_btn.setOnClickListener(this);

        //语音消息触屏监听
        mInput_editvoice.setOnTouchListener(new VoictTouchListenter());
        // The keyboard's send action does the same as the send button: it hands the edit text to
        // the text listener, which reads the message from it.
        TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId){
                    case EditorInfo.IME_ACTION_SEND:
                        // 点击发送
                        if (textClickListenter != null){
                            textClickListenter.onTextClick(mInput_edittext);
                        }
                        break;
                    default:
                        break;
                }
                // Returns true for every action id, so actions other than send are consumed
                // without effect.
                return true;
            }
        };
        mInput_edittext.setOnEditorActionListener(onEditorActionListener);
    }

    //控件点击监听
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.left_btn:
                // Toggles between the two input modes and sets the left icon to show the mode that
                // the next press switches to.
                switch (editStyle) {
                    case STYLE_VOICE:
                        editStyle = STYLE_TEXT;

                        mInput_edittext.setVisibility(VISIBLE);
                        mInput_editvoice.setVisibility(GONE);
                        mLeft_btn.setText((getResources().getString(R.string.icon_voicemessage)));
                        // Focus is taken first, and the keyboard request runs 200 ms later on a
                        // timer thread.
                        mInput_edittext.requestFocus();
                        Timer timer = new Timer();
                        // 延迟弹出软键盘
                        TimerTask timerTask = new TimerTask() {
                            @Override
                            public void run() {
                                InputMethodManager manager = ((InputMethodManager) mInput_edittext
                                        .getContext().getSystemService(
                                                Context.INPUT_METHOD_SERVICE));
                                manager.showSoftInput(mInput_edittext, 0);
                            }
                        };
                        timer.schedule(timerTask, 200);
                        break;
                    case STYLE_TEXT:
                        // Hides the keyboard while the edit text is still visible, since the
                        // window token comes from that field.
                        editStyle = STYLE_VOICE;

                        ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE))
                                .hideSoftInputFromWindow(mInput_edittext.getWindowToken(), 0);
                        mInput_edittext.setVisibility(GONE);
                        mInput_editvoice.setVisibility(VISIBLE);
                        mLeft_btn.setText((getResources().getString(R.string.icon_keyboard)));

                        break;
                }
                break;
            // With no image listener set, the press does nothing and the keyboard stays up.
            case R.id.send_image_btn:
                if (imageClickListenter != null){
                    // 隐藏软键盘后交给外部处理
                    ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(mInput_edittext.getWindowToken(), 0);
                    imageClickListenter.onClick(v);
                }
                break;
            // The edit text itself is passed so the listener can read and clear it; nothing here
            // empties it.
            case R.id.send_message_btn:
                if (textClickListenter != null){
                    textClickListenter.onTextClick(mInput_edittext);
                }
                break;
        }

    }

    //判断是否要取消录音
    private boolean wantToCancel(int x, int y)
    {
        // x and y are relative to the voice button. With a button 100 pixels high, a y of -60 or
        // 151 means cancel, while a y of -50 or 150 still counts as recording.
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
     * Enabled shows the normal recorder background; disabled shows the recording background.
     */
    public void enableVoiceButton(boolean enabled) {
        mInput_editvoice.setEnabled(enabled);
        mInput_editvoice.setClickable(enabled);
        if (enabled) {
            mInput_editvoice.setBackgroundResource(R.drawable.btn_recorder_normal);
        } else {
            mInput_editvoice.setBackgroundResource(R.drawable.btn_recording);
        }
    }

    /**
     * Every callback receives the same button view. ACTION_CANCEL is handled like ACTION_UP, and
     * onClickUp carries no cancel flag, so the listener must keep the last onMove flag to decide
     * whether to send or drop the recording.
     */
    private class VoictTouchListenter implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            int x = (int) event.getX();
            int y = (int) event.getY();
            switch (action) {
                //点击事件发生
                case MotionEvent.ACTION_DOWN:
                    // A down event always starts the recording state.
                    changeState(STATE_RECORDING);
                    if (sendVoiceListenter != null)
                        sendVoiceListenter.onClickDown(v);
                    break;
                //手指移动
                case MotionEvent.ACTION_MOVE:
                    // Every move event reaches the listener, even when the state does not change.
                    if (wantToCancel(x, y)){
                        changeState(STATE_WANT_TO_CANCEL);
                        if (sendVoiceListenter != null)
                            sendVoiceListenter.onMove(v, true);
                    } else {
                        changeState(STATE_RECORDING);
                        if (sendVoiceListenter != null)
                            sendVoiceListenter.onMove(v, false);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    changeState(STATE_NORMAL);
                    if (sendVoiceListenter != null)
                        sendVoiceListenter.onClickUp(v);
                    break;
                default:
                    break;
            }
            // Returning false leaves the event to the button's own handling as well, so its click
            // listener still runs after a tap.
            return false;
        }
    }

    private void changeState(int state) {
        // Move events arrive many times per gesture; this check avoids resetting the background
        // and text when the state is unchanged.
        if (mCurState != state) {
            mCurState = state;
            switch (state) {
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
                default:
                    break;
            }
        }

    }

    public void setSendImageListenter(OnClickListener listener) {
        this.imageClickListenter = listener;
    }

    public void setSendTextListenter(SendTextListenter listenter) {
        this.textClickListenter = listenter;
    }

    public void setSendVoiceListenter(SendVoiceListenter listenter) {
        this.sendVoiceListenter = listenter;
    }

    /**
     * Sets the click listener directly on the text field; this view does not keep a reference to
     * it.
     */
    public void setOnEditTextClickListener(OnClickListener listener) {
        mInput_edittext.setOnClickListener(listener);
    }

    /**
     * Called with the input field both from the send button and from the keyboard's send action.
     */
    public interface SendTextListenter {
        void onTextClick(EditText editText);
    }
    /**
     * Called in order: onClickDown, then any number of onMove, then onClickUp. isCancel is true
     * while the finger is outside the cancel bounds.
     */
    public interface SendVoiceListenter {
        void onClickDown(View view);

        void onClickUp(View view);

        void onMove(View view, boolean isCancel);
    }
}
