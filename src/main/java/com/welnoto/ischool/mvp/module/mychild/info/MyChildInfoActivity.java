/*
 * Shows one child's profile screen and lets a parent act on it. The child's id comes in through
 * the intent; the presenter loads the details, and getChildInfoDetailSuccess fills the avatar,
 * name, payment status and school and class labels. It also sets mSchools, mCurrentSchool,
 * mClasses and mCurrentClass, which the school and class pickers later change. Avatar edits run
 * through a permission check, the camera or album, then a crop, and finish with an upload through
 * the presenter. Renaming and card binding open other screens and read their results back in
 * onActivityResult. When ProjectVersion.isCMHSCHOOL() is true, the class-exit, grade and payment
 * menus are hidden and card binding is shown.
 */
package com.welnoto.ischool.mvp.module.mychild.info;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.activity.ChildScoreActivity;
import com.welnoto.ischool.base.BaseListAdapter;
import com.welnoto.ischool.base.BaseListViewHolder;
import com.welnoto.ischool.common.ProjectVersion;
import com.welnoto.ischool.model.ChildClassModel;
import com.welnoto.ischool.model.ChildInfoDetailModel;
import com.welnoto.ischool.model.SchoolModel;
import com.welnoto.ischool.mvp.module.mychild.bincard_scan.BindCardScanActivity;
import com.welnoto.ischool.mvp.module.mychild.bindcard.NewBindCardActivity;
import com.welnoto.ischool.mvp.module.mychild.payrecords.PayRecordsActivity;
import com.welnoto.ischool.mvp.module.userinfo.EditNameActivity;
import com.welnoto.ischool.util.GlideUtil;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.PhotoUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ScreenUtil;
import com.welnoto.ischool.util.TextUtil;
import com.welnoto.ischool.util.TimeUtils;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.AlertDialog;
import com.welnoto.ischool.view.CircleImageView;
import com.welnoto.ischool.view.CompositeButtonView;
import com.welnoto.ischool.view.EditDialog;
import com.welnoto.ischool.view.IconTextView;
import com.welnoto.ischool.view.ListDialog;
import com.welnoto.ischool.view.SelectDialog;
import com.welnoto.ischool.view.TitleView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyChildInfoActivity extends ActivityBase implements MyChildInfoContract.MyChildInfoView, View.OnClickListener {

    /**
     * Extra key for the child's user id: start writes it and beforeInit reads it back.
     */
    private final static String CHILD_USERID = "com.welnoto.ischool.mvp.module.mychild.info.MyChildInfoActivity.CHILD_USERID";
    /**
     * Request code for the card scan screen, handled in onActivityResult next to the literal codes
     * 2001, 50, 60 and 70.
     */
    private final static int REQUEST_BIND_CARD = 1001;

    @BindView(R.id.my_child_info_header_bg)
    ImageView mImageBg;

    @BindView(R.id.my_child_info_title)
    TitleView mTitleView;

    @BindView(R.id.my_child_info_modify_picture)
    CircleImageView mModifyPicture;

    @BindView(R.id.my_child_info_avatar)
    CircleImageView mImageAvatar;

    @BindView(R.id.my_child_info_back)
    IconTextView mIconBack;

    @BindView(R.id.my_child_info_name)
    TextView mTextName;

    @BindView(R.id.my_child_info_school)
    IconTextView mTextSchool;

    @BindView(R.id.my_child_info_class)
    IconTextView mTextClass;

    @BindView(R.id.my_child_info_no_class)
    TextView mTextNoClass;

    @BindView(R.id.my_child_info_class_layout)
    LinearLayout mLayoutClass;

    @BindView(R.id.my_child_info_status)
    TextView mTextStatus;

    @BindView(R.id.my_child_info_time)
    TextView mTextTime;

    @BindView(R.id.my_child_info_status_layout)
    LinearLayout mLayoutStatus;

    @BindView(R.id.my_child_info_look_grade)
    CompositeButtonView mMenuLookGrade;

    @BindView(R.id.my_child_info_look_pay)
    CompositeButtonView mMenuLookPayRecords;

    @BindView(R.id.my_child_info_rename)
    CompositeButtonView mMenuRename;

    @BindView(R.id.my_child_info_exit_class)
    CompositeButtonView mMenuExitClass;

    @BindView(R.id.my_child_info_imaq)
    CompositeButtonView mMenuIMAQ;
    @BindView(R.id.my_child_info_bind_card)
    CompositeButtonView mMenuBindCard;

    /**
     * Created in init with this activity as its view, so its results come back through the
     * MyChildInfoView callbacks below.
     */
    private MyChildInfoPresenter mPresenter;
    /**
     * Every school of the child, as sent by the last detail load; the school picker reads from it.
     */
    private List<SchoolModel> mSchools;
    private List<ChildClassModel> mClasses;
    /**
     * The school whose status, classes and card number are on screen; it stays null when the child
     * has no school, and the pay and bind-card menus check for that.
     */
    private SchoolModel mCurrentSchool;
    /**
     * The class named in the exit-class dialog; it is only set when the current school has at
     * least one class.
     */
    private ChildClassModel mCurrentClass;
    /**
     * Zero means no id was passed; beforeInit closes the screen in that case.
     */
    private long userId;
    /**
     * tempuri is the camera output set by takePicture and cropped when code 50 returns. zoomuri is
     * the crop output, and code 70 reads it to find the file to upload.
     */
    private Uri tempuri, zoomuri;
    /**
     * Kept in step with the name label; it is sent to the rename screen and the card scan screen.
     */
    private String mChildName;

    /**
     * Opens this screen for the given child id; the id travels as a long extra under CHILD_USERID.
     */
    public static void start(Context context, long userId) {
        Intent intent = new Intent(context, MyChildInfoActivity.class);
        intent.putExtra(CHILD_USERID, userId);
        context.startActivity(intent);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_my_child_info;
    }

    @Override
    protected boolean translucentStatusBar() {
        return true;
    }

    /**
     * Reads the child id before the layout work; a missing extra falls back to 0, which ends the
     * activity.
     */
    @Override
    protected void beforeInit() {
        super.beforeInit();

        Intent intent = getIntent();
        if (intent != null) {
            userId = intent.getLongExtra(CHILD_USERID, 0);
        }

        if (userId == 0) {
            finish();
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // On KitKat and later, where the translucent status bar asked for above applies, the back
        // button's height is set to 80dp converted to pixels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ViewGroup.LayoutParams layoutParams = mIconBack.getLayoutParams();
            layoutParams.height = ScreenUtil.dip2px(this, 80);
            mIconBack.setLayoutParams(layoutParams);
        }
        mIconBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mPresenter = new MyChildInfoPresenter(this);
        // The loading dialog goes up before the detail request, so the first view shows a spinner
        // instead of empty labels.
        showLoadDialog();
        mPresenter.getChildInfoDetail(userId);
        // This build variant hides exit-class, grades and payment records and shows card binding;
        // getChildInfoDetailSuccess applies the same rule again after loading.
        if (ProjectVersion.isCMHSCHOOL()) {
            mMenuExitClass.setVisibility(View.GONE);
            mMenuLookGrade.setVisibility(View.GONE);
            mMenuLookPayRecords.setVisibility(View.GONE);
            mMenuBindCard.setVisibility(View.VISIBLE);
        }
    }

    @OnClick({R.id.my_child_info_modify_picture, R.id.my_child_info_look_pay, R.id.my_child_info_look_grade, R.id.my_child_info_exit_class, R.id.my_child_info_avatar, R.id.my_child_info_rename,
            R.id.my_child_info_imaq,R.id.my_child_info_bind_card})
    public void onViewClicked(View view) {
        // The avatar and the small modify-picture badge both open the same photo chooser.
        switch (view.getId()) {
            case R.id.my_child_info_modify_picture:
            case R.id.my_child_info_avatar:
                selectPhoto();
                break;
            case R.id.my_child_info_rename:
                // The rename screen gets the current name and the child id, with request code
                // 2001; its result updates the label in onActivityResult.
                HashMap<String, Object> map = new HashMap<>();
                map.put("name", mChildName);
                map.put("EDIT_NAME_UID", userId);
                IntentUtil.newIntent(this, EditNameActivity.class, map, 2001, true);
                break;
            case R.id.my_child_info_exit_class:
                editClass();
                break;
            case R.id.my_child_info_look_grade:
                ChildScoreActivity.start(this, userId);
                break;
            case R.id.my_child_info_look_pay:
                // Payment records need a school id, so the tap does nothing when the child has no
                // school.
                if (mCurrentSchool != null) {
                    PayRecordsActivity.start(this, userId, mCurrentSchool.schoolId);
                }
                break;
            case R.id.my_child_info_imaq:
                NewBindCardActivity.Companion.start(this, userId + "");
                break;
            case R.id.my_child_info_bind_card:
                // Binding needs a school: without one a toast explains why. Otherwise the school
                // id, name and any saved card number go to the scan screen.
                if (mCurrentSchool == null) {
                    ToastyUtil.showInfo(ResourceHelper.getString(R.string.bind_card_no_school));
                } else {
                    BindCardScanActivity.Companion.start(this, REQUEST_BIND_CARD,
                            userId, mCurrentSchool.schoolId,
                            mChildName, mCurrentSchool.cardNum);
                }
                break;
        }
    }

    /**
     * Asks for confirmation and shows the class's full name; on confirm the presenter leaves the
     * class by its group id. It uses mCurrentClass, which is only set when a class exists.
     */
    private void editClass() {
        new AlertDialog(this).builder().setTitle("警告").setMsg(getString(R.string.child_info_activity_alert_remove) + "（" + mCurrentClass.fullName + ")")
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPresenter.exitClass(mCurrentClass.groupid, userId);
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }).show();
    }

    /**
     * Shows a name-entry dialog 80% of the screen wide. It returns early, without showing, if the
     * dialog has no window.
     */
    private void modifyName() {
        int screenWidth = (int) (ScreenUtil.getScreenWidth(this) * 0.8);
        int dialogWidth = screenWidth;
        final EditDialog myDialog = new EditDialog(this);
        myDialog.setTitle("输入姓名");
        myDialog.setInputType(InputType.TYPE_CLASS_TEXT);

        if (myDialog.getWindow() == null) {
            return;
        }
        myDialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

        myDialog.setOnPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = myDialog.getText();

                //检查汉字
                if (!TextUtil.isChinese(name)) {
                    ToastyUtil.showWarning(ResourceHelper.getString(R.string.edit_name_activity_toast_chinese_name));
                    return;
                }

                if (TextUtils.isEmpty(name)) {
                    ToastyUtil.showWarning(ResourceHelper.getString(R.string.edit_name_empty));
                } else if (name.length() >= 2 && name.length() <= 8) {//名字2到8位

                    // A null file tells the presenter this is a name-only change.
                    mPresenter.modifyChildInfo(userId, name, null);

                    // The dialog closes only on valid input, so a rejected name stays there to be
                    // edited.
                    myDialog.dismiss();
                } else {
                    ToastyUtil.showWarning(ResourceHelper.getString(R.string.edit_name_error));
                }
            }
        });

        myDialog.setOnNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });

        myDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Rename result: only a non-empty name replaces the label and the stored name.
            case 2001:
                if (data == null) return;
                String newName = data.getStringExtra("name");
                if (!TextUtils.isEmpty(newName)){
                    mTextName.setText(newName);
                    mChildName = newName;
                }
                break;
            // Camera result: a result code of 0 (cancelled) stops here. Otherwise the photo saved
            // at tempuri goes to cropping, and the crop's output uri is kept for code 70.
            case 50:
                if (resultCode == 0) return;
                zoomuri = PhotoUtil.startPhotoZoom(this, tempuri);
                break;
            // Album result: the picked image's uri comes in the intent data and is sent to
            // cropping the same way as a camera photo.
            case 60:
                if (data == null) return;
                if (data.getData() == null) return;
                zoomuri = PhotoUtil.startPhotoZoom(this, data.getData());
                break;
            // Crop result: it uploads only when a crop uri was stored and the crop returned
            // RESULT_OK. The uri becomes a file path, and an empty name string means avatar only.
            case 70:
                if (zoomuri != null) {
                    if (resultCode == RESULT_OK) {
                        String imageUrlFromActivityResult = PhotoUtil.getImageUrlFromActivityResult(this, zoomuri);
                        if (!TextUtils.isEmpty(imageUrlFromActivityResult)) {
                            File file = new File(imageUrlFromActivityResult);
                            mPresenter.modifyChildInfo(userId, "", file);
                        }
                    }
                }
                break;
            // The scanned card number is stored on the current school, so the next bind-card
            // launch passes it along. The launch itself needed a non-null school.
            case REQUEST_BIND_CARD:
                if (data == null) return;
                String cardNum = data.getStringExtra("bind_card_scan.card_num");
                if (!TextUtils.isEmpty(cardNum)) {
                    mCurrentSchool.cardNum = cardNum;
                }
                break;
        }
    }

    /**
     * The list order sets the click positions: index 0 is the camera and index 1 is the album.
     */
    private void selectPhoto() {
        List<String> list = new ArrayList<>();
        list.add(ResourceHelper.getString(R.string.take_photos));
        list.add(ResourceHelper.getString(R.string.choose_photos));
        showDialog(new SelectDialog.SelectDialogListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        takePicture();
                        break;
                    case 1:
                        selectFromAlbum();
                        break;
                }
            }
        }, list);
    }

    /**
     * The dialog is only shown when canUpdateUI allows it, but it is built and returned either
     * way.
     */
    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> names) {
        SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle,
                listener, names);
        if (canUpdateUI()) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * Opening the album needs the storage write permission. If Android says a rationale should be
     * shown, an explanation dialog appears instead of another request. Otherwise the permission is
     * requested with code 1.
     */
    private void selectFromAlbum() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showAlertDialog("无法打开相册，请前往应用设置打开权限！");
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
            }
        } else {
            PhotoUtil.getIconFromPhoto(this);
        }
    }

    /**
     * Same flow for the camera with request code 2; once granted, the capture uri is kept in
     * tempuri for the code 50 result.
     */
    private void takePicture() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CAMERA)) {
                showAlertDialog("无法打开相机，请前往设置允许应用打开相机！");
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        2);
            }
        } else {
            tempuri = PhotoUtil.camera(this);
        }
    }

    private void showAlertDialog(String value) {
        new AlertDialog(this).builder().setCancelable(true)
                .setTitle("提示")
                .setMsg(value)
                .setPositiveButton("好的", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
    }

    /**
     * Codes 1 and 2 match the requests above: a grant resumes the album or camera action, and a
     * denial or empty result shows the matching alert.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PhotoUtil.getIconFromPhoto(this);
                } else {
                    showAlertDialog("无法打开相册，请前往应用设置打开权限！");
                }
                break;
            case 2:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    tempuri = PhotoUtil.camera(this);
                } else {
                    showAlertDialog("无法打开相机，请前往设置允许应用打开相机！");
                }
                break;
        }
    }

    @Override
    public void showError(String msg) {
        ToastyUtil.showError(msg);
    }

    /**
     * Fills the screen from a fresh load. The first school and its first class become current.
     * With more than one school or class, the label gets a down-arrow icon and opens a picker when
     * tapped.
     */
    @Override
    public void getChildInfoDetailSuccess(ChildInfoDetailModel model) {
        GlideUtil.setAvatar(model.avatar, mImageAvatar);
        GlideUtil.setAvatar(model.avatar, mImageBg);
        mTextName.setText(model.username);
        mChildName = model.username;
        mSchools = model.school;
        // A null or empty school list goes to the final branch, which shows the no-class text and
        // hides status, exit and payment.
        if (mSchools != null && mSchools.size() > 0) {
            mLayoutClass.setVisibility(View.VISIBLE);
            mTextNoClass.setVisibility(View.GONE);
            mCurrentSchool = mSchools.get(0);
            mClasses = mCurrentSchool.classes;
            if (ProjectVersion.isCMHSCHOOL()) {
                mLayoutStatus.setVisibility(View.GONE);
            } else {
                mLayoutStatus.setVisibility(View.VISIBLE);
            }
            // Paid schools show their end time formatted by TimeUtils; unpaid ones show a dash
            // placeholder.
            mTextStatus.setText(mCurrentSchool.isRecharge ? "已缴费" : "未缴费");
            if (mCurrentSchool.isRecharge) {
                mTextTime.setText(TimeUtils.getPayCostTime(mCurrentSchool.rechargeEnd));
            } else {
                mTextTime.setText("————");
            }
            if (mSchools.size() == 1) {
                mTextSchool.setText(mCurrentSchool.schoolName);
            } else {
                String text = mCurrentSchool.schoolName + getString(R.string.icon_arrowBdown);
                mTextSchool.setText(text);
                mTextSchool.setOnClickListener(this);
            }
            // A school with no classes hides the class row and the exit menu, because editClass
            // would have no current class.
            if (mCurrentSchool.classes.size() == 0) {
                mTextNoClass.setVisibility(View.VISIBLE);
                mLayoutClass.setVisibility(View.GONE);
                mMenuExitClass.setVisibility(View.GONE);
            } else {
                if (ProjectVersion.isCMHSCHOOL()) {
                    mMenuExitClass.setVisibility(View.GONE);
                    mMenuLookPayRecords.setVisibility(View.GONE);
                }else {
                    mMenuExitClass.setVisibility(View.VISIBLE);
                    mMenuLookPayRecords.setVisibility(View.VISIBLE);
                }
                mCurrentClass = mClasses.get(0);
                if (mClasses.size() == 1) {
                    mTextClass.setText(mClasses.get(0).fullName);
                } else {
                    String text = mClasses.get(0).fullName + getString(R.string.icon_arrowBdown);
                    mTextClass.setText(text);
                    mTextClass.setOnClickListener(this);
                }
            }
        } else {
            mTextNoClass.setVisibility(View.VISIBLE);
            mLayoutClass.setVisibility(View.GONE);
            mLayoutStatus.setVisibility(View.GONE);
            mMenuExitClass.setVisibility(View.GONE);
            mMenuLookPayRecords.setVisibility(View.GONE);
        }
    }

    @Override
    public void showLoadDialog() {
        showLoading(this);
    }

    @Override
    public void hideLoadDialog() {
        stopLoading();
    }

    /**
     * Reloads the details so the new avatar shows in both the header and the background.
     */
    @Override
    public void modifyAvatarSuccess() {
        ToastyUtil.showSuccess("修改头像成功！");
        mPresenter.getChildInfoDetail(userId);
    }

    @Override
    public void modifyChildNameSuccess(String childName) {
        ToastyUtil.showSuccess("修改名字姓名成功！");
        mTextName.setText(childName);
        mChildName = childName;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.my_child_info_school:
                switchSchool();
                break;
            case R.id.my_child_info_class:
                switchClass();
                break;
        }
    }

    /**
     * Lists every school in a dialog 80% of the screen wide. Picking one makes it current and
     * redraws the school-dependent views.
     */
    private void switchSchool() {
        ListDialog listDialog = new ListDialog(this);
        final int dialogWidth = (int) (ScreenUtil.getScreenWidth(this) * 0.8);
        if (listDialog.getWindow() == null) return;
        listDialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        listDialog.setTitle("孩子的全部学校");
        listDialog.setContentListAdapter(new BaseListAdapter<SchoolModel>(this, mSchools, R.layout.layout_item_text) {
            @Override
            public void convert(BaseListViewHolder holder, SchoolModel item, int position) {
                holder.setText(R.id.item_text, item.schoolName);
            }
        });
        listDialog.setListItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mCurrentSchool = mSchools.get(position);
                updateSwitchSchoolUI();
                listDialog.dismiss();
            }
        });
        listDialog.show();
    }

    /**
     * The arrow is always added because this path is only reached when there is more than one
     * school. The current class resets to the new school's first class.
     */
    private void updateSwitchSchoolUI() {
        String text = mCurrentSchool.schoolName + getString(R.string.icon_arrowBdown);
        mTextSchool.setText(text);

        mTextStatus.setText(mCurrentSchool.isRecharge ? "已缴费" : "未缴费");

        if (mCurrentSchool.isRecharge) {
            mTextTime.setText(TimeUtils.getPayCostTime(mCurrentSchool.rechargeEnd));
        } else {
            mTextTime.setText("————");
        }
        mClasses = mCurrentSchool.classes;
        // A null or empty class list hides the class row and the exit menu, and the payment row
        // still follows the build variant.
        if (mClasses == null || mClasses.size() <= 0) {
            mTextNoClass.setVisibility(View.VISIBLE);
            mLayoutClass.setVisibility(View.GONE);
            if (ProjectVersion.isCMHSCHOOL()) {
                mLayoutStatus.setVisibility(View.GONE);
            } else {
                mLayoutStatus.setVisibility(View.VISIBLE);
            }
            mMenuExitClass.setVisibility(View.GONE);
        } else {
            mTextNoClass.setVisibility(View.GONE);
            mLayoutClass.setVisibility(View.VISIBLE);
            mMenuExitClass.setVisibility(ProjectVersion.isCMHSCHOOL() ? View.GONE : View.VISIBLE);
            mCurrentClass = mClasses.get(0);
            if (mClasses.size() == 1) {
                mTextClass.setText(mCurrentClass.fullName);
                // Clearing the listener stops a class picker left over from a school with several
                // classes from opening for a single class.
                mTextClass.setOnClickListener(null);
            } else {
                String text1 = mCurrentClass.fullName + getString(R.string.icon_arrowBdown);
                mTextClass.setText(text1);
                mTextClass.setOnClickListener(this);
            }
        }
    }

    /**
     * Lists the current school's classes in the same kind of dialog; picking one only changes
     * mCurrentClass and its label.
     */
    private void switchClass() {
        ListDialog listDialog = new ListDialog(this);
        final int dialogWidth = (int) (ScreenUtil.getScreenWidth(this) * 0.8);
        if (listDialog.getWindow() == null) return;
        listDialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        listDialog.setTitle("孩子的全部班级");
        listDialog.setContentListAdapter(new BaseListAdapter<ChildClassModel>(this, mClasses, R.layout.layout_item_text) {
            @Override
            public void convert(BaseListViewHolder holder, ChildClassModel item, int position) {
                holder.setText(R.id.item_text, item.fullName);
            }
        });
        listDialog.setListItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mCurrentClass = mClasses.get(position);
                updateSwitchClassUI();
                listDialog.dismiss();
            }
        });
        listDialog.show();
    }

    /**
     * The arrow stays because the class picker only exists when there are several classes.
     */
    private void updateSwitchClassUI() {
        String text = mCurrentClass.fullName + getString(R.string.icon_arrowBdown);
        mTextClass.setText(text);
    }
}
