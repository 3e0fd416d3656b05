/*
 * Shows an instruction screen for one capture angle before the photo step. start packs a title,
 * uid and angle into the intent, and beforeInit reads them back. init sets the title and chooses
 * the instruction text by angle. The start button passes all three values on to
 * BindCardTakeActivity. The view fields are bound in onCreate, right after the base class's
 * onCreate.
 */
package com.welnoto.ischool.mvp.module.mychild.bindcard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.view.TitleView;

/**
 * 功 能: 绑定人脸的中间页
 */
public class BindCardMidActivity extends ActivityBase {
    private static final String DATA = "com.welnoto.ischool.mvp.module.mychild.bindcard.BindCardMidActivity_DATA";
    private static final String UID = "com.welnoto.ischool.mvp.module.mychild.bindcard.BindCardMidActivity_UID";
    private static final String ANGLE = "com.welnoto.ischool.mvp.module.mychild.bindcard.BindCardMidActivity_ANGLE";
    @BindView(R.id.titleView)
    TitleView mTitleView;
    @BindView(R.id.tv_text)
    TextView mTvText;
    private String title;
    private String uid;
    private int angle;

    public static void start(Context context, String title, String uid, int angle) {
        Intent intent = new Intent(context, BindCardMidActivity.class);
        intent.putExtra(DATA, title);
        intent.putExtra(UID, uid);
        intent.putExtra(ANGLE, angle);
        context.startActivity(intent);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_bind_card_mid;
    }

    @Override
    protected void beforeInit() {
        super.beforeInit();
        Intent intent = getIntent();
        title = intent.getStringExtra(DATA);
        uid = intent.getStringExtra(UID);
        // Defaults to 0 when the extra is absent. No case in init matches 0, so the text view is
        // left unchanged.
        angle = intent.getIntExtra(ANGLE, 0);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mTitleView.setLeftButtonAsFinish(this);
        mTitleView.setTitle(title);
        // Uses the same angle values as BindCardActivity's slots: 13 picks bind_card_text_face, 1
        // bind_card_text_left, 5 bind_card_text_right and 3 bind_card_text_face2. Any other value
        // sets no text.
        switch (angle) {
            case 13:
                mTvText.setText(getResourceString(R.string.bind_card_text_face));
                break;
            case 1:
                mTvText.setText(getResourceString(R.string.bind_card_text_left));
                break;
            case 5:
                mTvText.setText(getResourceString(R.string.bind_card_text_right));
                break;
            case 3:
                mTvText.setText(getResourceString(R.string.bind_card_text_face2));
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds mTitleView, mTvText and the start button's click through
        // BindCardMidActivity_ViewBinding, once the base class's onCreate has returned.
        ButterKnife.bind(this);

    }

    @OnClick(R.id.btn_start)
    public void onViewClicked() {
        // Passes the title, uid and angle on unchanged, so the photo screen works on the same slot
        // the user picked.
        BindCardTakeActivity.Companion.start(this, title, uid, angle);
    }
}
