/*
 * Shows another user's profile, loaded by uid from the server, and leads to their home page or a
 * chat. init compares the uid with the logged-in user to pick the row label and hide the chat
 * button, then requests the user info asynchronously. A successful answer goes through show, which
 * stores it in mUser and fills the views. onViewClicked acts only once mUser is set, so taps
 * before the load finishes, or after it fails, do nothing.
 */
package com.welnoto.ischool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.model.LoginUser;
import com.welnoto.ischool.model.User;
import com.welnoto.ischool.util.GlideUtil;
import com.welnoto.ischool.util.ToastyUtil;

/**
 * 详细资料: another user's detail (the uid "EXTRA_DATA_UID" names): avatar, name, gender and
 * signature; the row to their home page, and the button that starts a chat with them.
 */
public class UserDetailActivity extends ActivityBase {

    /**
     * Intent extra key holding the uid as a long. A missing extra reads as 0.
     */
    public static final String EXTRA_DATA_UID = "EXTRA_DATA_UID";

    ImageView informationDetailImage;
    TextView informationDetailName;
    TextView informationSex;
    TextView informationMySpace;
    TextView informationSignature;
    TextView serviceDetailBtn;
    LinearLayout layoutMySpace;

    /**
     * Stays null until the info request succeeds, and guards onViewClicked.
     */
    private User mUser;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_user_detail;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        titleBar.setTitle(R.string.user2_detail_title);
        titleBar.setLeftButtonText(getResourceString(R.string.icon_back));
        titleBar.setLeftButtonAsFinish(this);
        long uid = getIntent().getLongExtra(EXTRA_DATA_UID, 0);
        LoginUser me = AppService.getInstance().getCurrentUser();
        // With no logged-in user, mine is false, so the page is treated as someone else's.
        boolean mine = me != null && me.uid == uid;
        informationMySpace.setText(mine ? R.string.user_my_home_page : R.string.user2_detail_his_page);
        // no chat with oneself
        serviceDetailBtn.setVisibility(mine ? View.GONE : View.VISIBLE);
        AppService.getInstance().getUserInfoAsync(uid, new IAsyncCallback<ApiDataResult<User>>() {
            @Override
            public void onComplete(ApiDataResult<User> result) {
                // The answer may arrive after the screen is gone, so views are touched only while
                // canUpdateUI allows it.
                if (!canUpdateUI()) {
                    return;
                }
                // Success needs resultCode 0 and non-null data. Otherwise the server's resultMsg
                // is shown, or the generic message when no result came back at all.
                if (result != null && result.resultCode == 0 && result.data != null) {
                    show(result.data);
                } else {
                    ToastyUtil.showError(result == null ? getString(R.string.bind_moblie_toast4) : result.resultMsg);
                }
            }

            @Override
            public void onError(ErrorInfo error) {
                ToastyUtil.showError(getString(R.string.bind_moblie_toast4));
            }
        });
    }

    private void show(User user) {
        mUser = user;
        informationDetailName.setText(user.userName);
        // 1 is male and 0 female, as the user's own info screen reads it
        informationSex.setText(user.gender == 1 ? "男" : user.gender == 0 ? "女" : "");
        informationSignature.setText(TextUtils.isEmpty(user.signature)
                ? getString(R.string.activity_personal_info_say_something) : user.signature);
        GlideUtil.setAvatar(user.icon, informationDetailImage);
    }

    public void onViewClicked(View view) {
        // Both targets below use the loaded user's uid, not the incoming extra, so nothing starts
        // until loading has succeeded.
        if (mUser == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.layout_my_space:
                startActivity(new Intent(this, MyHomePageActivity.class)
                        .putExtra(MyHomePageActivity.EXTRA_DATA_UID, mUser.uid));
                break;
            case R.id.service_detail_btn:
                // The chat is addressed by the uid turned into a string, with chat type "0".
                startActivity(new Intent(this, ChatActivity.class)
                        .putExtra(ChatActivity.EXTRA_CHAT_ID, "" + mUser.uid)
                        .putExtra(ChatActivity.EXTRA_CHAT_TITLE, mUser.userName)
                        .putExtra(ChatActivity.EXTRA_CHAT_TYPE, "0"));
                break;
            default:
                break;
        }
    }
}
