/*
 * Holds the shared compose screen for a post that carries either several images or a single video,
 * never both. The image paths in mImagePaths are shared by the nine-photo grid, the picker adapter
 * and the saved state, while the chosen video path lives as the tag of mVideoView. init must run
 * first, since it builds the permission helper, adapter and presenter. Subclasses must then call
 * initData before any picking, because it creates the lists and stores the grid. The photo and
 * video buttons open a choice dialog; each choice asks for runtime permissions and starts a picker
 * or camera screen, whose result comes back through onActivityResult and switches the display
 * between grid and video.
 */
package com.welnoto.ischool.mvp.module.sendTopic;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;

import com.lzy.imagepicker.ui.ImagePreviewDelActivity;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.activity.CameraActivity;
import com.welnoto.ischool.api.UploadAttachResult;
import com.welnoto.ischool.model.ClassListModel;
import com.welnoto.ischool.model.TopicSubjectList;
import com.welnoto.ischool.mvp.module.sendTopic.preview.NewImagePreviewActivity;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.JPEGSizeFilter;
import com.welnoto.ischool.util.KeyboardUtils;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.SoftInputMethodUtil;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.AlertDialog;
import com.welnoto.ischool.view.IconTextView;
import com.welnoto.ischool.view.SelectDialog;
import com.welnoto.ischool.view.VideoListItemView;
import com.welnoto.ischool.view.photolayout.BGASortableNinePhotoLayout;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Acts as the view side of the send-topic contract and as the click listener for the image
 * adapter. Subclasses supply the layout and sendTopicSuccess(long); most contract callbacks here
 * are empty defaults.
 */
public abstract class NewSendTopicBaseActivity extends ActivityBase implements NewImagePickerAdapter.OnRecyclerViewItemClickListener, SendTopicContract.SendTopicView {
    @BindView(R.id.send_topic_edit)
    EditText mEditText;
    @BindView(R.id.send_topic_video)
    IconTextView mSendTopicVideo;
    @BindView(R.id.send_topic_videoView)
    VideoListItemView mVideoView;
    @BindView(R.id.send_topic_pics)
    IconTextView mImagePics;
    @BindView(R.id.send_topic_photo)
    IconTextView mTakePhoto;

    protected NewImagePickerAdapter mAdapter;
    protected List<File> mFiles;
    /**
     * Ordered image paths shown by both the grid and the adapter. It is replaced wholesale on
     * state restore and after a preview edit, so code should not hold on to the old reference.
     */
    protected ArrayList<String> mImagePaths;
    protected int signType;
    protected String content;
    /**
     * Read only when the grid asks whether recording may be enabled; while true, the video button
     * stays disabled.
     */
    protected boolean isShowImage = false;
    protected SendTopicPresenterImpl presenter;
    /**
     * Caps the total image count. The album picker is allowed only the slots that are left.
     */
    protected int maxImgCount = 9;
    private BGASortableNinePhotoLayout mPhotoLayout;
    /**
     * These request codes must stay distinct, because onActivityResult tells the returning screen
     * apart by them alone.
     */
    private static final int REQUEST_CODE_CHOOSE = 23;
    private static final int REQUEST_CODE_PREVIEW = 24;
    /**
     * Public because it is handed to CameraActivity.startOnlyVideo and comes back as the request
     * code of the recording result.
     */
    public static final int EXTRA_CODE_RECODING = 25;
    private static final int REQUEST_CODE_SELECT_VIDEO = 26;
    private boolean isShowDelete = false;
    /**
     * Bundle key under which mImagePaths is saved and restored.
     */
    private static final String DATA_IMAGES = "data_images";
    /**
     * Built in init, once this activity is attached, so requests can be made from any later
     * callback.
     */
    protected RxPermissions rxPermissions;
    private static final String TAG = "Test_SendTopicBase";
    protected boolean isClicked = true;

