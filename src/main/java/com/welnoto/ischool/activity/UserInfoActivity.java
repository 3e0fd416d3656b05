/*
 * Shows the signed-in user's avatar, name, signature, phone and gender, and lets each of them be
 * changed. onResume fills the rows from the LoginUser held in loginUser. Taps on the rows open
 * edit screens with fixed request codes, and onActivityResult reads the new values back by those
 * codes. An avatar change runs as a chain: a choice dialog, a camera or storage permission check,
 * the photo or gallery pick, a crop, then an upload whose success updates loginUser, the image and
 * the local user database. Gender is changed in place through a list dialog that sends the
 * selected index to the server.
 */
package com.welnoto.ischool.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.base.BaseListAdapter;
import com.welnoto.ischool.base.BaseListViewHolder;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.ProjectVersion;
import com.welnoto.ischool.common.Toasty;
import com.welnoto.ischool.config.AppConfig;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.model.LoginUser;
import com.welnoto.ischool.model.SetAvatarResult;
import com.welnoto.ischool.mvp.module.password.CheckPasswordActivity;
import com.welnoto.ischool.mvp.module.userinfo.EditNameActivity;
import com.welnoto.ischool.util.AttachHelper;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.PhotoUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ScreenUtil;
import com.welnoto.ischool.util.TextUtil;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.AlertDialog;
import com.welnoto.ischool.view.CompositeButtonView;
import com.welnoto.ischool.view.EditDialog;
import com.welnoto.ischool.view.ListDialog;
import com.welnoto.ischool.view.SelectDialog;
import com.welnoto.ischool.view.TitleView;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * 用户个人信息界面
 */
public class UserInfoActivity extends ActivityBase {

    /**
     * Request code for the camera permission. onRequestPermissionsResult handles it next to
     * PERMISSION_REQUEST_1, which is used for the album.
     */
    private static final int REQUECT_CODE_SDCARD = 2;

