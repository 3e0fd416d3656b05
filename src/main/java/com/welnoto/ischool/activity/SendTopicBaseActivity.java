/*
 * Serves as the shared base for topic-composing screens: it collects up to nine image paths, or
 * one video path held as the video view's tag, or one recorded audio file, then compresses and
 * uploads them and creates the topic. The new topic id goes to the subclass through
 * sendTopicSuccess. initData must run first, because it creates the permission helper, the image
 * and file lists, the photo layout hooks and the compressor that the other methods use. A send
 * runs tryDecodeSmallImg2, which fills mFiles, then sendTopic, which adds the audio and uploads,
 * then createTopicAsync, which posts the topic. Picker and recorder results arrive in
 * onActivityResult and update selImageList, the video tag or mAudioFile, and those values decide
 * which media buttons stay enabled.
 */
package com.welnoto.ischool.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import butterknife.BindView;

import com.nanchen.compresshelper.CompressHelper;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.vincent.videocompressor.VideoCompress;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.api.UploadAttachResult;
import com.welnoto.ischool.common.CachedThreadPool;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.model.CreateTopicResult;
import com.welnoto.ischool.mvp.module.sendTopic.preview.NewImagePreviewActivity;
import com.welnoto.ischool.mvp.module.voice_homework.VoiceHomeworkActivity;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.JPEGSizeFilter;
import com.welnoto.ischool.util.KeyboardUtils;
import com.welnoto.ischool.util.LocalStorageHelper;
import com.welnoto.ischool.util.LogUtils;
import com.welnoto.ischool.util.PhotoUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.SoftInputMethodUtil;
import com.welnoto.ischool.util.TimeUtils;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.AlertDialog;
import com.welnoto.ischool.view.IconTextView;
import com.welnoto.ischool.view.LottieLoading;
import com.welnoto.ischool.view.SelectDialog;
import com.welnoto.ischool.view.VideoListItemView;
import com.welnoto.ischool.view.photolayout.BGASortableNinePhotoLayout;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public abstract class SendTopicBaseActivity extends ActivityBase {

    private final static String TAG = "Test_SendTopicBase";
    /**
     *   static字段
     */
    public static final int EXTRA_CODE_RECODING = 25;
    /**
     * Request code for VoiceHomeworkActivity; its result sets mAudioFile and calls
     * showAudioLayout.
     */
    protected static final int REQUEST_CODE_RECORD = 27;

    /**
     * Private request codes matched in onActivityResult: album images, the image preview screen,
     * and album video.
     */
    private static final int REQUEST_CODE_CHOOSE = 23;
    private static final int REQUEST_CODE_PREVIEW = 24;
    private static final int REQUEST_CODE_SELECT_VIDEO = 26;

    /**
     *   data field
     */
    protected List<File> mFiles;
    /**
     * Built in initData so that images are scaled to at most 1040 by 1040, saved as JPEG at
     * quality 80, and written to the public Pictures directory.
     */
    private CompressHelper mCompressor;
    /**
     * Counts images that failed to compress and null bitmaps passed to saveBitmapFile; a non-zero
     * count adds a warning to the success toast in createTopicAsync.
     */
    private int errorNum = 0;

    protected RxPermissions rxPermissions;
    /**
     * Local paths of the selected images, in display order; the photo layout, the preview screen
     * and the compression loop all read this same list.
     */
    protected ArrayList<String> selImageList;
    /**
     * Set by takePicture from PhotoUtil.camera and read back in onActivityResult to find the
     * captured photo.
     */
    protected Uri tempUri;
    private static final String DATA_IMAGES = "data_images";
    private BGASortableNinePhotoLayout mPhotoLayout;
    private boolean isShowDelete = false;
    /**
     * Each upload and create callback sets this back to true, so the send action can be used again
     * after any outcome.
     */
    protected boolean isClicked = true;     // 是否允许再次点击发送
    /**
     * When true, createTopicAsync passes msgSendTime through TimeUtils.getCorrectTime before
     * sending it.
     */
    protected boolean isNowSend = false;// 是否立即发送
    protected String msgSendTime = "";
    protected int signType;
    protected String content;

    protected boolean isShowImage = false;  //布局中布局是否显示图片
    /**
     * Upper bound for album picks; the photo dialog and the layout's max item count use a literal
     * 9 instead.
     */
    protected int maxImgCount = 9;
    /**
     * Set only from the recorder result, and appended to mFiles by sendTopic so the audio is
     * uploaded with the other files.
     */
    protected File mAudioFile;  // 语音作业,只支持一个

    /**
     *   Views
     */
    @BindView(R.id.send_topic_edit)
    protected  EditText mEditText;

    /**
     * The button fields below are recolored and enabled or disabled by couldRecording and
     * videoShowCheck, depending on which kind of media is already attached.
     */
    @BindView(R.id.send_topic_pics)
    protected IconTextView mImagePics;

    @BindView(R.id.send_topic_video)
    protected IconTextView mSendTopicVideo;

    @BindView(R.id.send_topic_photo)
    protected IconTextView mTakePhoto;

    /**
     * Its tag holds the selected video's path, or null when there is none; sending, playback and
     * the recording check all read the tag rather than a separate field.
     */
    @BindView(R.id.send_topic_videoView)
    protected
    VideoListItemView mVideoView;

    // 初始化权限请求、图片布局、视频监听和图片压缩器
    protected void initData(BGASortableNinePhotoLayout bgaSortableNinePhotoLayout, Activity activity){
        // Everything created here is used by the other methods, so initData has to run before any
        // click handler or activity result.
        rxPermissions = new RxPermissions(this);
        mFiles = new ArrayList<>();
        selImageList = new ArrayList<>();
        mPhotoLayout = bgaSortableNinePhotoLayout;
        // The layout is editable but not sortable and shows no add tile, so new images come only
        // through the photo and album dialogs.
        mPhotoLayout.setMaxItemCount(9);
        mPhotoLayout.setEditable(true);
        mPhotoLayout.setPlusEnable(false);//设置不显示添加按钮
        mPhotoLayout.setSortable(false);
        mPhotoLayout.setDelegate(new BGASortableNinePhotoLayout.Delegate() {
            @Override
            public void onClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
                // Opens the preview with the full path list; the screen sends back a possibly
                // edited list, which replaces selImageList under REQUEST_CODE_PREVIEW.
                Intent intent = new Intent(SendTopicBaseActivity.this, NewImagePreviewActivity.class);
                intent.putStringArrayListExtra("EXTRA_IMAGE_PATH", selImageList);
                intent.putExtra("EXTRA_SELECTED_IMAGE_POSITION", position);
                startActivityForResult(intent, REQUEST_CODE_PREVIEW);
            }

            @Override
            public void onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
                // The position comes from the layout and indexes selImageList directly, because
                // setData always hands the layout this same list.
                selImageList.remove(position);
                isShowDelete = !isShowDelete;
                mPhotoLayout.setData(selImageList);
            }

            @Override
            public void onClickAddNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, ArrayList<String> models) {
            }

            @Override
            public void onLongClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
            }
        });

        mPhotoLayout.setCheckDataListener(new BGASortableNinePhotoLayout.CheckDataListener() {

            @Override
            public void checkHasData() {
                // 无图片、无视频、无语音且未显示图片时才可以录制
                couldRecording(selImageList.size()==0 && mVideoView.getTag()==null && !isShowImage && mAudioFile==null);
            }

        });

        setVideoClick();
        // Clearing the tag marks that no video is attached, which the send path and the recording
        // check both depend on.
        mVideoView.setTag(null);
        mCompressor = new CompressHelper.Builder(this)
                .setMaxHeight(1040)
                .setMaxWidth(1040)
                .setQuality(80)
                .setCompressFormat(Bitmap.CompressFormat.JPEG)
                .setDestinationDirectoryPath(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES).getAbsolutePath())
                .build();
    }
    /******
     *
     *
     ****** 拍照和相册按钮监听事件
     *
     *
     *
    */
    protected void photoClick(Activity activity) {
        // Asks for the camera permission before the photo dialog appears, and shows a warning
        // dialog instead when it is denied.
        rxPermissions.request("android.permission.CAMERA")
                .subscribe(granted -> {
                            if(granted){
                                popupPhotoDialog(activity);
                            }else{
                                showWarningDialog("调用系统相机失败，请前往设置允许应用打开相机！");
                            }
                        }
                );

    }

    /**
     * 相机和相册选择
     */
    protected void popupPhotoDialog(Activity activity){
        // A hard limit of nine, checked before the dialog opens; for example, with nine images the
        // toast shows and neither option is offered.
        if(selImageList.size() >= 9){
            ToastyUtil.showError("最多只能选择9张照片！");
            return;
        }
        List<String> dialogitem = new ArrayList<>();
        dialogitem.add(ResourceHelper.getString(R.string.take_photos)); // 拍摄
        dialogitem.add(ResourceHelper.getString(R.string.choose_photos));   // 从相册中选择
        // Position 0 of the dialog is taking a photo and position 1 is the album, in the same
        // order as the items added above.
        showDialog(((parent, view, position, id) -> {
            switch (position){
                case 0:
                    takePicture(activity);   // 拍摄
                    break;
                case 1:
                    selectPhotoFromAlbum();   // 从相册中选择
                    break;
            }
        }), dialogitem);
    }

    /**
     *  拍摄照片
     */
    protected void takePicture(Activity activity){
        // The camera permission is requested again here, because takePicture can be called without
        // going through photoClick.
        rxPermissions.request("android.permission.CAMERA")
                .subscribe(granted -> {
                            if(granted){
                                Log.d("picture", "Thread is:" + Thread.currentThread().getName());
                                tempUri = PhotoUtil.camera(activity);
                            }else{
                                showWarningDialog("调用系统相机失败，请前往设置允许应用打开相机！");
                            }
                        }
                );
    }

    /**
     * 自定义dialog
     */
    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> names){
        // The dialog is always built and returned, but shown only when canUpdateUI reports that
        // the activity can still update its UI.
        SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle,
                listener, names);
        if (!this.canUpdateUI()) {
            return dialog;
        }
        dialog.show();
        return dialog;
    }

    /**
     * 从相册中选择图片
     */
    protected void selectPhotoFromAlbum(){
        rxPermissions.request("android.permission.WRITE_EXTERNAL_STORAGE")
                .subscribe(granted -> {
                            if(granted){
                                // Checked inside the permission callback, so the limit applies
                                // even if images were added while the request was pending.
                                if (maxImgCount <= selImageList.size()) {
                                    ToastyUtil.showError("最多只能选择9张图片！");
                                    return;
                                }
                                KeyboardUtils.hideSoftInput(this);
                                // maxSelectable gives only the remaining slots; for example, with
                                // maxImgCount 9 and 3 images selected, the picker allows 6 more
                                // picks.
                                Matisse.from(this)
                                        .choose(EnumSet.of(MimeType.JPEG, MimeType.PNG))
                                        .countable(true)
                                        .capture(true)
                                        .addFilter(new JPEGSizeFilter(10485760))
                                        .captureStrategy(new CaptureStrategy(true, "com.andedu.teacher.provider"))
                                        .maxSelectable(maxImgCount - selImageList.size())
                                        .imageEngine(new GlideEngine())
                                        .forResult(REQUEST_CODE_CHOOSE);
                            }else{
                                showWarningDialog("选择照片失败，请前往设置允许应用打开存储！");
                            }
                        }
                );
    }

    /**
     * 打开语音作业录音页面
     */
    protected void voiceClick(int type, boolean flag){
        // The type and flag extras are passed straight through to the recorder screen, and its
        // result comes back under REQUEST_CODE_RECORD.
        Intent intent = new Intent(this, VoiceHomeworkActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("flag", flag);
        startActivityForResult(intent, REQUEST_CODE_RECORD);
    }


    /*****
    *
    *                                       布局中图标显示
    *
    *****/


    /**
     * 当布局中有图标时，录制功能不能使用
     * true 可以录制， false 不可以录制
     */
    protected void couldRecording(boolean flag){
        // Any selected image overrides the caller's flag, so for example couldRecording(true) with
        // one image still disables the video button.
        if(selImageList != null && selImageList.size() > 0){
            flag = false;
        }
        if(flag){
            mSendTopicVideo.setTextColor(getResourceColor(R.color.send_topic_black));
        }else{
            mSendTopicVideo.setTextColor(getResourceColor(R.color.gray3));
        }
        // Disabling the click as well as graying the text keeps the button from starting a
        // recording while other media is attached.
        mSendTopicVideo.setClickable(flag);
    }


    /*****
    *
     *                                  视频 从相册或录制
    *
    *****/
    protected void videoClick(){
        // The item order must match the switch below: position 0 records a video and position 1
        // picks one from the album.
        List<String> dialogitem = new ArrayList<>();
        dialogitem.add("拍摄"); // 拍摄
        dialogitem.add(ResourceHelper.getString(R.string.choose_photos));   // 从相册中选择
        showDialog((new SelectDialog.SelectDialogListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position){
                    case 0:
                        getVideoByRecoding();   // 拍摄
                        break;
                    case 1:
                        getVideoFromAlbum();   // 从相册中选择
                        break;
                }
            }
        }), dialogitem);
    }

    /**
     * 当布局中有视频时，拍照功能不能使用
     */
    protected void videoShowCheck(){
        // Photo and album buttons are enabled only while no video is visible, since an image and a
        // video cannot be attached together.
        if(mVideoView.getVisibility() != View.VISIBLE){
            mImagePics.setTextColor(getResourceColor(R.color.send_topic_black));
            mTakePhoto.setTextColor(getResourceColor(R.color.send_topic_black));
            mImagePics.setClickable(true);
            mTakePhoto.setClickable(true);
        }else{
            mImagePics.setTextColor(getResourceColor(R.color.gray3));
            mTakePhoto.setTextColor(getResourceColor(R.color.gray3));
            mImagePics.setClickable(false);
            mTakePhoto.setClickable(false);
        }
    }

    /**
     * 从相册中选择视频
     */
    private void getVideoFromAlbum() {
        rxPermissions
                .request("android.permission.WRITE_EXTERNAL_STORAGE")
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(@NonNull Boolean granted) throws Exception {
                        if (granted) {
                            // This uses the same image-count limit as the album picker, so the
                            // video picker does not open once nine images are selected.
                            if (maxImgCount <= selImageList.size()) {
                                ToastyUtil.showError("最多只能选择9张图片！");
                                return;
                            }
                            KeyboardUtils.hideSoftInput(SendTopicBaseActivity.this);
                            Matisse.from(SendTopicBaseActivity.this)
                                    .choose(MimeType.ofVideo())//只显示视频
                                    .countable(true)//true:选中后显示数字;false:选中后显示对号
                                    .maxSelectable(1)//最大选择数量为1
                                    .imageEngine(new GlideEngine())
                                    .forResult(REQUEST_CODE_SELECT_VIDEO);
                        } else {
                            showWarningDialog("选择照片失败，请前往设置允许应用打开存储！");
                        }
                    }
                });
    }

    /**
     * 使用摄像头录制视频
     */
    private void getVideoByRecoding() {
        rxPermissions
                .request("android.permission.CAMERA", "android.permission.RECORD_AUDIO")
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(@NonNull Boolean granted) throws Exception {
                        if (granted) {
                            SoftInputMethodUtil.HideSoftInput(mEditText.getWindowToken());
                            // The recording comes back under EXTRA_CODE_RECODING and is shown only
                            // when its media_type extra is 1.
                            CameraActivity.startOnlyVideo(SendTopicBaseActivity.this, EXTRA_CODE_RECODING);
                        } else {
                            showWarningDialog("无法录像，请前往设置允许应用打开相机和录音！");
                        }
                    }
                });
    }

    /**
     * Opens the same video recorder as getVideoByRecoding's granted branch, but without asking for
     * permissions first.
     */
    protected void takeVideoClickDo(){
        SoftInputMethodUtil.HideSoftInput(mEditText.getWindowToken());
        CameraActivity.startOnlyVideo(this, EXTRA_CODE_RECODING);
    }

    protected void showVideoView(String path){
        // The photo layout is hidden while a video is shown, and setVideoClick's remove handler
        // makes it visible again.
        if(mPhotoLayout.getVisibility() == View.VISIBLE){
            mPhotoLayout.setVisibility(View.GONE);
        }
        if(mVideoView.getVisibility() != View.VISIBLE){
            mVideoView.setVisibility(View.VISIBLE);
        }
        Bitmap newBitmap = ThumbnailUtils.createVideoThumbnail(path, 2);
        mVideoView.setVideo(newBitmap);
        // Storing the path as the tag is what tryDecodeSmallImg2, the play click and the recording
        // check use to find the video.
        mVideoView.setTag(path);
        // Runs after the view becomes visible, so the photo and album buttons are disabled.
        videoShowCheck();
    }

    /**
     * 视频listener
     */
    protected void setVideoClick(){
        mVideoView.setOnVideoListItemClickListener(new VideoListItemView.OnVideoListItemViewClickListener() {
            @Override
            public void onVideoListItemViewClick() {
                // A null tag means no video is attached, so the click does nothing.
                if(mVideoView.getTag() != null){
                    String path = (String)mVideoView.getTag();
                    File file = new File(path);
                    IntentUtil.playVideo(SendTopicBaseActivity.this, Uri.fromFile(file).toString());
                }
            }
        });

        mVideoView.setOnVideoListItemLongClickListener(new VideoListItemView.OnVideoListItemViewLongClickListener() {
            @Override
            public void onVideoListItemViewLongClick() {
                // A long press toggles the remove button between visible and gone.
                mVideoView.setRemoveButtonVisibility(mVideoView.getImageRemove().getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            }
        });

        mVideoView.setOnRemoveVideoItemClickListener(new VideoListItemView.OnRemoveVideoItemClickListener() {
            @Override
            public void onRemoveVideoItemClick() {
                // Clearing the tag first means a later send takes the image branch, even before
                // the view's visibility changes.
                mVideoView.setTag(null);
                mVideoView.setVisibility(View.GONE);
                mVideoView.setRemoveButtonVisibility(View.GONE);
                // 布局中没视频，恢复输入工具和图片布局，可以录制
                editInputTools(hasToolsString());
                mPhotoLayout.setVisibility(View.VISIBLE);
                videoShowCheck();
                // Recording is offered again, though couldRecording still refuses if any image is
                // in selImageList.
                couldRecording(true);
            }
        });
    }

    /*****
    *
    *                                                       弹窗
    *
    *****/

    public void showWarningDialog(String message){
        // Builds a cancelable dialog titled with a prompt and one confirm button whose click
        // handler does nothing.
        new AlertDialog(this).builder().setCancelable(true)
                .setTitle("提示")
                .setMsg(message)
                .setPositiveButton("好的", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                    }

                }).show();
    }

    /**
     * Builds the same dialog as showWarningDialog and is kept as a separate hook for subclasses.
     */
    protected void showAlertDialog(String text){
        new AlertDialog(this).builder().setCancelable(true)
                .setTitle("提示")
                .setMsg(text)
                .setPositiveButton("好的", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                    }

                }).show();
    }



    /**
     * Called only from createTopicAsync, after the server returns result code 0 and data for the
     * new topic.
     */
    protected abstract void sendTopicSuccess(long topicInfoId);

    /*****
    *
    *                                                     发送请求
    *
    *****/
    /**
     * 压缩视频或图片后发送话题
     */
    protected void tryDecodeSmallImg2(final List<Long> ritpIds,
                                      final int from, final int scope, final String thread, final String content,
                                      final String award, final boolean isSyncWeixin, final boolean addWatermark,
                                      final long homework, final long writeDate, final int signType, final String msgSendTime, HashMap<Long, List<Long>> studentId){
        // Clearing mFiles here means each send starts with an empty upload list, so files from an
        // earlier attempt are not sent again.
        mFiles.clear();
        // A video is sent only when it is both visible and tagged; otherwise the selected images
        // are sent, which may be none.
        if(mVideoView.getVisibility() == View.VISIBLE && mVideoView.getTag() != null){
            // The compressed copy goes to a new temp .mp4 file, so the picked or recorded source
            // file is left unchanged.
            final String destPath = LocalStorageHelper.createTempFile(".mp4").getAbsolutePath();
            // compress
            VideoCompress.compressVideoMedium((String) mVideoView.getTag(), destPath, new VideoCompress.CompressListener() {
                private LottieLoading iLoading = new LottieLoading(R.string.video_loading_text); // 动画展示类
                /**
                 * 展示弹窗
                 */
                private void showDownloadDialog(){
                    // The loading dialog is shown only while the activity's window is on screen,
                    // because showing a dialog on a window that is not attached can fail.
                    Dialog dialog = iLoading.showLoading(SendTopicBaseActivity.this, R.raw.video_loading);
                    if(SendTopicBaseActivity.this.getWindow().getDecorView().isShown()){
                        dialog.show();
                    }
                }
                @Override
                public void onStart() {
                    showDownloadDialog();
                }

                @Override
                public void onSuccess() {
                    iLoading.dismiss();
                    showLoading(SendTopicBaseActivity.this);
                    ToastyUtil.showInfo("视频压缩成功，正在上传");
                    // Once compression succeeds, only the smaller temp file is uploaded; if it
                    // fails, onFail uploads the original file instead.
                    mFiles.add(new File(destPath));
                    sendTopic(ritpIds, from, scope, thread, content, award, isSyncWeixin, addWatermark, homework, writeDate,
                            signType, msgSendTime, studentId);
                }

                @Override
                public void onFail() {
                    iLoading.dismiss();
                    showLoading(SendTopicBaseActivity.this);
                    ToastyUtil.showWarning("视频压缩失败，正在上传原视频");
                    // Compression failure does not stop the send; the untouched source file named
                    // by the tag is uploaded instead.
                    mFiles.add(new File((String)mVideoView.getTag()));
                    sendTopic(ritpIds, from, scope, thread, content, award, isSyncWeixin, addWatermark, homework, writeDate,
                            signType, msgSendTime, studentId);
                }

                @Override
                public void onProgress(float percent) {
                    iLoading.updateProgress(percent);
                }
            });

        }else{
            // 显示 loading
            showLoading(SendTopicBaseActivity.this);
            // The size is read before the background task starts, so the loop covers exactly the
            // images present when send was triggered.
            final int size = selImageList.size();
            // Images are compressed one by one on a pool thread, before the upload starts on the
            // main thread.
            CachedThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    for(int i = 0; i<size; i++){
                        String path = selImageList.get(i);
                        File mImgFile = new File(path);
                        try{
                            // 使用compress压缩
                            File compressedImgFile = mCompressor.compressToFile(mImgFile);

                            LogUtils.a(TAG, String.format(Locale.CHINA, "第%d张，压缩前Size : %s", i,  getReadableFileSize(mImgFile.length())));
                            LogUtils.a(TAG, String .format(Locale.CHINA, "第%d张，压缩后Size : %s", i, getReadableFileSize(compressedImgFile.length())));
                            mFiles.add(compressedImgFile);
                        }catch (Exception e){
                            errorNum++;
                            e.printStackTrace();
                        }
                    }
                    // The upload is started on the main thread, after the loop has finished adding
                    // every image that compressed.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sendTopic(ritpIds, from, scope, thread, content, award, isSyncWeixin, addWatermark, homework, writeDate,
                                    signType, msgSendTime, studentId);
                        }
                    });
                }
            });
        }

    }

    public static String getReadableFileSize(long size) {
        // Zero and negative sizes return "0" without a unit, before taking the logarithm.
        if(size <= 0) return "0";
        final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
        // The exponent is the number of whole 1024 steps; for example 1536 bytes gives
        // log10(1536)/log10(1024) of about 1.06, so 1, and 1536/1024 prints as "1.5 KB".
        int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
        // The pattern keeps at most one decimal digit and groups thousands, so 500 bytes prints as
        // "500 B".
        return new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    // 上传文件并回调上传主题请求
    protected void sendTopic(final List<Long> ritpIds,
                             final int from, final int scope, final String thread, final String content,
                             final String award, final boolean isSyncWeixin, final boolean addWatermark,
                             final long homework, final long writeDate, final int signType, final String msgSendTime, HashMap<Long, List<Long>> studentId){
        Log.e(TAG, "需要上传图片的集合size:" + mFiles.size());

        // 有音频文件一起上传
        if(mAudioFile != null){
            // Appending the audio here covers both paths, because sendTopic runs after either
            // video or image compression.
            mFiles.add(mAudioFile);
        }
        // With no files at all, the topic is created straight away with a null attachment list,
        // which createTopicAsync turns into an empty list.
        if(mFiles.size() == 0){
            createTopicAsync(ritpIds, from, scope, thread, content,
                    null, award, isSyncWeixin, addWatermark,
                    homework, writeDate, signType, msgSendTime,studentId);
            return;
        }
        // 将文件上传到服务器
        AppService.getInstance().uploadAttachAsync(mFiles, new IAsyncCallback<ApiDataResult<UploadAttachResult[]>>() {
            @Override
            public void onError(ErrorInfo error) {
                // The send button is re-enabled and loading stopped on upload failure. The topic is
                // not created on this path.
                isClicked = true;
                ToastyUtil.showError("上传文件失败:" + error.error.getMessage());
                stopLoading();
            }

            @Override
            public void onComplete(ApiDataResult<UploadAttachResult[]> result) {
                // If the server returns no data, the upload counts as failed but the topic is
                // still created, without attachments.
                isClicked = true;
                // 文件上传失败时不带附件发送主题
                if(result == null || result.data == null){
                    ToastyUtil.showError("上传文件失败!");
                    createTopicAsync(ritpIds, from, scope, thread, content,
                            null, award, isSyncWeixin, addWatermark,
                            homework, writeDate, signType, msgSendTime, studentId);
                }else{
                    Log.e(TAG, "文件上传成功");
                    createTopicAsync(ritpIds, from, scope, thread, content,
                            result.data, award, isSyncWeixin, addWatermark,
                            homework, writeDate, signType, msgSendTime,studentId);
                }
            }
        });
    }

    /**
     * 创建异步主题
     */
    protected void createTopicAsync(final List<Long> ritpIds,
                                    final int from, final int scope, final String thread, final String content,
                                    UploadAttachResult[] femList, final String award, final boolean isSyncWeixin, final boolean addWatermark,
                                    final long homework, final long writeDate, final int signType, String msgSendTime, HashMap<Long, List<Long>> studentId){
        // A null array becomes an empty list, so the service always gets a list for attachments.
        final List<UploadAttachResult> fem = femList == null ? new ArrayList<UploadAttachResult>() : Arrays.asList(femList);
        // Time conversion happens only when immediate sending is set and a time exists; otherwise
        // the given value, which may be null, is passed on unchanged.
        final String sendTime = (isNowSend && msgSendTime != null) ? TimeUtils.getCorrectTime(msgSendTime): msgSendTime;
        AppService.getInstance().createTopicAsync(ritpIds, from, scope, thread,
                content, fem, award, isSyncWeixin,
                addWatermark, homework, writeDate,
                signType, sendTime, studentId, new IAsyncCallback<ApiDataResult<CreateTopicResult>>() {
            @Override
            public void onError(ErrorInfo error) {
                isClicked = true;
                ToastyUtil.showError("异常，发送话题失败：" + error.error.getMessage());
                stopLoading();
            }

            @Override
            public void onComplete(ApiDataResult<CreateTopicResult> result) {
                isClicked = true;
                // A missing result, missing data or any non-zero result code counts as failure;
                // the server's message is shown when a result object exists.
                if (result == null || result.data == null || result.resultCode != 0) {
                    if(result != null){
                        ToastyUtil.showError("发送话题失败：" + result.resultMsg);
                    }else{
                        ToastyUtil.showError("发送话题失败,未知错误！");
                    }

                    // The loading indicator is stopped here only on failure; on success, control
                    // passes to sendTopicSuccess.
                    stopLoading();
                } else {
                    // The topic is still created when some images failed to compress; for example,
                    // errorNum 2 adds a warning naming two images.
                    if(errorNum != 0){
                        ToastyUtil.showWarning("话题发送成功，但有" + errorNum + "张图片上传失败！");
                    }

                    Log.e(TAG, "onComplete: 话题发送成功！" );
                    sendTopicSuccess(result.data.topicid);
                }
            }
        });
    }

    /**
     *  语音作业时需要重写
     */
    protected boolean hasToolsString(){
        // Returns false by default; its value is passed to editInputTools when a video is removed.
        return false;
    }

    /**
     * These two hooks do nothing here; editInputTools runs when a video is removed, and
     * showAudioLayout gets the duration text from the recorder result.
     */
    protected void editInputTools(boolean showgone){}
    protected void showAudioLayout(String times){}

    /*****
    *
    *                                      保存图片
    *
    *****/
    protected void saveBitmapFile(Bitmap bitmap, String fileName){
        // A null bitmap counts as a failed image in errorNum and writes nothing.
        if(bitmap == null) {
            errorNum ++;
            return;
        }
        Log.e(TAG, "文件路径:" + fileName);
        File file = new File(fileName); // 压缩后的文件
        try {
            FileOutputStream outputStream = new FileOutputStream(file);
            // The file is written at JPEG quality 100 and then added to mFiles; an IOException is
            // only logged and not counted in errorNum.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
            mFiles.add(file);
            Log.e(TAG, "图片压缩后大小：" + file.length() / 1024 + "KB");
        } catch (IOException e) {

            e.printStackTrace();
            Log.e(TAG,"失败：" +e.getMessage());
        }
    }
    /*****
    *
    *                              activity 生命周期
    *
    *****/
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the image paths are saved here; the video tag and the audio file are not written to
        // the bundle.
        outState.putSerializable(DATA_IMAGES, selImageList);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The restored list replaces the field, and onResume then hands it to the photo layout.
        selImageList = (ArrayList<String>)savedInstanceState.getSerializable(DATA_IMAGES);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // The null check covers a resume that happens before initData has set up the photo layout.
        if(mPhotoLayout!=null){
            mPhotoLayout.setData(selImageList);
        }
        super.onResume();
    }
    /*****
    *
    *                              拍照、图片、视频和录音的 activityResult 处理
    *
    *****/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if(resultCode != RESULT_OK){
            return;
        }
        // 检查是否为拍照
        if (50 == requestCode) {
            if(tempUri == null){
                return ;
            }
            String imgPath = PhotoUtil.getImageUrlFromActivityResult(this, tempUri);
            selImageList.add(imgPath);
            mPhotoLayout.setData(selImageList);
        }


        if (data == null){
            return;
        }

        switch (requestCode){
            case REQUEST_CODE_CHOOSE: // 相册
            {
                // 返回一个list path集合
                List<String> result = Matisse.obtainPathResult(data);
                if(result != null){
                    selImageList.addAll(result);
                    mPhotoLayout.setData(selImageList);
                }
                break;
            }
            case REQUEST_CODE_PREVIEW: //预览
            {
                ArrayList<String> pathList = data.getStringArrayListExtra("EXTRA_IMAGE_PATH");
                // The preview's list replaces the selection entirely; if it returns no list, all
                // images are cleared.
                selImageList.clear();
                if(pathList != null){
                    selImageList.addAll(pathList);
                }
                mPhotoLayout.setData(selImageList);
                break;
            }
            case EXTRA_CODE_RECODING://录制视频结果
            {
                Bundle b = data.getExtras();  //data为B中回传的Intent
                // Only media_type 1 is treated as a video; it clears any images first, so an image
                // and a video are never attached together.
                if(1 == b.getInt("media_type", 0)){
                    selImageList.clear();
                    mPhotoLayout.setData(selImageList);
                    showVideoView((String)b.get("files_path"));
                }
                break;
            }
            case REQUEST_CODE_SELECT_VIDEO: //相册获取视频
            {
                // 返回一个list path集合
                List<String> result = Matisse.obtainPathResult(data);
                // The first picked video replaces any selected images, the same way a recorded
                // video does.
                if(result.size() > 0){
                    selImageList.clear();
                    mPhotoLayout.setData(selImageList);
                    showVideoView(result.get(0));
                }
                break;
            }
            case REQUEST_CODE_RECORD:   //录音结果
            {
                Bundle b = data.getExtras();  //data为B中回传的Intent
                if(b == null){
                    return;
                }
                // The audio file and its duration text are read under the recorder activity's
                // fully qualified extra keys.
                mAudioFile = (File)b.getSerializable("com.welnoto.ischool.mvp.module.voice_homework.VoiceHomeworkActivity.RESULT_AUDIO");
                String times = b.getString("com.welnoto.ischool.mvp.module.voice_homework.VoiceHomeworkActivity.RESULT_TIME");
                showAudioLayout(times);
                break;
            }

        }

    }

    /**
     *  从 Intent 中读取发送类型、发送时间和是否立即发送
     */
    protected void getDataFromSms(Intent data){
        // These three values feed the create request: signType and msgSendTime directly, and
        // isNowSend decides whether the time is converted.
        signType = data.getExtras().getInt("sms_type");
        msgSendTime = data.getExtras().getString("sms_time");
        isNowSend = data.getExtras().getBoolean("sms_time_type", false);
    }
}
