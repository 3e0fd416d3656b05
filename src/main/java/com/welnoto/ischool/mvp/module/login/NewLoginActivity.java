package com.welnoto.ischool.mvp.module.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.welnoto.ischool.App;
import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivatedNoticeActivity;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.activity.WebViewActivity;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.config.AppConfig;
import com.welnoto.ischool.config.FlavorConfigKt;
import com.welnoto.ischool.model.LoginUser;
import com.welnoto.ischool.util.BroadcastUtil;
import com.welnoto.ischool.util.CacheUtil;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.KeyboardUtils;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.util.UpdateUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The launcher: the login screen. On the app's start (IS_FIRST_IN, true unless the screen is
 * opened by logging out) a saved login (the last user and the sign-on ticket) signs in by itself
 * behind the start-up page, which shows the cached ad; otherwise the user types the account and
 * password. After login the home screen (or the activation notice) opens once the presenter's
 * three seconds have passed. An ad opened from the start-up page is told the outcome
 * (AD_CLICK_ACTION with IS_TO_HOME) and opens the next screen itself when closed.
 */
public class NewLoginActivity extends ActivityBase implements LoginContract.View {

    /** Boolean extra: false when opened by logging out, so no saved login is used. */
    public static final String IS_FIRST_IN = "com.welnoto.ischool.mvp.module.login.NewLoginActivity.IS_FIRST_IN";
    /** Broadcast to the ad page opened from here once login is done. */
    public static final String AD_CLICK_ACTION = "com.welnoto.ischool.mvp.module.login.NewLoginActivity.AD_CLICK_ACTION";
    /** Boolean extra of AD_CLICK_ACTION: the home screen is next (false: the activation notice). */
    public static final String IS_TO_HOME = "com.welnoto.ischool.mvp.module.login.NewLoginActivity.IS_TO_HOME";

    private LoginPresenter mPresenter;
    private EditText mUsername;
    private EditText mPassword;
    private Button mLoginButton;
    private View mSplash;
    /** The ad page was opened from the start-up page. */
    private boolean mAdOpened;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_new_login;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mPresenter = new LoginPresenter(this);
        mUsername = findViewById(R.id.login_username);
        mPassword = findViewById(R.id.login_password);
        mLoginButton = findViewById(R.id.login_button);
        mSplash = findViewById(R.id.login_splash);
        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        AppConfig appConfig = AppConfig.getInstance();
        String lastUser = appConfig.getLastLoginUserName();
        // Only the name is filled in; the password field stays empty.
        mUsername.setText(lastUser);
        // Paired with unSubscribe in onDestroy.
        mPresenter.subscribe();
        // Signs in by itself only if all three hold: not opened by logging out (a missing extra
        // counts as true), a saved user name and a saved ticket.
        if (getIntent().getBooleanExtra(IS_FIRST_IN, true) && !TextUtils.isEmpty(lastUser)
                && !TextUtils.isEmpty(appConfig.getSSOToken())) {
            showSplash();
            // an empty password signs in with the saved sign-on ticket
            mPresenter.loginAsync(lastUser, "");
        }
    }

    @Override
    protected void onDestroy() {
        mPresenter.unSubscribe();
        super.onDestroy();
    }

    private void login() {
        // The name is trimmed but the password is sent as typed. An empty password is refused here
        // because it would mean the ticket login.
        String username = mUsername.getText().toString().trim();
        String password = mPassword.getText().toString();
        if (TextUtils.isEmpty(username)) {
            ToastyUtil.showWarning(getString(R.string.login_username_empty));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastyUtil.showWarning(getString(R.string.login_password_empty));
            return;
        }
        KeyboardUtils.hideSoftInput(this);
        mPresenter.loginAsync(username, password);
    }

    /** The start-up page, with the cached ad while it is on line. */
    private void showSplash() {
        mSplash.setVisibility(View.VISIBLE);
        final CacheUtil cache = CacheUtil.getInstance();
        String path = cache.getAdImagePath();
        if (TextUtils.isEmpty(path) || !new File(path).exists()
                || cache.getAdExpireTs() * 1000 < System.currentTimeMillis()) {
            return;
        }
        Bitmap ad = BitmapFactory.decodeFile(path);
        // decodeFile returns null for a file that is not an image.
        if (ad == null) {
            return;
        }
        ImageView adView = findViewById(R.id.login_ad);
        adView.setImageBitmap(ad);
        adView.setVisibility(View.VISIBLE);
        // Without a link the ad shows but taps do nothing.
        if (!TextUtils.isEmpty(cache.getAdUrl())) {
            findViewById(R.id.login_ad_tip).setVisibility(View.VISIBLE);
            adView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before the page opens, so next() hands the outcome to that page instead
                    // of opening a screen.
                    mAdOpened = true;
                    App.getInstance().setShowAdH5(true);
                    Map<String, Object> data = new HashMap<>();
                    data.put(WebViewActivity.WEBVIEW_TITLE, cache.getAdTitle());
                    data.put(WebViewActivity.WEBVIEW_URL, cache.getAdUrl());
                    IntentUtil.newIntent(NewLoginActivity.this, WebViewActivity.class, data);
                }
            });
        }
    }

    private void hideSplash() {
        mSplash.setVisibility(View.GONE);
    }

    @Override
    public void showError(String errorMsg) {
        // Any error drops the start-up page so the login form can be used.
        hideSplash();
        ToastyUtil.showError(errorMsg);
    }

    @Override
    public void showUpdateDialog(final String username) {
        // The loading indicator is off while the dialog shows and comes back when the login goes
        // on.
        hideLoading();
        LoginUser user = AppService.getInstance().getCurrentUser();
        // the login goes on once the dialog is declined (or not shown)
        UpdateUtil.showUpDateDialog(user.update, this, false, () -> {
            showLoading();
            mPresenter.getGroupListAsync(username);
        });
    }

    @Override
    public void loginError(String errMsg, int resultCode) {
        hideLoading();
        showError(errMsg);
    }

    @Override
    public void showLoading() {
        // Behind the start-up page there is no loading dialog. The button is disabled either way
        // so a second login cannot start.
        if (mSplash.getVisibility() != View.VISIBLE) {
            showLoading(this);
        }
        mLoginButton.setEnabled(false);
    }

    @Override
    public void hideLoading() {
        stopLoading();
        mLoginButton.setEnabled(true);
    }

    /**
     * Logged in and the classes synced: the user is remembered (no longer a first login) and the
     * presenter picks the next screen.
     */
    @Override
    public void check2WhichActivity(String username) {
        AppConfig appConfig = AppConfig.getInstance();
        appConfig.setUserNameToSet(username);
        appConfig.save();
        mPresenter.checkActivatedNotice(username);
    }

    @Override
    public void toHomeActivity() {
        next(true);
    }

    @Override
    public void toNoticeActivity() {
        next(false);
    }

    private void next(boolean toHome) {
        hideLoading();
        // Both must hold: the ad was opened from here and App still marks the ad page as shown.
        // Otherwise this screen opens the next one itself.
        if (mAdOpened && App.getInstance().isShowAdH5()) {
            Intent intent = new Intent(AD_CLICK_ACTION);
            intent.putExtra(IS_TO_HOME, toHome);
            BroadcastUtil.sendBroadcast(intent);
        } else {
            IntentUtil.newIntent(this, toHome ? FlavorConfigKt.getHomeClass() : ActivatedNoticeActivity.class);
        }
        // Finished in both cases, so going back from the next screen does not return to login.
        finish();
    }
}
