/*
 * Shows a user's home page. init picks the uid (the extra, else the signed-in user), sets the
 * title by whether that uid is the signed-in user's own, and requests the page info. On success
 * show() fills the header views and rebuilds the row of counts from the navigation list; otherwise
 * an error toast is shown.
 */
package com.welnoto.ischool.activity;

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
import com.welnoto.ischool.model.UserHomeInfo;
import com.welnoto.ischool.util.GlideUtil;
import com.welnoto.ischool.util.ToastyUtil;

/**
 * 个人主页: a user's page (the one "EXTRA_DATA_UID" names, else one's own): avatar, name, level,
 * signature, praise count and the page's counts (topics, ...).
 */
public class MyHomePageActivity extends ActivityBase {

    /**
     * Intent extra holding the long uid of the user whose page is shown.
     */
    public static final String EXTRA_DATA_UID = "EXTRA_DATA_UID";

    private long mUid;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.user_activity_home_page;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        LoginUser me = AppService.getInstance().getCurrentUser();
        // Without the extra the own uid is used, and 0 when nobody is signed in; e.g. signed in as
        // 42 with no extra gives 42.
        mUid = getIntent().getLongExtra(EXTRA_DATA_UID, me == null ? 0 : me.uid);
        // Also false when signed out, even though mUid is then 0.
        boolean mine = me != null && me.uid == mUid;
        titleBar.setTitle(mine ? R.string.user_my_home_page : R.string.user_home_page);
        titleBar.setLeftButtonText(getResourceString(R.string.icon_back));
        titleBar.setLeftButtonAsFinish(this);
        AppService.getInstance().getHomePageInfoAsync(mUid, new IAsyncCallback<ApiDataResult<UserHomeInfo>>() {
            @Override
            public void onComplete(ApiDataResult<UserHomeInfo> result) {
                // Only resultCode 0 with data counts as success. A null result shows the fixed
                // error string, and other failures show the server's message.
                if (result != null && result.resultCode == 0 && result.data != null) {
                    show(result.data);
                } else {
                    ToastyUtil.showError(result == null ? getString(R.string.bind_moblie_toast4) : result.resultMsg);
                }
            }

            @Override
            public void onError(IAsyncCallback.ErrorInfo error) {
                ToastyUtil.showError(getString(R.string.bind_moblie_toast4));
            }
        });
    }

    private void show(UserHomeInfo info) {
        // Without userInfo the name, signature and avatar keep their layout values, while level,
        // praise and counts are still set.
        User user = info.userInfo;
        if (user != null) {
            ((TextView) findViewById(R.id.user_home_name)).setText(user.userName);
            ((TextView) findViewById(R.id.user_home_sign)).setText(TextUtils.isEmpty(user.signature)
                    ? getString(R.string.activity_personal_info_say_something) : user.signature);
            GlideUtil.setAvatar(user.icon, (ImageView) findViewById(R.id.user_home_avatar));
        }
        ((TextView) findViewById(R.id.user_home_level)).setText(info.levelName);
        ((TextView) findViewById(R.id.user_home_praise)).setText(getString(R.string.user_home_praise, info.praiseCount));
        LinearLayout counts = findViewById(R.id.user_home_counts);
        // Rows are cleared first so that a second show() does not append to the first one; a null
        // navigation list leaves the row empty.
        counts.removeAllViews();
        if (info.navigationList != null) {
            for (UserHomeInfo.Navigation navigation : info.navigationList) {
                // Inflated with the row as parent for its layout params but not attached, then
                // added by addView; each entry shows its count above its name.
                View item = getLayoutInflater().inflate(R.layout.user_item_two_lines, counts, false);
                ((TextView) item.findViewById(R.id.user_item_title)).setText(String.valueOf(navigation.count));
                ((TextView) item.findViewById(R.id.user_item_text)).setText(navigation.name);
                counts.addView(item);
            }
        }
    }
}
