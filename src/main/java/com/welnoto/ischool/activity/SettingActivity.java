/*
 * Settings screen: it shows the app version, ties the sound and vibration toggles to notification
 * state, and sends each menu row to another screen, a web page, an update check or sign-out. On
 * Android 8.0 and newer the toggles mirror a system notification channel. Tapping them opens the
 * system channel settings, and onResume re-reads the channel when the user comes back. On older
 * versions the toggles write straight into AppConfig. Sign-out first asks for confirmation, then
 * logout clears the stored password, the per-user singletons, the push service and the web view
 * cache before the login screen opens.
 */
package com.welnoto.ischool.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.welnoto.ischool.R;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.Environment;
import com.welnoto.ischool.common.ProjectVersion;
import com.welnoto.ischool.config.AppConfig;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.config.UserConfig;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.im.NettyPushService;
import com.welnoto.ischool.mvp.module.login.NewLoginActivity;
import com.welnoto.ischool.scheme.SchemeParserManager;
import com.welnoto.ischool.util.BroadcastUtil;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.NotificationUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.Tools;
import com.welnoto.ischool.util.UpdateUtil;
import com.welnoto.ischool.view.AlertDialog;
import com.welnoto.ischool.view.CompositeButtonView;
import com.welnoto.ischool.view.TitleView;
import com.welnoto.ischool.webview.SchoolWebViewHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置
 */
public class SettingActivity extends ActivityBase {

    /**
     * The binding class assigns these views from the layout with required lookups, so a missing id
     * fails during binding rather than at first use.
     */
    @BindView(com.andedu.teacher.R.id.titleBar)
    TitleView titleBar;
    @BindView(R.id.checkBox_setting_sound)
    CheckBox checkBoxSettingSound;
    @BindView(R.id.checkBox_setting_shock)
    CheckBox checkBoxSettingShock;
    @BindView(R.id.btn_setting_sms)
    CompositeButtonView btnSettingSms;
    @BindView(R.id.btn_setting_version)
    CompositeButtonView btnSettingVersion;
    @BindView(R.id.btn_setting_help)
    CompositeButtonView btnSettingHelp;
    @BindView(R.id.btn_setting_suggest)
    CompositeButtonView btnSettingSuggest;
    @BindView(R.id.btn_setting_about)
    CompositeButtonView btnSettingAbout;
    @BindView(R.id.btn_setting_signout)
    Button btnSettingSignout;
    @BindView(R.id.layout_setting_sms)
    LinearLayout layoutSettingSms;

    public static final String LOGOUT_ACTION = "com.welnoto.logout.action";

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_setting;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // The back button only finishes this screen; nothing on it needs saving on exit.
        titleBar.setTitle(R.string.setting);
        titleBar.setLeftButtonText(getResourceString(R.string.icon_back));
        titleBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnSettingVersion.setContentText("V " + Environment.getPackageVersionName());

