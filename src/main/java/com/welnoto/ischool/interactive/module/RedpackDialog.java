/*
 * Walks the user through grabbing one red packet. The dialog opens in the grab state and cannot be
 * closed with back or an outside touch. The button first calls grabRedpacketAsync, and an accepted
 * result leads to getRedpackInfo. That detail picks the cash view with a count or the gift view
 * with a title and image, while any error or other result picks the no-packet view. Each result
 * view sets mStatus, resizes the root for the current orientation and turns the button into a
 * close button that dismisses the dialog.
 */
package com.welnoto.ischool.interactive.module;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.model.RedpackInfo;
import com.welnoto.ischool.util.AttachHelper;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.UnitUtil;

public class RedpackDialog extends Dialog implements View.OnClickListener{
    private RelativeLayout mRlRoot;
    private RelativeLayout mRlGet;
    private RelativeLayout mRlOpen;
    private RelativeLayout mRlNo;
    private ImageView mIvOpenIconPrompt;
    private TextView mTvOpenIconCount;
    private TextView mTvOpenGiftPrompt;
    private ImageView mTvOpenCenter;
    private Button mBtn;

//    红包状态：
//            0: 未手动拆开
//            -5，已经领过红包
//            1: 现金红包已拆开
//            2: 实物红包已拆开
//            3: 红包已经结束
    private static final int STATUS_GET = 0;
    private static final int STATUS_REUSE = -5;
    private static final int STATUS_OPEN_ICON = 1;
    private static final int STATUS_OPEN_GIFT = 2;
    private static final int STATUS_NO = 3;
    /**
     * Current step; it decides what the button does and whether setHeight resizes anything.
     */
    private int mStatus;

    private Activity mActivity;
    /**
     * Packet id sent with both the grab request and the detail request.
     */
    private int mId;
    /**
     * Destination passed only to grabRedpacketAsync.
     */
    private String mDst;

    public RedpackDialog(Activity activity, int id, String dst) {
        super(activity, R.style.transparentFrameWindowStyle);

        mActivity = activity;
        mId = id;
        mDst = dst;
        mStatus = STATUS_GET;
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_interactive_redpack);
        // Must follow setContentView, since findViewById finds these views only once the layout is
        // inflated.
        bindViews();

