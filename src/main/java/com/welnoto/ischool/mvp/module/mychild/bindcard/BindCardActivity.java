/*
 * Shows the face images already on record for one uid in four slots and lets the user retake any
 * of them. beforeInit reads the uid and closes the screen if it is empty. init creates the
 * presenter and wires up pull-to-refresh and the four slot buttons. Both onStart and a pull
 * refresh ask the presenter for the images. The presenter answers through updateImage, which
 * places each image in its slot by angle, and through hideSwipeLoading, which ends the refresh
 * animation. Each slot button opens the intermediate screen with its own title and angle, and
 * onDestroy releases the presenter.
 */
package com.welnoto.ischool.mvp.module.mychild.bindcard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.andedu.teacher.R;
import com.scwang.smartrefresh.header.PhoenixHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.model.IdentifyImageList;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.BindCardItemLayout;
import com.welnoto.ischool.view.TitleView;

import java.util.List;

/**
 * 功 能: 绑定人脸界面
 */
public class BindCardActivity extends ActivityBase implements BindCardContract.BindCardView, OnRefreshListener {
    private static final String UID = "com.welnoto.ischool.mvp.module.mychild.bindcard.BindCardActivity_UID";
    @BindView(R.id.head_bg)
    LinearLayout mHeadBg;
    @BindView(com.welnoto.ischool.R.id.titleView)
    TitleView mTitleView;
    @BindView(com.welnoto.ischool.R.id.item_face)
    BindCardItemLayout mItemFace;
    @BindView(com.welnoto.ischool.R.id.item_face2)
    BindCardItemLayout mItemFace2;
    @BindView(com.welnoto.ischool.R.id.item_left)
    BindCardItemLayout mItemLeft;
    @BindView(com.welnoto.ischool.R.id.item_right)
    BindCardItemLayout mItemRight;
    @BindView(com.welnoto.ischool.R.id.layout_refresh)
    SmartRefreshLayout mLayoutRefresh;
    /**
     * Created in init and cleared in onDestroy. onStart and onRefresh call it without a null
     * check.
     */
    private BindCardPresenterImpl mPresenter;
    private String mUid;

    public static void start(Context context, String uid) {
        Intent intent = new Intent(context, BindCardActivity.class);
        intent.putExtra(UID, uid);
        context.startActivity(intent);
    }

    @Override
    protected int getContentViewLayoutID() {
        return com.welnoto.ischool.R.layout.activity_bind_card;
    }

    @Override
    protected void beforeInit() {
        super.beforeInit();
        mUid = getIntent().getStringExtra(UID);
        // An empty or null uid closes the screen, because every image request and every slot
        // button passes this uid on.
        if (TextUtils.isEmpty(mUid)) {
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs every time the screen becomes visible again. Images saved after the user left this
        // screen are therefore requested again when they return.
        mPresenter.getIdentifyImage(mUid);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // The presenter keeps this activity as its view, so results come back through updateImage,
        // showError and hideSwipeLoading.
        mPresenter = new BindCardPresenterImpl(this);
        mHeadBg.setBackgroundColor(ResourceHelper.getColor(com.welnoto.ischool.R.color.main_color, false));
        mTitleView.setLeftButtonAsFinish(this);
        mLayoutRefresh.setRefreshHeader(new PhoenixHeader(this));
        mLayoutRefresh.setOnRefreshListener(this);
        mLayoutRefresh.setPrimaryColorsId(com.welnoto.ischool.R.color.blue);
        // Each slot button opens BindCardMidActivity with its own title string and angle. The
        // pairs are 13 for item_face, 3 for item_face2, 5 for item_right and 1 for item_left.
        // updateImage uses the same pairs to place the returned images.
        mItemFace.setIconBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BindCardMidActivity.start(BindCardActivity.this, getResourceString(com.welnoto.ischool.R.string.bind_card_mid_face), mUid, 13);
            }
        });
        mItemFace2.setIconBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BindCardMidActivity.start(BindCardActivity.this, getResourceString(com.welnoto.ischool.R.string.bind_card_mid_face2), mUid, 3);
            }
        });
        mItemRight.setIconBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BindCardMidActivity.start(BindCardActivity.this, getResourceString(com.welnoto.ischool.R.string.bind_card_mid_right), mUid, 5);
            }
        });
        mItemLeft.setIconBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BindCardMidActivity.start(BindCardActivity.this, getResourceString(com.welnoto.ischool.R.string.bind_card_mid_left), mUid, 1);
            }
        });
    }

    @Override
    public void showSwipeLoading() {
    }

    @Override
    public void hideSwipeLoading() {
        // Ends the pull-to-refresh header after a 1000 ms delay. Both a pull refresh and the
        // request from onStart end here.
        mLayoutRefresh.finishRefresh(1000);
    }

    @Override
    public void showError(String errorMessage) {
        ToastyUtil.showError(errorMessage);
    }

    @Override
    public void updateImage(List<IdentifyImageList.IdentifyImageModel> list) {
        // Each entry goes to a slot by angle using the same pairs as the slot buttons; for
        // example, angle 5 updates mItemRight. Angles other than 13, 1, 5 and 3 are ignored. A
        // later entry with the same angle overwrites the earlier image, and an empty list leaves
        // every slot unchanged.
        for (int i = 0; i < list.size(); i++) {
            IdentifyImageList.IdentifyImageModel identifyImageModel = list.get(i);
            switch (identifyImageModel.angle) {
                case 13:
                    mItemFace.setImageFromUrl(identifyImageModel.current.image);
                    break;
                case 1:
                    mItemLeft.setImageFromUrl(identifyImageModel.current.image);
                    break;
                case 5:
                    mItemRight.setImageFromUrl(identifyImageModel.current.image);
                    break;
                case 3:
                    mItemFace2.setImageFromUrl(identifyImageModel.current.image);
                    break;
            }

        }
    }

    @Override
    public void detectFaceSuccess() {

    }

    @Override
    public void needBiopsy(boolean needBiopsy) {

    }

    @Override
    public void onRefresh(RefreshLayout layout) {
        mPresenter.getIdentifyImage(mUid);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Skips cleanup when no presenter exists. After unSubscribe the reference is cleared, so a
        // repeated call does nothing.
        if (mPresenter != null) {
            mPresenter.unSubscribe();
            mPresenter = null;
        }
    }
}