    @Override
    public void showLoadingDialog() {
        showLoading(this);
    }

    @Override
    public void hideLoadingDialog() {
        if (canUpdateUI()) {
            stopLoading();
        }
    }

    /**
     * The dialog reports the tapped row index, so the cases must follow the order of the list: 0
     * is the first entry (camera), 1 the second (album).
     */
    protected void photoClick() {
        List<String> list = new ArrayList<>();
        list.add(ResourceHelper.getString(R.string.take_photos));
        list.add(ResourceHelper.getString(R.string.choose_photos));
        showDialog((parent, view, position, id) -> {
            switch (position) {
                case 0:
                    takePicture();
                    break;
                case 1:
                    selectPhotoFromAlbum();
                    break;
            }
        }, list);
    }

    /**
     * Same pattern as photoClick: row 0 records a new video and row 1 picks one from the album.
     */
    protected void videoClick() {
        List<String> list = new ArrayList<>();
        list.add("拍摄");
        list.add(ResourceHelper.getString(R.string.choose_photos));
        showDialog((parent, view, position, id) -> {
            switch (position) {
                case 0:
                    getVideoByRecoding();
                    break;
                case 1:
                    getVideoFromAlbum();
                    break;
            }
        }, list);
    }

    /**
     * Needs storage permission, then opens Matisse limited to video types with at most one item.
     * The result returns under REQUEST_CODE_SELECT_VIDEO. Like the image picker, it shows an error
     * toast and opens nothing when mImagePaths already holds maxImgCount entries.
     */
    private void getVideoFromAlbum() {
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(@NonNull Boolean aBoolean) throws Exception {
                if (aBoolean) {
                    if (maxImgCount <= mImagePaths.size()) {
                        ToastyUtil.showError("最多只能选择9张图片！");
                    } else {
                        KeyboardUtils.hideSoftInput(NewSendTopicBaseActivity.this);
                        Matisse.from(NewSendTopicBaseActivity.this)
                                .choose(MimeType.ofVideo())
                                .countable(true)
                                .maxSelectable(1)
                                .imageEngine(new GlideEngine())
                                .forResult(REQUEST_CODE_SELECT_VIDEO);
                    }
                } else {
                    showWarningDialog("选择照片失败，请前往设置允许应用打开存储！");
                }
            }
        });
    }

    private void getVideoByRecoding() {
        // RxPermissions emits a single true only when every listed permission is granted, so both
        // camera and microphone access are required before recording starts.
        rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(@NonNull Boolean aBoolean) throws Exception {
                if (aBoolean) {
                    SoftInputMethodUtil.HideSoftInput(mEditText.getWindowToken());
                    // The recorded file returns in onActivityResult under EXTRA_CODE_RECODING, as
                    // extras media_type and files_path.
                    CameraActivity.startOnlyVideo(NewSendTopicBaseActivity.this, EXTRA_CODE_RECODING);
                } else {
                    showWarningDialog("无法录像，请前往设置允许应用打开相机和录音！");
                }
            }
        });
    }

    /**
     * The dialog is always built and returned, but shown only when canUpdateUI allows; callers
     * ignore the return value.
     */
    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> names) {
        SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle,
                listener, names);
        if (canUpdateUI()) {
            dialog.show();
        }
        return dialog;
    }

    @Override
    public void showQuitDialog() {
        // Confirming finishes the activity; the cancel action is empty, so dismissing simply keeps
        // the draft.
        new AlertDialog(this).builder()
                .setTitle(ResourceHelper.getString(R.string.warnning))
                .setMsg(ResourceHelper.getString(R.string.quit_edit_warnning))
                .setPositiveButton("确认退出", v -> finish())
                .setNegativeButton("取消", v -> {

                }).show();
    }

    /**
     * Does not call super, so the back key never closes the screen directly; leaving always goes
     * through the confirm dialog.
     */
    @Override
    public void onBackPressed() {
        showQuitDialog();
    }

    @Override
    public void showWarningDialog(String msg) {
        new AlertDialog(this)
                .builder()
                .setCancelable(true)
                .setTitle("提示")
                .setMsg(msg)
                .setPositiveButton("好的", v -> {

                }).show();

    }

    @Override
    protected void init(Bundle savedInstanceState) {
        rxPermissions = new RxPermissions(this);
        mAdapter = new NewImagePickerAdapter();
        mAdapter.setOnItemClickListener(this);
        presenter = new SendTopicPresenterImpl(this);
    }

    /**
     * Enables or disables the video button and shows its state as black or gray text.
     */
    protected void couldRecording(boolean isCould) {
        if (isCould) {
            mSendTopicVideo.setTextColor(getResourceColor(R.color.black));
        } else {
            mSendTopicVideo.setTextColor(getResourceColor(R.color.gray3));
        }
        mSendTopicVideo.setClickable(isCould);
    }

    /**
     * Keeps images and video mutually exclusive. The two image buttons are enabled only while the
     * video view is not visible.
     */
    protected void videoShowCheck() {
        if (mVideoView.getVisibility() != View.VISIBLE) {
            mImagePics.setTextColor(getResourceColor(R.color.black));
            mTakePhoto.setTextColor(getResourceColor(R.color.black));
            mImagePics.setClickable(true);
            mTakePhoto.setClickable(true);
        } else {
            mImagePics.setTextColor(getResourceColor(R.color.gray3));
            mTakePhoto.setTextColor(getResourceColor(R.color.gray3));
            mImagePics.setClickable(false);
            mTakePhoto.setClickable(false);
        }
    }

    /**
     * Hides the grid, shows the video view with a thumbnail, and stores the path as the view's
     * tag. The tag is what marks a video as present for the play click and the recording check.
     * Requires initData to have set mPhotoLayout.
     */
    protected void showVideoView(String path) {
        if (mPhotoLayout.getVisibility() == View.VISIBLE) {
            mPhotoLayout.setVisibility(View.GONE);
        }
        if (mVideoView.getVisibility() != View.VISIBLE) {
            mVideoView.setVisibility(View.VISIBLE);
        }
        Bitmap image = ThumbnailUtils.createVideoThumbnail(path, 2);
        mVideoView.setVideo(image);
        mVideoView.setTag(path);
        videoShowCheck();
    }

    /**
     * Must be called by the subclass once its views are bound. It allocates the path lists and
     * sets up the grid: at most 9 items, delete buttons shown, no add tile, no drag sorting.
     */
    protected void initData(BGASortableNinePhotoLayout photoLayout, Activity activity) {
        mFiles = new ArrayList<>();
        mImagePaths = new ArrayList<>();
        mPhotoLayout = photoLayout;
        mPhotoLayout.setMaxItemCount(9);
        mPhotoLayout.setEditable(true);
        mPhotoLayout.setPlusEnable(false);
        mPhotoLayout.setSortable(false);
        mPhotoLayout.setDelegate(new BGASortableNinePhotoLayout.Delegate() {
            @Override
            public void onClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
                // Sends the full path list and the tapped index to the preview screen; its result
                // comes back under REQUEST_CODE_PREVIEW.
                Intent photoPickerPreviewIntent = new Intent(activity, ImagePreviewDelActivity.class);
                photoPickerPreviewIntent.putExtra("extra_image_items", mImagePaths);
                photoPickerPreviewIntent.putExtra("selected_image_position", position);
                photoPickerPreviewIntent.putExtra("extra_from_items", true);
                startActivityForResult(photoPickerPreviewIntent, REQUEST_CODE_PREVIEW);
            }

            @Override
            public void onClickAddNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, ArrayList<String> models) {

            }

            @Override
            public void onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
                // Removes the same index from the list and from the grid, so the two stay aligned
                // position by position.
                mImagePaths.remove(position);
                isShowDelete = !isShowDelete;
                mPhotoLayout.removeItem(position);
            }

            @Override
            public void onLongClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
            }
        });
        mPhotoLayout.setCheckDataListener(new BGASortableNinePhotoLayout.CheckDataListener() {
            @Override
            public void checkHasData() {
                // Recording is allowed only with no images, no video tag and isShowImage false.
                // For example, deleting the last of one image leaves a size of 0 and a null tag,
                // which re-enables the video button.
                couldRecording(mImagePaths.size() == 0 && mVideoView.getTag() == null && !isShowImage);
            }
        });
        setVideoClick();
        // Starts with a null tag so every check treats the screen as having no video.
        mVideoView.setTag(null);
    }

    /**
     * 图片选择器
     */
    @SuppressLint("CheckResult")
    protected void selectPhotoFromAlbum() {
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(@NonNull Boolean aBoolean) throws Exception {
                if (aBoolean) {
                    // For example, with 3 images already chosen and maxImgCount of 9, Matisse is
                    // told to allow up to 6 more.
                    if (maxImgCount <= mImagePaths.size()) {
                        ToastyUtil.showError("最多只能选择9张图片！");
                    } else {
                        KeyboardUtils.hideSoftInput(NewSendTopicBaseActivity.this);
                        // Offers JPEG and PNG with in-picker camera capture, and passes 10 * 1024
                        // * 1024 = 10,485,760 to JPEGSizeFilter. The result returns under
                        // REQUEST_CODE_CHOOSE.
                        Matisse.from(NewSendTopicBaseActivity.this)
                                .choose(EnumSet.of(MimeType.JPEG, MimeType.PNG))
                                .countable(true)
                                .capture(true)
                                .addFilter(new JPEGSizeFilter(10 * 1024 * 1024))
                                .captureStrategy(
                                        new CaptureStrategy(true, "com.andedu.teacher.provider"))
                                .maxSelectable(maxImgCount - mImagePaths.size())
                                .imageEngine(new GlideEngine())
                                .forResult(REQUEST_CODE_CHOOSE);
                    }
                } else {
                    showWarningDialog("选择照片失败，请前往设置允许应用打开存储！");
                }
            }
        });
    }

    @SuppressLint("CheckResult")
    protected void takePicture() {
        // Asks only for camera permission; when it is refused, a warning dialog is shown instead.
        rxPermissions.request(Manifest.permission.CAMERA).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(@NonNull Boolean aBoolean) throws Exception {
                if (aBoolean) {
                    ToastyUtil.showInfo("这里跳转拍照");
                } else {
                    showWarningDialog("调用系统相机失败，请前往设置允许应用打开相机！");
                }
            }
        });
    }

    protected void setVideoClick() {
        mVideoView.setOnVideoListItemClickListener(() -> {
            // Plays the video only when a path is stored in the tag, passing it as a file URI.
            if (mVideoView.getTag() != null) {
                String path = (String) mVideoView.getTag();
                File file = new File(path);
                IntentUtil.playVideo(NewSendTopicBaseActivity.this, Uri.fromFile(file).toString());
            }
        });
        // A long press toggles the remove button between visible and gone.
        mVideoView.setOnVideoListItemLongClickListener(() -> mVideoView.setRemoveButtonVisibility(mVideoView.getImageRemove().getVisibility() == View.GONE ? View.VISIBLE : View.GONE));
        mVideoView.setOnRemoveVideoItemClickListener(() -> {
            // Clears the tag first, so later checks see no video. It then restores the grid,
            // re-enables the image buttons and re-enables recording.
            mVideoView.setTag(null);
            mVideoView.setVisibility(View.GONE);
            mVideoView.setRemoveButtonVisibility(View.GONE);
            editInputTools(hasToolsString());
            mPhotoLayout.setVisibility(View.VISIBLE);
            videoShowCheck();
            couldRecording(true);
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the image list so a recreated activity can get the chosen paths back.
        outState.putSerializable(DATA_IMAGES, mImagePaths);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Replaces the list created by initData with the saved one. onResume, which runs after
        // restore, then pushes it into the grid.
        mImagePaths = (ArrayList<String>) savedInstanceState.getSerializable(DATA_IMAGES);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // Skips the refresh when initData has not stored a grid yet.
        if (mPhotoLayout != null) {
            mPhotoLayout.setData(mImagePaths);
        }
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results, or results without data, are ignored, so the current selection stays
        // as it is.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case REQUEST_CODE_SELECT_VIDEO:
                    List<String> videoList = Matisse.obtainPathResult(data);
                    if (videoList.size() > 0) {
                        // Picking a video drops every selected image, keeping the two kinds
                        // mutually exclusive.
                        mImagePaths.clear();
                        mPhotoLayout.setData(mImagePaths);
                        showVideoView(videoList.get(0));
                    }
                    break;
                case REQUEST_CODE_CHOOSE:
                    List<String> list = Matisse.obtainPathResult(data);
                    if (list != null) {
                        // New picks are appended to the existing images. Only the adapter is
                        // updated here; the grid is refreshed by onResume, which runs after this
                        // callback.
                        mImagePaths.addAll(list);
                        updateAdapter();
                    }
                    break;
                case REQUEST_CODE_PREVIEW:
                    ArrayList<String> imgShow = data.getStringArrayListExtra("EXTRA_IMAGE_PATH");
                    // The preview returns the edited list, which replaces the current one; a
                    // missing list leaves no images at all.
                    mImagePaths.clear();
                    if (imgShow != null) {
                        mImagePaths.addAll(imgShow);
                    }
                    mAdapter.setData(this, mImagePaths);
                    break;
                case EXTRA_CODE_RECODING:
                    Bundle bundle = data.getExtras();
                    int type = bundle.getInt("media_type", 0);
                    // Only media_type 1 is treated as a video; any other value, including the
                    // default of 0, changes nothing.
                    if (1 == type) {
                        mImagePaths.clear();
                        mPhotoLayout.setData(mImagePaths);
                        String mMediaPath = (String) bundle.get("files_path");
                        showVideoView(mMediaPath);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void updateAdapter() {
        mAdapter.setData(this, mImagePaths);
    }

    @Override
    public void onItemClick(View view, int position) {
        // Opens the preview at the tapped position with the current list. Its edited result comes
        // back under REQUEST_CODE_PREVIEW.
        Intent intent = new Intent(this, NewImagePreviewActivity.class);
        intent.putStringArrayListExtra("EXTRA_IMAGE_PATH", this.mImagePaths);
        intent.putExtra("EXTRA_SELECTED_IMAGE_POSITION", position);
        startActivityForResult(intent, REQUEST_CODE_PREVIEW);
    }

    /**
     * Overload for subclasses that receive the created topic's id; the contract's no-argument
     * version below is separate and empty.
     */
    protected abstract void sendTopicSuccess(long id);

    @Override
    public void uploadFileSuccess(UploadAttachResult[] attaches) {

    }

    @Override
    public void upLoadFileError(String str) {

    }

    @Override
    public void sendTopicError() {

    }

    @Override
    public void sendTopicSuccess() {

    }

    @Override
    public void setClassData(List<ClassListModel.ClassModel> list) {

    }

    @Override
    public void setNoClassData() {

    }

    @Override
    public void setSubData(List<TopicSubjectList.TopicSubject> list) {

    }

    @Override
    public void setNoSubData() {

    }

    @Override
    public boolean hasVideo() {
        return false;
    }

    /**
     * Hook called with hasToolsString() when a video is removed; it does nothing unless a subclass
     * overrides it.
     */
    protected void editInputTools(boolean isShow) {
    }

    protected boolean hasToolsString() {
        return false;
    }

}