        WindowManager.LayoutParams wmlp = getWindow().getAttributes();
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Stretches the dialog window to its parent's width.
        onWindowAttributesChanged(wmlp);
    }

    private void bindViews(){
        mRlRoot = (RelativeLayout)findViewById(R.id.layout_bg);

        mRlGet = (RelativeLayout)findViewById(R.id.layout_get);
        mRlOpen = (RelativeLayout)findViewById(R.id.layout_open);
        mRlNo = (RelativeLayout)findViewById(R.id.layout_no);

        mIvOpenIconPrompt = (ImageView)findViewById(R.id.open_icon_prompt);
        mTvOpenIconCount = (TextView)findViewById(R.id.open_icon_count);
        mTvOpenGiftPrompt = (TextView)findViewById(R.id.open_gift_prompt);
        mTvOpenCenter = (ImageView)findViewById(R.id.open_center);

        mBtn = (Button)findViewById(R.id.btn);
        mBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn) {
            // Only the grab step calls the server; once a result is shown, the same button just
            // closes the dialog.
            if (mStatus == STATUS_GET) {
                AppService.getInstance().grabRedpacketAsync(mDst, mId, new IAsyncCallback<ApiDataResult<Integer>>() {
                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        noRedpack();
                    }

                    @Override
                    public void onComplete(ApiDataResult<Integer> ret) {
                        // Result code 0 with data 1, 2 or -5 goes on to load the detail, so an
                        // already-grabbed packet still shows its detail. Anything else, such as
                        // data 3, shows the no-packet view.
                        if (ret.resultCode == 0 && (ret.data == 1 || ret.data == 2 || ret.data == -5)) {
                            getRedpackInfo();
                        } else {
                            noRedpack();
                        }
                    }
                });
            } else if (mStatus == STATUS_OPEN_ICON || mStatus == STATUS_OPEN_GIFT || mStatus == STATUS_NO) {
                this.dismiss();
            }
        }
    }

    /**
     * Fetches this user's grab detail for mId. Type "1" shows the cash view with grabCount and "2"
     * shows the gift view with title and image. A missing detail, a non-zero result code, any
     * other type or a request error shows the no-packet view.
     */
    private void getRedpackInfo() {
        AppService.getInstance().getMyRedpacketGrabDetailAsync(mId, new IAsyncCallback<ApiDataResult<RedpackInfo>>() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                noRedpack();
            }

            @Override
            public void onComplete(ApiDataResult<RedpackInfo> ret) {
                if (ret.resultCode == 0 && ret.data != null) {
                    if (ret.data.type.equals("1")) {
                        iconRedpack(ret.data.grabCount);
                    } else if (ret.data.type.equals("2")) {
                        giftRedpack(ret.data.title, ret.data.image);
                    } else {
                        noRedpack();
                    }
                } else {
                    noRedpack();
                }
            }
        });
    }

    /**
     * mStatus changes before setHeight because setHeight ignores calls in the grab state.
     * Landscape gives 315 dp, portrait gives 325 dp, and any other orientation keeps the current
     * height.
     */
    private void iconRedpack(String num) {
        mStatus = STATUS_OPEN_ICON;
        if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setHeight(UnitUtil.dip2px(315));
        } else if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setHeight(UnitUtil.dip2px(325));
        }
        mRlRoot.setBackgroundResource(R.drawable.redpack_open_bg);
        mIvOpenIconPrompt.setVisibility(View.VISIBLE);
        mTvOpenIconCount.setText(num);
        mTvOpenIconCount.setVisibility(View.VISIBLE);
        mTvOpenGiftPrompt.setVisibility(View.GONE);
        mTvOpenCenter.setImageResource(R.drawable.redpack_open_icon_center);

        mRlGet.setVisibility(View.GONE);
        mRlOpen.setVisibility(View.VISIBLE);
        mRlNo.setVisibility(View.GONE);
        mBtn.setText(ResourceHelper.getString(R.string.redpack_close));
    }

    /**
     * Same layout switch as iconRedpack, but the count is replaced by the gift prompt formatted
     * from redpack_get_gift with the name.
     */
    private void giftRedpack(String name, String url) {
        mStatus = STATUS_OPEN_GIFT;
        if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setHeight(UnitUtil.dip2px(315));
        } else if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setHeight(UnitUtil.dip2px(325));
        }
        mRlRoot.setBackgroundResource(R.drawable.redpack_open_bg);
        mIvOpenIconPrompt.setVisibility(View.GONE);
        mTvOpenIconCount.setVisibility(View.GONE);
        mTvOpenGiftPrompt.setText(ResourceHelper.getString(R.string.redpack_get_gift, name));
        mTvOpenGiftPrompt.setVisibility(View.VISIBLE);
        // A null or empty url keeps the bundled gift image. Otherwise Glide loads the raw url from
        // AttachHelper and shows that bundled image while loading and if loading fails.
        if (TextUtils.isEmpty(url)) {
            mTvOpenCenter.setImageResource(R.drawable.redpack_open_gift_center);
        } else {
            Glide.with(mActivity)
                    .load(AttachHelper.getRawUrl(url))
                    .error(R.drawable.redpack_open_gift_center)
                    .placeholder(R.drawable.redpack_open_gift_center)
                    .into(mTvOpenCenter);
        }

        mRlGet.setVisibility(View.GONE);
        mRlOpen.setVisibility(View.VISIBLE);
        mRlNo.setVisibility(View.GONE);
        mBtn.setText(ResourceHelper.getString(R.string.redpack_close));
    }

    /**
     * Shared fallback for every failure path; it switches to redpack_no_bg and shows only the
     * no-packet panel.
     */
    private void noRedpack() {
        mStatus = STATUS_NO;
        if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setHeight(UnitUtil.dip2px(315));
        } else if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setHeight(UnitUtil.dip2px(325));
        }

        mRlRoot.setBackgroundResource(R.drawable.redpack_no_bg);
        mRlGet.setVisibility(View.GONE);
        mRlOpen.setVisibility(View.GONE);
        mRlNo.setVisibility(View.VISIBLE);
        mBtn.setText(ResourceHelper.getString(R.string.redpack_close));
    }

    /**
     * Public so RedpackModule can pass orientation heights. While the dialog is still in the grab
     * state the call is ignored, and the root keeps the height from its layout.
     */
    public void setHeight(int height) {
        if (mStatus != STATUS_GET) {
            ViewGroup.LayoutParams lp = mRlRoot.getLayoutParams();
            lp.height = height;
            mRlRoot.setLayoutParams(lp);
        }
    }
}