        // From API 26 a channel's sound and vibration are controlled by the system, so the boxes
        // show what the channel currently holds rather than a stored preference.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            checkBoxSettingSound.setChecked(NotificationUtil.getNotificationManager().getNotificationChannel("com.andedu.teacher").getSound() != null);
            checkBoxSettingShock.setChecked(NotificationUtil.getNotificationManager().getNotificationChannel("com.andedu.teacher").shouldVibrate());
        } else {
            // Older versions keep the preference in AppConfig; the boxes are checked here, before
            // the change listeners below are attached, so this initial state is not written back.
            checkBoxSettingSound.setChecked(AppConfig.getInstance().getAlerting());
            checkBoxSettingShock.setChecked(AppConfig.getInstance().getVibrate());
        }

        // On API 26 and newer a tap stores nothing; it opens the system settings page for this
        // app's channel, and onResume shows the real state when the user returns.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            checkBoxSettingSound.setOnClickListener(new View.OnClickListener() {
                @TargetApi(26)
                @Override
                public void onClick(View view) {
                    // Both boxes open the same channel page, because sound and vibration are
                    // edited together there.
                    Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                    intent.putExtra(Settings.EXTRA_CHANNEL_ID, NotificationUtil.getNotificationChannel().getId());
                    startActivity(intent);
                }
            });
            checkBoxSettingShock.setOnClickListener(new View.OnClickListener() {
                @TargetApi(26)
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                    intent.putExtra(Settings.EXTRA_CHANNEL_ID, NotificationUtil.getNotificationChannel().getId());
                    startActivity(intent);
                }
            });
        } else {
            // Below API 26 each toggle calls save() right after its setter, so the change is
            // stored as soon as the box flips.
            checkBoxSettingSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    AppConfig.getInstance().setAlerting(isChecked);
                    AppConfig.getInstance().save();
                }
            });
            checkBoxSettingShock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    AppConfig.getInstance().setVibrate(isChecked);
                    AppConfig.getInstance().save();
                }
            });
        }

        btnSettingVersion.setContentText("V" + Environment.getPackageVersionName());
        // The sign-out button is hidden when ProjectVersion.isCMHSCHOOL() is true.
        if (ProjectVersion.isCMHSCHOOL()) {
            btnSettingSignout.setVisibility(View.GONE);
        }
    }

    /**
     * Refreshes the toggles after the user returns from the system channel settings. A tap flips
     * the box's visible check, and this resets it to the channel's actual sound and vibration
     * state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            checkBoxSettingSound.setChecked(NotificationUtil.getNotificationManager().getNotificationChannel("com.andedu.teacher").getSound() != null);
            checkBoxSettingShock.setChecked(NotificationUtil.getNotificationManager().getNotificationChannel("com.andedu.teacher").shouldVibrate());
        }
    }

    /**
     * One handler serves every row the binding class wires up. Web rows put a page title under the
     * key "title" in data, resolve their path with Tools.getWebViewUrl and open it through
     * SchemeParserManager. Other rows start an activity, run the update check or begin sign-out.
     */
    @OnClick({R.id.btn_setting_signout, R.id.btn_setting_sms, R.id.btn_setting_version,
            R.id.btn_setting_help, R.id.btn_setting_suggest, R.id.btn_setting_about, R.id.btn_setting_protocol, R.id.btn_setting_privacy,R.id.btn_setting_chat})
    public void onClick(View v) {
        Map<String, Object> data = new HashMap<String, Object>();
        switch (v.getId()) {
            case R.id.btn_setting_sms:
                IntentUtil.newIntent(this, SmsSettingActivity.class);
                break;
            case R.id.btn_setting_version: {
                // APP版本更新
                UpdateUtil.update(this, true);
                break;
            }
            case R.id.btn_setting_help: {
                data.clear();
                data.put("title", ResourceHelper.getString(R.string.setting_help));
                SchemeParserManager.showScheme(this, Tools.getWebViewUrl("/deploy/html/help"), data);
                break;
            }
            case R.id.btn_setting_suggest: {
                data.clear();
                data.put("title", ResourceHelper.getString(R.string.setting_suggest));
                SchemeParserManager.showScheme(this, Tools.getWebViewUrl("/deploy/html/advice"), data);
                break;
            }
            case R.id.btn_setting_about:
                data.clear();
                data.put("title", ResourceHelper.getString(R.string.setting_about));
                SchemeParserManager.showScheme(this, Tools.getWebViewUrl("/deploy/html/about"), data);
                break;
            case R.id.btn_setting_signout:
                exit();
                break;
            case R.id.btn_setting_privacy: {
                data.clear();
                data.put("title", ResourceHelper.getString(R.string.setting_privacy));
                SchemeParserManager.showScheme(this, Tools.getWebViewUrl("/deploy/html/statement"), data);
                break;
            }
            case R.id.btn_setting_protocol: {
                data.clear();
                data.put("title", ResourceHelper.getString(R.string.setting_protocol));
                SchemeParserManager.showScheme(this, Tools.getWebViewUrl("/deploy/html/agreement"), data);
                break;
            }
            // Opens the chat permission screen, then falls into default, which only breaks.
            case R.id.btn_setting_chat:
                IntentUtil.newIntent(this, ChatPermissionActivity.class);
            default:
                break;
        }
    }

    /**
     * Asks for confirmation first; only the positive button signs out, and the negative button
     * just closes the dialog.
     */
    private void exit() {
        AlertDialog alertDialog;
        alertDialog = new AlertDialog(this).builder().setMsg("是否确认退出")
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Session state is cleared before the login screen starts, so that screen
                        // does not pick up the old user's config. IS_FIRST_IN is set to false
                        // under a key built from the login class name. Then the logout action is
                        // broadcast to the home screen and this screen finishes.
                        logout();
                        Map<String, Object> data = new HashMap<String, Object>();
                        data.put(NewLoginActivity.class.getName() + ".IS_FIRST_IN", false);
                        IntentUtil.newIntent(SettingActivity.this, NewLoginActivity.class, data);
                        BroadcastUtil.sendBroadcast(new Intent("com.welnoto.ischool.mvp.module.home.HomeActivity.LOGOUT_ACTION"));
                        finish();
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
        alertDialog.show();
    }

    /**
     * Clears only the remembered password in AppConfig and saves it, then drops the cached user,
     * runtime, service and database singletons.
     */
    private void logout() {
        //清除AppConfig当前登陆用户密码
        AppConfig appConfig = AppConfig.getInstance();
        appConfig.setLastLoginUserPwd("");
        appConfig.save();

        //清除 缓存的用户信息
        UserConfig.resetInstance();
        RuntimeConfig.resetInstance();
        // logoutAsync is called with no callback and runs on the AppService instance in place
        // before resetInstance, so this order must hold.
        AppService.getInstance().logoutAsync(null);
        AppService.resetInstance();
        UserDbService.resetInstance();

        //关闭消息推送服务
        NettyPushService.stop(this);

        //清空缓存
        SchoolWebViewHelper.clearWebViewCache(this);
    }
}
