/*
 * Runs the login flow for the login screen. It sends the credentials and follows one redirect when
 * login switches the deployment domain. It then records the user locally and either asks the view
 * for an update dialog or fetches the group list, merges it into the user's local database and
 * hands the next step back to the view. A three-second timer started in subscribe works with the
 * loginFinish and canJump flags, so the final jump happens only once both the timer has run out
 * and checkActivatedNotice has been called, whichever comes second.
 */
package com.welnoto.ischool.mvp.module.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.text.TextUtils;

import com.tencent.bugly.crashreport.CrashReport;
import com.welnoto.ischool.App;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.IAsyncResult;
import com.welnoto.ischool.common.ProjectVersion;
import com.welnoto.ischool.config.AppConfig;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.db.DataSyncService;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.model.LoginUser;
import com.welnoto.ischool.util.ContactsHelper;
import com.welnoto.ischool.util.DeployHelper;
import com.welnoto.ischool.util.StringUtils;
import com.welnoto.ischool.util.TimeUtils;
import com.welnoto.ischool.util.ToastyUtil;

import java.util.ArrayList;
import java.util.List;

public class LoginPresenter implements LoginContract.Presenter {

    private LoginContract.View mView;
    /**
     * Handle of the most recent request; every async call overwrites it, so unSubscribe cancels
     * only the one still pending.
     */
    private IAsyncResult mIAsyncResult;
    /**
     * Set by both login paths from the credentials the user typed.
     */
    private boolean activatedNotice = false; //是否需要提示激活（弱密码）
    /**
     * Set by the timer when it ends before checkActivatedNotice runs; tells that method to jump at
     * once.
     */
    private boolean canJump = false;//倒计时结束后可跳转
    /**
     * Set by checkActivatedNotice; tells the timer's onFinish to do the jump itself instead of
     * setting canJump.
     */
    private boolean loginFinish = false;//是否登录执行完成

    LoginPresenter(LoginContract.View mView) {
        this.mView = mView;
    }

    private TimeCount mTimeCount;
    /**
     * Username of the latest login attempt, kept because the timer's onFinish has no other way to
     * get it.
     */
    private String mUsername;

    @Override
    public void subscribe() {
        // 3000 ms in total with 1000 ms ticks; onTick does nothing, so only onFinish matters,
        // about three seconds after subscribe.
        mTimeCount = new TimeCount(3000, 1000);
        mTimeCount.start();
    }

    @Override
    public void unSubscribe() {
        // Stops the pending request and the countdown; both are nulled so a repeated call skips
        // them.
        if (mIAsyncResult != null) {
            mIAsyncResult.cancel();
            mIAsyncResult = null;
        }
        if (mTimeCount != null) {
            mTimeCount.cancel();
            mTimeCount = null;
        }
    }

    @Override
    public void loginAsync(final String username, final String password) {
        // Domain before the request, compared afterwards to detect that the login moved the user
        // to another deployment.
        final String preHost = DeployHelper.getDomain();
        this.mUsername = username;
        mView.showLoading();
        // The first-login flag is read from saved config for this username and sent along; no
        // redirect id is sent on this first pass.
        mIAsyncResult = AppService.getInstance().loginAsync(username, password,
                ProjectVersion.isCMHSCHOOL(), null,
                AppConfig.getInstance().getUserIsFirstLogin(username), new IAsyncCallback<ApiResult>() {
                    @Override
                    public void onError(ErrorInfo info) {
                        mView.hideLoading();
                        mView.showError("登录失败：" + info.error.getMessage());
                    }

                    @Override
                    public void onComplete(ApiResult result) {
                        if (result != null) {
                            // Any non-zero code is a server-side failure and is passed to the view
                            // together with the code.
                            if (result.resultCode != 0) {
                                mView.loginError("登录失败：" + result.resultMsg, result.resultCode);
                            } else {
                                // Domain changed during login: log in again against the new domain
                                // using the current user's redirect id, and let that second
                                // callback run the rest of the success path.
                                if (!preHost.equals(DeployHelper.getDomain())) {
                                    loginAsync(username, password,
                                            AppService.getInstance().getCurrentUser().redirectSUID);
                                    return;
                                }

                                // 设置当前用户到崩溃日志
                                CrashReport.setUserId(username);

                                if (!RuntimeConfig.getInstance().getAfterLoginInited()) {
                                    RuntimeConfig.getInstance().setAfterLoginInited(true);
                                }

                                // 同步联系人
                                ContactsHelper.syncContacts(null);

                                AppConfig appConfig = AppConfig.getInstance();
                                appConfig.setLastLoginUserName(username);
                                appConfig.save();

                                LoginUser loginUser = AppService.getInstance().getCurrentUser();
                                // An empty password never counts as weak; a non-empty one that
                                // StringUtils.isWeakPwd flags for this username sets the flag
                                // true.
                                activatedNotice = !TextUtils.isEmpty(password) && StringUtils.isWeakPwd(username, password);
                                // With an upgrade pending, the group fetch is skipped here and the
                                // flow waits on the update dialog.
                                if (loginUser.update != null && loginUser.update.hasUpgrade()) {
                                    mView.showUpdateDialog(username);
                                } else {
                                    getGroupListAsync(username);
                                }
                            }
                        } else {
                            mView.hideLoading();
                            mView.showError("登录失败,未知错误！");
                        }
                    }
                });
    }