    @BindView(R.id.iv_userinfo_avatar)
    ImageView ivUserinfoAvatar;
    @BindView(R.id.btn_user_avatar)
    LinearLayout btnUserAvatar;
    @BindView(R.id.btn_user_name)
    CompositeButtonView btnUserName;
    @BindView(R.id.btn_user_sign)
    CompositeButtonView btnUserSign;
    @BindView(R.id.btn_user_phone)
    CompositeButtonView btnUserPhone;
    @BindView(R.id.btn_user_gender)
    CompositeButtonView btnUserGender;
    @BindView(R.id.btn_user_password)
    CompositeButtonView btnUserPassword;
    @BindView(com.andedu.teacher.R.id.titleBar)
    TitleView titleBar;
    /**
     * Shared profile copy: updateUI reads it, and successful edits write into it so later redraws
     * show the new values.
     */
    private LoginUser loginUser;
    /**
     * When true, the back button leaves result code 123 for the calling screen before finishing.
     */
    private boolean needUpdate;
    private static final int PERMISSION_REQUEST_1 = 1;
    /**
     * tempuri holds where the camera saves its picture, and zoomuri holds the crop output. Both
     * must live on between the separate activity results that use them.
     */
    private Uri tempuri, zoomuri;
    /**
     * Last avatar value returned by a successful upload; scuess copies it into loginUser.icon.
     */
    private String mNewIconUrl = "";
    protected RxPermissions rxPermissions;//Rxjava权限库

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_userinfo;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Created in init, before any click can reach takePicture, which depends on it.
        rxPermissions = new RxPermissions(this);
        titleBar.setTitle(R.string.user_info);
        titleBar.setLeftButtonText(getResourceString(R.string.icon_back));
        titleBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 有更新时返回结果码123
                if (needUpdate) {
                    setResult(123);
                }
                finish();
            }
        });
        // Fetched here and fetched again in updateUI if it is still null.
        loginUser = AppService.getInstance().getCurrentUser();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redrawn on every resume, so values written into loginUser while another screen was in
        // front appear when this one returns.
        updateUI();
    }


    private void updateUI() {
        if (loginUser == null) {
            loginUser = AppService.getInstance().getCurrentUser();
        }
        if (!TextUtils.isEmpty(loginUser.userName))
            btnUserName.setContentText(loginUser.userName);
        if (!TextUtils.isEmpty(loginUser.signature))
            btnUserSign.setContentText(loginUser.signature);
        // Falls back to a prompt string when the user has no signature.
        if (loginUser.signature != null && !(loginUser.signature.isEmpty()))
            btnUserSign.setContentText(loginUser.signature);
        else
            btnUserSign.setContentText(ResourceHelper.getString(R.string.activity_personal_info_say_something));
        String mobile = loginUser.mobile;
        // Only numbers accepted by TextUtil.isMobile are masked. All but the last eight characters
        // are kept, four stars replace the next four, and the last four stay. For the 11-digit
        // 13812345678 that is 138 + **** + 5678, giving 138****5678. The substring calls need at
        // least eight characters.
        if (!TextUtils.isEmpty(mobile) && TextUtil.isMobile(mobile)) {
            mobile =
                    mobile.substring(0, mobile.length() - 8) + "****" + mobile.substring(mobile.length() - 4, mobile.length());
        }
        btnUserPhone.setContentText(mobile != null ? mobile : "");
        // Codes 1 and 0 match the positions in the gender list dialog; any other value leaves the
        // row text as it was.
        if (loginUser.gender == 1)
            // 男
            btnUserGender.setContentText("男");
        else if (loginUser.gender == 0)
            // 女
            btnUserGender.setContentText("女");

        // AttachHelper turns the stored icon value into a URL. Both the placeholder and the error
        // image are the default avatar, and the loaded picture is cropped to a circle.
        if (loginUser.icon != null) {
            Glide.with(this).load(AttachHelper.getMmlogoUrl(loginUser.icon))
                 .placeholder(R.drawable.default_avatar)
                 .error(R.drawable.default_avatar)
                 .bitmapTransform(new CropCircleTransformation(this))
                 .crossFade(500)
                 .into(ivUserinfoAvatar);
        }
    }

    @OnClick({R.id.btn_user_avatar, R.id.btn_user_name, R.id.btn_user_sign, R.id.btn_user_phone, R.id.btn_user_gender, R.id.btn_user_password})
    public void onClick(View v) {
        switch (v.getId()) {
            // 修改头像
            case R.id.btn_user_avatar:
                selectPhoto();
                break;
            // 修改用户名称
            case R.id.btn_user_name:
                // Request code 2001 ties this screen to the case in onActivityResult that reads
                // the name extra back.
                HashMap<String, Object> hashMap1 = new HashMap<>();
                hashMap1.put("name", loginUser.userName);
                IntentUtil.newIntent(this, EditNameActivity.class, hashMap1, 2001, true);
                break;
            // 修改个性签名
            case R.id.btn_user_sign:
                HashMap<String, Object> hashMap2 = new HashMap<>();
                hashMap2.put("Signature", loginUser.signature);
                // Request code 2000 pairs with the Signature extra read back in onActivityResult.
                IntentUtil.newIntent(this, EditSignActivity.class, hashMap2, 2000, true);

                break;
            // 修改用户手机
            case R.id.btn_user_phone:
                // When ProjectVersion.isCMHSCHOOL() is true, the phone row does nothing.
                if (ProjectVersion.isCMHSCHOOL())
                    return;
                HashMap<String, Object> hashMap3 = new HashMap<>();
                hashMap3.put("phone", loginUser.mobile);
                // Request code 90 pairs with the phone extra read back in onActivityResult.
                IntentUtil.newIntent(this, EditMobileActivity.class, hashMap3, 90, true);
                break;
            // 修改用户密码
            case R.id.btn_user_password:
                CheckPasswordActivity.Companion.start(this);
                break;
            case R.id.btn_user_gender:
                // The order matters: index 0 is 女 and index 1 is 男. showListDialog sends that
                // index as the gender code, which matches the 0 and 1 checks in updateUI.
                final List<String> list = new ArrayList<>();
                list.add("女");
                list.add("男");
                showListDialog("性别", list, btnUserGender);
                break;
        }
    }

    public void showListDialog(final String title, final List<String> list, final CompositeButtonView buttonView) {
        final ListDialog listDialog = new ListDialog(this);
        // The dialog width is 80 percent of the screen; for a screen 1080 pixels wide that gives
        // 864.
        int width = (int) (ScreenUtil.getScreenWidth(this) * 0.8);
        listDialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        listDialog.setTitle(title);

        listDialog.setContentListAdapter(new BaseListAdapter<String>(this, list, R.layout.layout_item_list) {
            @Override
            public void convert(BaseListViewHolder helper, String item, int position) {
                helper.setText(com.andedu.teacher.R.id.textView, item);
            }
        });
        listDialog.setListItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The clicked position is sent unchanged as the new gender. The row text and
                // loginUser change only when the server answers with result code 0.
                AppService.getInstance().setGenderAsync(position, new AsyncCallbackWrapper<ApiResult>() {
                    @Override
                    public void onComplete(ApiResult result) {
                        if (result.resultCode == 0) {
                            buttonView.setContentText(list.get(position));
                            loginUser.gender = position;
                            listDialog.dismiss();
                            ToastyUtil.showSuccess(ResourceHelper.getString(R.string.modification_toast));
                        } else {
                            // On a failure the dialog still closes and the server's message is
                            // shown.
                            listDialog.dismiss();
                            ToastyUtil.showError(result.resultMsg);
                        }
                    }
                });
            }
        });
        listDialog.show();

    }

    /**
     * Asks for a new name in a text dialog and sends it with setRealNameAsync. The name row and
     * loginUser.userName change only on result code 0.
     */
    public void showEditDialog(String title, CompositeButtonView buttonView) {
        int width = (int) (ScreenUtil.getScreenWidth(this) * 0.8);
        final EditDialog myDialog = new EditDialog(this);
        myDialog.setTitle(title);
        myDialog.setInputType(android.text.InputType.TYPE_CLASS_TEXT);

        myDialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        myDialog.setOnPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 确定
                final String name = myDialog.getText();
                // The input must pass TextUtil.isChinese and be 2 to 8 characters long. Otherwise
                // a toast names the failed rule and the dialog stays open for another try.
                if (!TextUtil.isChinese(name)) {
                    Toast.makeText(UserInfoActivity.this, getResources().getString(R.string.edit_name_activity_toast_chinese_name), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (name.length() < 2 || name.length() > 8) {
                    Toast.makeText(UserInfoActivity.this, getResources().getString(R.string.edit_name_activity_toast_name_length), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(UserInfoActivity.this, getString(R.string.edit_name_empty), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (name.length() < 2 || name.length() > 8) {
                    Toast.makeText(UserInfoActivity.this, getString(R.string.edit_name_error), Toast.LENGTH_SHORT).show();
                    return;
                }
                AppService.getInstance().setRealNameAsync(name, new IAsyncCallback<ApiResult>() {
                    @Override
                    public void onComplete(ApiResult result) {
                        stopLoading();
                        if (result.resultCode == 0) {
                            btnUserName.setContentText(name);
                            loginUser.userName = name;
                            myDialog.dismiss();
                        } else {
                            ToastyUtil.showError(result.resultMsg);
                            myDialog.dismiss();
                        }
                    }

                    @Override
                    public void onError(IAsyncCallback.ErrorInfo error) {
                        stopLoading();
                        Toasty.success(UserInfoActivity.this, getString(R.string.bind_moblie_toast4), Toast.LENGTH_SHORT, true)
                              .show();
                        myDialog.dismiss();
                    }
                });
            }
        });
        myDialog.setOnNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 取消
                myDialog.dismiss();
            }
        });
        myDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cases 50, 60 and 70 form the avatar chain, while 2001, 2000 and 90 answer the edit
        // screens opened in onClick.
        switch (requestCode) {
            // 修改头像
            case 50:
                // A result code of 0 is RESULT_CANCELED, so a cancelled camera shot stops here
                // before any crop.
                if (resultCode == 0)
                    return;
                // The image is read from tempuri, set when the camera was launched, rather than
                // from data. The crop output Uri is kept in zoomuri for case 70.
                zoomuri = PhotoUtil.startPhotoZoom(this, tempuri);
                break;
            case 60:
                // The gallery result carries the picked image's Uri in the intent data; without it
                // nothing happens.
                if (data != null && data.getData() != null) {
                    zoomuri = PhotoUtil.startPhotoZoom(this, data.getData());
                }
                break;
            case 70:
                // Only a crop that completed with RESULT_OK is uploaded. A null zoomuri means no
                // crop was started from this activity instance.
                if (zoomuri != null && resultCode == RESULT_OK) {
                    String path = PhotoUtil.getImageUrlFromActivityResult(this, zoomuri);
                    if (!TextUtils.isEmpty(path)) {
                        // The cropped file is uploaded. A result with code 0 goes to scuess, and
                        // otherwise the server message, or a generic error when there is no
                        // result, is shown.
                        AppService.getInstance().setIconAsync(new File(path), new IAsyncCallback<ApiDataResult<SetAvatarResult>>() {
                            @Override
                            public void onError(IAsyncCallback.ErrorInfo error) {
                                ToastyUtil.showError(ResourceHelper.getString(R.string.modification_error));
                            }

                            @Override
                            public void onComplete(ApiDataResult<SetAvatarResult> result) {
                                if (result != null && result.resultCode == 0) {
                                    if (result.data != null && result.data.userTaskAward != null) {
                                        scuess(result);
                                    } else {
                                        scuess(result);
                                    }
                                } else {
                                    ToastyUtil.showError(result == null ? ResourceHelper.getString(R.string.modification_error) : result.resultMsg);
                                }
                            }
                        });
                    }
                }
                break;
            case 2001:
                if (data != null) {
                    // Only the row text is updated here; loginUser is not touched.
                    String strdata = ((String) data.getStringExtra("name"));
                    if (!TextUtils.isEmpty(strdata))
                        btnUserName.setContentText(strdata);
                }
                break;

            case 2000:
                if (data != null) {
                    String strdata = ((String) data.getStringExtra("Signature"));
                    if (!TextUtils.isEmpty(strdata))
                        btnUserSign.setContentText(strdata);
                    else
                        btnUserSign.setContentText("写点什么吧...");
                }
                break;
            case 90:
                if (data != null) {
                    String strdata = data.getStringExtra("phone");// 新修改的用户手机号码
                    if (!TextUtils.isEmpty(strdata)) {
                        // The full number is stored in loginUser and saved in AppConfig as the
                        // last login name; only the row shows the masked form.
                        loginUser.mobile = strdata;
                        String mobile = strdata;
                        if (TextUtil.isMobile(mobile)) {
                            strdata = mobile.substring(0, mobile.length() - 8) + "****" + mobile.substring(mobile.length() - 4, mobile.length());
                        }
                        btnUserPhone.setContentText(strdata);
                        AppConfig.getInstance().setLastLoginUserName(loginUser.mobile);
                        AppConfig.getInstance().save();
                    } else
                        Toasty.error(this, ResourceHelper.getString(R.string.bind_moblie_toast4), Toast.LENGTH_SHORT, true).show();
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case PERMISSION_REQUEST_1: {
                // An empty grantResults array, as when the request is interrupted, counts as a
                // denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // With storage access granted, the gallery pick is launched through PhotoUtil.
                    PhotoUtil.getIconFromPhoto(this);
                } else {
                    showAlertDialog("无法打开相册，请前往应用设置打开权限！");
                }
                break;
            }
            case REQUECT_CODE_SDCARD:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // With the camera granted, the capture Uri is kept in tempuri for case 50 of
                    // onActivityResult.
                    tempuri = PhotoUtil.camera(this);
                } else {
                    showAlertDialog("无法打开相机，请前往设置允许应用打开相机！");
                }
                break;
        }
    }


    private void selectPhoto() {
        final List<String> list = new ArrayList<>();
        list.add(ResourceHelper.getString(R.string.take_photos));
        list.add(ResourceHelper.getString(R.string.choose_photos));
        // Position 0 takes a photo and position 1 picks from the album, matching the order in
        // which the list was filled.
        showDialog((parent, view, position, id) -> {
            switch (position) {
                case 0:
                    takePicture();
                    break;
                case 1:
                    selectFromAlbum();
                    break;
            }

        }, list);
    }

    private void showAlertDialog(String msg) {
        new AlertDialog(this).builder().setCancelable(true).setTitle("提示").setMsg(msg).
                setPositiveButton("好的", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
    }

    private void selectFromAlbum() {
        // Album access depends on WRITE_EXTERNAL_STORAGE. If the system says a rationale should be
        // shown, only the hint dialog appears and no request is made. Otherwise the answer comes
        // back through onRequestPermissionsResult with PERMISSION_REQUEST_1.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                showAlertDialog("无法打开相册，请前往应用设置打开权限！");
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_1);
            }
        } else {
            PhotoUtil.getIconFromPhoto(this);
        }
    }


    private void takePicture() {
        // Camera permission goes through RxPermissions, which emits true when it is granted.
        // tempuri is set in the callback so that case 50 can find the photo.
        rxPermissions.request(Manifest.permission.CAMERA)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Boolean accept) throws Exception {
                        if (accept) {
                            // 已经获取权限
                            Log.d("picture", "Thread is:" + Thread.currentThread().getName());
                            tempuri = PhotoUtil.camera(UserInfoActivity.this);
                        } else {
                            // 未获取权限
                            showWarningDialog("调用系统相机失败，请前往设置允许应用打开相机！");
                        }
                    }
                });

    }

    public void showWarningDialog(String msg) {
        new AlertDialog(this).builder().setCancelable(true).setTitle("提示").setMsg(msg).
                setPositiveButton("好的", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
    }

    /**
     * 显示拍照、相册的选择菜单
     *
     * @param listener 选中的回调
     * @param list     菜单列表
     * @return 创建的选择对话框
     */
    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> list) {
        SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle, listener, list);
        // The dialog is shown only when canUpdateUI() allows it, but it is returned either way.
        if (canUpdateUI()) {
            dialog.show();
        }

        return dialog;
    }

    private void scuess(ApiDataResult<SetAvatarResult> apiDataResult) {
        // Expects result.data to be present. Its avatar value becomes both mNewIconUrl and
        // loginUser.icon, so the next updateUI draws the same image.
        mNewIconUrl = apiDataResult.data.avatar;
        loginUser.icon = mNewIconUrl;
        Glide.with(this).load(AttachHelper.getMmlogoUrl(apiDataResult.data.avatar))
             .placeholder(R.drawable.default_avatar)
             .error(R.drawable.default_avatar)
             .bitmapTransform(new CropCircleTransformation(this))
             .crossFade(500)
             .into(ivUserinfoAvatar);
        ToastyUtil.showSuccess(ResourceHelper.getString(R.string.modification_toast));

        // The local user record gets the new icon only when a current-user database service
        // exists.
        UserDbService userDbService = UserDbService.getCurrentUserInstance();
        if (userDbService != null)
            userDbService.updateUserIconAsync(loginUser.uid, loginUser.icon, null);
    }

}
