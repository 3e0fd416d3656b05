/*
 * Shows a document through the WIS view base class and turns drawing off once the document loads.
 * initModule tags the module, sets visibility and starts the service: Init with the access
 * credentials, registerCallback(this), then InitWIS with the activity and document id. Service
 * events arrive in onEventCallback and are repacked as Messages for handler. handler records
 * successful initialization and sizes the view when the document loads. destroyModule disconnects
 * only after initialization succeeded.
 */
package com.welnoto.ischool.interactive.module;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.draremex.wislib.Interface.WISCallback;
import com.draremex.wislib.view.WISView;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.interactive.model.Metadata;

import org.json.JSONException;
import org.json.JSONObject;

public class LegacySlideView extends WISView implements Module, WISCallback {

    public ModuleCore mModuleCore = null;
    /**
     * Document id taken from data.wisid and passed to InitWIS.
     */
    public String mWisId = "";

    private String ACCESS_ID = "YOUR_WIS_ACCESS_ID";
    private String ACCESS_KEY = "YOUR_WIS_ACCESS_KEY";

    private ActivityBase mActivity = null;
    /**
     * Becomes true only when handler receives event 2000; destroyModule checks it before calling
     * Disconnect.
     */
    private boolean mWisLoadSuccess = false;

    private static final String TAG = LegacySlideView.class.getSimpleName();

    /**
     * Target height in pixels for the loaded document. Set it through setViewHeight before the
     * load-finished event, or the view is sized 0 by 0.
     */
    private int mWisHeight = 0;

    public LegacySlideView(Context context) {
        super(context);
    }

    public LegacySlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LegacySlideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initModule(ActivityBase context, Metadata data) {
        mActivity = context;
        initModule(data);
    }

    /**
     * super still processes the touch, but returning false reports the event to dispatch as
     * unconsumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean isTouched = super.onTouchEvent(event);
        return false;
    }

    @Override
    public void initModule(Metadata data) {
        mModuleCore = new ModuleCore(ModuleCore.MODULE_LEGACY_SLIDE, data.message_filter);
        mWisId = data.wisid;

        if(data.visible) {
            this.setVisibility(VISIBLE);
        } else {
            this.setVisibility(GONE);
        }
        initWis();
    }

    public void destroyModule() {
        try {
            // Disconnect is skipped if initialization never succeeded, and any exception it throws
            // is swallowed so teardown continues.
            if(mWisLoadSuccess) {
                Disconnect();
            }
        }catch (Exception e) {

        }

    }

    public void setViewHeight(int height) {
        mWisHeight = height;
    }

    /**
     * registerCallback comes before InitWIS, so onEventCallback is already installed when loading
     * starts.
     */
    private void initWis() {
        Init(ACCESS_ID, ACCESS_KEY);
        registerCallback(this);
        InitWIS(mActivity, mWisId);
    }

    @Override
    public void onEventCallback(int eventIndex, String strMessage) {
        if (handler != null) {
            Message msg = new Message();
            msg.what = eventIndex;

            Bundle data = new Bundle();
            data.putString("msg", strMessage);

            msg.setData(data);

            handler.sendMessage(msg);
        }
    }

    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * constructs the view. Code 2000 changes state, 2006 resizes the view, and the other codes
     * only log.
     */
    public Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 2000:
                    Log.d(TAG, "WIS服务初始化成功!");
                    mWisLoadSuccess = true;
                    break;

                case 2001:
                    Log.d(TAG, "WIS服务初始化失败!");
                    break;

                case 3010:
                    Log.d(TAG, "WIS网络请求错误!");
                    break;

                case 2003:
                    Log.d(TAG, "WIS服务正在连接!");
                    break;

                case 2004:
                    Log.d(TAG, "WIS服务正在重连!");
                    break;

                case 2005:
                    Log.d(TAG, "WIS服务连接关闭!");
                    break;

                case 2002:
                    Log.d(TAG, "WIS用户更新：" + msg.getData().getString("msg"));
                    break;

                case 3007:
                    Log.d(TAG, "WIS文档页改变：" + msg.getData().getString("msg"));
                    break;

                case 3009:
                    Log.d(TAG, "WIS获取文档列表：" + msg.getData().getString("msg"));
                    break;

                case 2006:
                    Log.d(TAG, "WIS文档加载完成!");
                    // The message text is JSON holding the document's width and height.
                    onDocLoadFinish(msg.getData().getString("msg"));
                    break;
            }
        }
    };

    /**
     * Turns off drawing, sets the view height to mWisHeight and scales the width to keep the
     * document's aspect ratio. Example: mWisHeight 600 and a 1024 by 768 document give 600 * 1024
     * / 768 = 800 px. The cast requires a RelativeLayout parent. On bad JSON the stack trace is
     * printed and the size is left unchanged.
     */
    private void onDocLoadFinish(String msg) {
        //设置画板禁止绘画
        AllowDraw(false);

        try {
            JSONObject jsonObject = new JSONObject(msg);
            int width = jsonObject.optInt("width");
            int height = jsonObject.optInt("height");

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.getLayoutParams();
            lp.height = mWisHeight;
            lp.width = lp.height * width / height;
            this.setLayoutParams(lp);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static int getViewHeight() {
        return 0;
    }
}