    /**
     * Second pass after a domain change. It sends the redirect id without the username or password
     * and does not compare domains again, so at most one redirect is followed. The password is
     * still passed in only to judge weakness.
     */
    private void loginAsync(final String username, final String password,
                            String redirectSuid) {
        this.mUsername = username;
        mIAsyncResult = AppService.getInstance().loginAsync(null, null,
                ProjectVersion.isCMHSCHOOL(), redirectSuid,
                AppConfig.getInstance().getUserIsFirstLogin(username), new IAsyncCallback<ApiResult>() {
                    @Override
                    public void onError(ErrorInfo info) {
                        mView.hideLoading();
                        mView.showError("登录失败：" + info.error.getMessage());
                    }

                    @Override
                    public void onComplete(ApiResult result) {
                        if (result != null) {
                            if (result.resultCode != 0) {
                                mView.loginError("登录失败：" + result.resultMsg, result.resultCode);
                            } else {
                                // 设置当前用户到崩溃日志
                                CrashReport.setUserId(username);

                                if (!RuntimeConfig.getInstance().getAfterLoginInited()) {
                                    RuntimeConfig.getInstance().setAfterLoginInited(true);
                                }

                                // 同步联系人
                                ContactsHelper.syncContacts(null);

                                AppConfig appConfig = AppConfig.getInstance();
                                appConfig.setLastLoginUserName(username);
                                appConfig.save();

                                LoginUser loginUser = AppService.getInstance().getCurrentUser();
                                activatedNotice = !TextUtils.isEmpty(password) && StringUtils.isWeakPwd(username, password);
                                if (loginUser.update != null && loginUser.update.hasUpgrade()) {
                                    mView.showUpdateDialog(username);
                                } else {
                                    getGroupListAsync(username);
                                }
                            }
                        } else {
                            mView.hideLoading();
                            mView.showError("登录失败,未知错误！");
                        }
                    }
                });
    }

    public void getGroupListAsync(final String username) {
        // Replaces the stored handle so unSubscribe now cancels the group request.
        mIAsyncResult = AppService.getInstance().getGroupListAsync(new IAsyncCallback<ApiDataResult<List<Group>>>() {
            @Override
            public void onError(ErrorInfo info) {
                ToastyUtil.showWarning("没有获取到组数据");
                // Failing to load groups does not block login; the view still decides the next
                // screen.
                mView.check2WhichActivity(username);
            }

            @Override
            public void onComplete(ApiDataResult<List<Group>> result) {
                if (result == null || result.data == null) {
                    return;
                }
                saveGroupList(result.data, username);
            }
        });
    }

    /**
     * Merges the server's groups into the current user's local database, and in each branch then
     * lets the view pick the next screen.
     */
    private void saveGroupList(final List<Group> data, final String username) {
        UserDbService dbInstance = UserDbService.getCurrentUserInstance();
        if (dbInstance != null) {
            dbInstance.getGroupListAsync(new IAsyncCallback<List<Group>>() {
                @Override
                public void onError(ErrorInfo info) {
                    // If reading the stored groups fails, the merge uses an empty list as the
                    // local side.
                    DataSyncService.syncForFull(new ArrayList<Group>(),
                            data, true, UserDbService.getCurrentUserInstance(), -1);
                    mView.check2WhichActivity(username);
                }

                @Override
                public void onComplete(List<Group> dbGroupList) {
                    // Stored groups are the old side and server groups the new side of the full
                    // sync.
                    DataSyncService.syncForFull(dbGroupList, data, true,
                            UserDbService.getCurrentUserInstance(), -1);
                    mView.check2WhichActivity(username);
                }
            });
        } else {
            // No user database instance: the same merge runs against an empty local list.
            DataSyncService.syncForFull(new ArrayList<Group>(), data, true,
                    UserDbService.getCurrentUserInstance(), -1);
            mView.check2WhichActivity(username);
        }
    }


    /**
     * 检查是否需要激活
     */
    void checkActivatedNotice(String username) {
        // Marks login done before checking the timer, so a timer that finishes later makes the
        // jump on its own.
        loginFinish = true;
        // Timer already ran out: jump now; otherwise the timer's onFinish makes the jump when it
        // ends.
        if (canJump) {
            if (mTimeCount != null) {
                mTimeCount.cancel();
            }
            jumpActivatedNotice(username);
        }
    }


    /**
     * Chooses between the notice screen and home; only a login flagged as weak-password can reach
     * the notice screen.
     */
    private void jumpActivatedNotice(String username) {
        if (activatedNotice) {
            //距上次提醒已满7天则提醒到公告界面激活，否则跳转首页
            SharedPreferences sharedPreferences = App.getInstance().getSharedPreferences(
                    "IS_DAY_FIRST_LOGIN", Context.MODE_PRIVATE);
            // Per-user timestamp of the last reminder, 0 when none has been stored.
            long lastUserLoginTime = sharedPreferences.getLong(username, 0);
            long currentTime = System.currentTimeMillis();
            if (TimeUtils.is7DaysLater(lastUserLoginTime, currentTime)) {
                // The stamp is written only when the notice is shown, so the interval counts from
                // the last reminder, not from the last login.
                sharedPreferences.edit().putLong(username, currentTime).apply();
                mView.toNoticeActivity();
            } else {
                mView.toHomeActivity();
            }
        } else {
            mView.toHomeActivity();
        }
    }

    /* 定义一个倒计时的内部类 */
    private class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // Login already finished: jump with the saved username; otherwise leave the jump to
            // checkActivatedNotice.
            if (loginFinish) {
                jumpActivatedNotice(mUsername);
            } else {
                canJump = true;
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }
}
