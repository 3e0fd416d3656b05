/*
 * Runs an in-app camera screen that takes a photo or a short video, hands the file to a preview
 * screen, and returns its path (plus a content Uri for video) to the caller. Callers launch it
 * through the static start methods, whose extras beforeInit reads; init then wires the surface
 * callback and the orientation listener. The camera and recorder are opened when the preview
 * surface is created and released when it is destroyed, so capture clicks only act once that
 * callback has run. If the recorder cannot be constructed, the screen hands off to the system
 * capture activity and the surface callbacks return early. Preview results come back in
 * onActivityResult under request code 0 for photos and 1 for videos.
 */
package com.welnoto.ischool.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welnoto.ischool.R;
import com.welnoto.ischool.common.CameraHelper;
import com.welnoto.ischool.common.HandlerEx;
import com.welnoto.ischool.common.IschoolMediaRecorder;
import com.welnoto.ischool.common.MediaStoreConstants;
import com.welnoto.ischool.util.FileHelper;
import com.welnoto.ischool.util.ImageUtil;
import com.welnoto.ischool.util.LocalStorageHelper;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.CameraPreview;

import java.io.File;
import java.util.List;

public class CameraActivity extends ActivityBase{
    public static final String TAG = "CameraActivity";
    /**
     * Default recording limit in seconds, used when the caller passes no duration extra. It is
     * also the progress bar's maximum.
     */
    private static final int MAX_DURATION = 30;

    public static final String EXTRA_ALLOW_IMAGE_COUNT = "allow_image_count";
    public static final String EXTRA_ALLOW_VIDEO = "allow_video";
    public static final String EXTRA_ALLOW_VIDEO_DURATION = "allow_video_duration";
    public static final String EXTRA_FILES_PATH = "files_path";
    public static final String EXTRA_FILES_URI = "files_uri";
    public static final String EXTRA_MEDIA_TYPE = "media_type";
    public static final int EXTRA_MEDIA_TYPE_IMAGE = 0;
    public static final int EXTRA_MEDIA_TYPE_VIDEO = 1;
    public static final int EXTRA_MEDIA_TYPE_PHOTOS = 2;

    public static final String START_TAG = "startTag";
    public static final int PHOTO_TAG = 0;
    public static final int VIDEO_TAG = 1;

    /**
     * Start mode read from the START_TAG extra, either PHOTO_TAG or VIDEO_TAG. It decides the
     * initial camera mode and whether the switch button is ever shown.
     */
    private int initModel;

    public static final int RESULT_CODE_IMAGE_AND_VIDEO_SELECT_ACTIVITY = -2;

    @Override
    protected int setStatusBarColor() {
        return getResourceColor(R.color.black1);
    }

    public static void startOnlyVideo(Activity activity, int requestCode){
        startOnlyVideo(activity, requestCode, MAX_DURATION);
    }

    /**
     * Launches in video mode with video allowed and the given limit; init hides the photo and
     * switch buttons for this mode.
     */
    public static void startOnlyVideo(Activity activity, int requestCode, int videoDurationSeconds){
        Intent intent = getStartIntent(activity, true);
        intent.putExtra(START_TAG,VIDEO_TAG);
        intent.putExtra(EXTRA_ALLOW_VIDEO_DURATION, videoDurationSeconds);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Allows video but starts in photo mode, so the switch button stays visible and the user can
     * change modes.
     */
    public static void startPhotoVideo(Activity activity, int requestCode){
        Intent intent = getStartIntent(activity, true);
        intent.putExtra(START_TAG,PHOTO_TAG);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Same as startPhotoVideo except the allow-video extra is written as false.
     */
    public static void startOnlyPhoto(Activity activity, int requestCode){
        Intent intent = getStartIntent(activity, false);
        intent.putExtra(START_TAG,PHOTO_TAG);
        activity.startActivityForResult(intent, requestCode);
    }



    private static Intent getStartIntent(Activity activity, boolean allowVideo){
        Intent intent = new Intent(activity, CameraActivity.class);
        intent.putExtra(EXTRA_ALLOW_VIDEO, allowVideo);
        return intent;
    }

    @BindView(R.id.pbRecordLength)
    ProgressBar pbRecordLength;

    @BindView(R.id.camera_pictures)
    ImageView mVPictures;
    @BindView(R.id.camera_backpress)
    ImageView mTopLeftBackPress;
    @BindView(R.id.mRL_Pictures)
    RelativeLayout mMRLPictures;
    @BindView(R.id.mRL_Switch)
    RelativeLayout mMRLSwitch;
    @BindView(R.id.mIv_CameraFlash)
    ImageView mMIvCameraFlash;


    @BindView(R.id.camera_red_dot)
    ImageView mVRedDot;
    @BindView(R.id.camera_ok)
    ImageView mVOk;
    @BindView(R.id.camera_record_time)
    TextView mVRecordTime;
    @BindView(R.id.camera_time_container)
    LinearLayout mVRecordTimeCont;
    @BindView(R.id.camera_switch)
    ImageView mVSwitch;
    @BindView(R.id.surface_view_preview)
    CameraPreview mPreview;

    IschoolMediaRecorder mRecorder;
    Camera mCamera;

    /**
     * Path of the most recent capture. The photo callback, video start and startSystemCamera write
     * it, and onActivityResult reads it once the preview screen answers.
     */
    String mLastOutFilePath;
    Uri mLastOutUri;

    /**
     * Wall-clock start of the current recording, set in setRecordingMode(true) and read by
     * getCurrentRecSeconds.
     */
    long mRecordStartTime;

    OrientationEventListener mOrientationEventListener;
    /**
     * Last bucketed orientation sent to the recorder. It starts at 90, the value the upright
     * bucket maps to, so holding the device upright at launch sends no change.
     */
    int mCurrentScreenOrientation = 90;

    boolean mAllowVideo = true;
    int mAllowImageCount = 9;
    private int mMaxDuration = MAX_DURATION;

    /**
     * Set once startSystemCamera runs; after that both surface callbacks return at once, so no
     * camera is opened here.
     */
    private boolean mSystemCameraMode = false;

    @Override
    protected void beforeInit(){
        super.beforeInit();

        Intent intent = getIntent();
        mAllowVideo = intent.getBooleanExtra(EXTRA_ALLOW_VIDEO, true);
        mAllowImageCount = intent.getIntExtra(EXTRA_ALLOW_IMAGE_COUNT, 9);
        mMaxDuration = intent.getIntExtra(EXTRA_ALLOW_VIDEO_DURATION, MAX_DURATION);
        initModel = intent.getIntExtra(START_TAG,PHOTO_TAG);

        // A failure while constructing the recorder, including an Error, sends the user to the
        // system capture activity instead. mRecorder then stays null, which onClick checks.
        try {
            mRecorder = new IschoolMediaRecorder();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            startSystemCamera();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }
    @Override
    protected void init(Bundle savedInstanceState) {
        // Keeps the screen awake for the whole camera session so recording is not cut off by the
        // display timeout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        // The bar counts down: it is filled to the maximum when recording starts and set to the
        // remaining seconds on each tick.
        pbRecordLength.setMax(mMaxDuration);

        if (initModel == VIDEO_TAG){
            mVPictures.setVisibility(View.INVISIBLE);
            mVPictures.setClickable(false);

            mVSwitch.setVisibility(View.INVISIBLE);
            mVSwitch.setClickable(false);
        } else if (initModel == PHOTO_TAG){
            mVPictures.setVisibility(View.VISIBLE);
            mVPictures.setClickable(true);

            mVSwitch.setVisibility(View.VISIBLE);
            mVSwitch.setClickable(true);
        }

        // Camera opening is deferred to this callback, because a preview display needs a ready
        // surface.
        mPreview.getHolder().addCallback(mSurfaceHolderCallback);

        mOrientationEventListener = new OrientationEventListener(this,
                SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                CameraActivity.this.onOrientationChanged(orientation);
            }
        };
        // Orientation events feed onOrientationChanged, which forwards bucketed angles to the
        // recorder. The listener is disabled in onDestroy.
        mOrientationEventListener.enable();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mOrientationEventListener.disable();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While a video is recording, back, search and home are consumed with a toast asking the
        // user to stop first. Every other key, and these keys when not recording, go to the
        // default handling.
        if(KeyEvent.KEYCODE_BACK == keyCode ||
                KeyEvent.KEYCODE_SEARCH == keyCode ||
                KeyEvent.KEYCODE_HOME == keyCode){
            if(null != mRecorder &&
                    mRecorder.getCameraMode() == VIDEO_TAG &&
                    mRecorder.getIsRecording()){
                Toast.makeText(this, "请先停止录制！", Toast.LENGTH_SHORT).show();
                return true;
            }else{
                return super.onKeyDown(keyCode, event);
            }
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Switches the recorder first and then the controls. Photo mode shows the picture button and
     * the take-photo icon; video mode hides it and shows the record-start icon.
     */
    private void setCameraMode(int mode){
        mRecorder.setCameraMode(mode);
        if(mode == PHOTO_TAG){
            findViewById(R.id.mRL_Pictures).setVisibility(View.VISIBLE);
            mVPictures.setVisibility(View.VISIBLE);
            mVSwitch.setImageResource(R.mipmap.video_switch);
            mVOk.setImageResource(R.mipmap.camera_take);
        }else{
            findViewById(R.id.mRL_Pictures).setVisibility(View.INVISIBLE);
            mVPictures.setVisibility(View.INVISIBLE);
            mVSwitch.setImageResource(R.mipmap.camera_switch);
            mVOk.setImageResource(R.mipmap.video_start);
        }
    }

    /**
     * Entering recording stores the start time, fills the bar and sends the first 0x01 tick at
     * once, which starts the countdown loop in mHandler.
     */
    private void setRecordingMode(boolean isRecording){
        if(isRecording){
            mVSwitch.setVisibility(View.INVISIBLE);
            mVOk.setImageResource(R.mipmap.video_stop);
            mVRecordTimeCont.setVisibility(View.VISIBLE);
            mVRedDot.setVisibility(View.VISIBLE);
            mRecordStartTime = System.currentTimeMillis();
            pbRecordLength.setVisibility(View.VISIBLE);
            pbRecordLength.setProgress(mMaxDuration);
            mHandler.sendEmptyMessage(0x01);//开始计时
        }else{
            // The switch button comes back only for photo-mode launches, because a video-only
            // launch hid it in init and never shows it.
            if (initModel == PHOTO_TAG){
                mVSwitch.setVisibility(View.VISIBLE);
            }

            mVOk.setImageResource(R.mipmap.video_start);
            mVRecordTimeCont.setVisibility(View.INVISIBLE);
            pbRecordLength.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0 is the photo preview (and the system camera), request 1 the video preview. On
        // RESULT_OK the stored path is passed back to this screen's caller and the screen closes.
        switch (requestCode){
            case 0:
                if(resultCode == Activity.RESULT_OK){
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_MEDIA_TYPE, EXTRA_MEDIA_TYPE_IMAGE);
                    intent.putExtra(EXTRA_FILES_PATH, mLastOutFilePath);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
                break;
            case 1:
                if(resultCode == Activity.RESULT_OK){
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_MEDIA_TYPE, EXTRA_MEDIA_TYPE_VIDEO);
                    intent.putExtra(EXTRA_FILES_PATH, mLastOutFilePath);
                    intent.putExtra(EXTRA_FILES_URI, mLastOutUri);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }else if(resultCode == Activity.RESULT_CANCELED){
                    try{
                        File file = new File(mLastOutFilePath);
                        if(file.exists()){
                            file.delete();
                        }
                    }catch (Exception e){

                    }
                }
                break;
        }
    }

    @OnClick({R.id.camera_backpress,R.id.camera_switch,R.id.camera_ok,R.id.camera_pictures})
    public void onClick(View view){
        // With no recorder (system camera mode, or before the surface exists) only the back button
        // works.
        if(null == mRecorder && view.getId() != R.id.camera_backpress){
            return;
        }
        switch (view.getId()){
            case R.id.camera_backpress:
                if(null != mRecorder &&
                        mRecorder.getCameraMode() == VIDEO_TAG &&
                        mRecorder.getIsRecording()){
                    Toast.makeText(this, "请先停止录制！", Toast.LENGTH_SHORT).show();
                }else{
                    finish();
                }
                break;
            case R.id.camera_switch:
                if(mRecorder.getIsRecording())
                {
                    Toast.makeText(this, "录制模式下不可切换模式", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // Toggles between the two modes. This is blocked while recording, since the
                    // recorder is in use.
                    setCameraMode(mRecorder.getCameraMode() == PHOTO_TAG
                            ? VIDEO_TAG : PHOTO_TAG);
                }
                break;
            case R.id.camera_ok:
                if(mRecorder.getCameraMode() == PHOTO_TAG){
                    mRecorder.takePicture(new Camera.PictureCallback() {
                        @Override
                        public void onPictureTaken(byte[] data, Camera camera) {
                            // Null data means the capture failed, which shows an error toast.
                            // Otherwise the JPEG bytes are decoded, rotated and saved before the
                            // preview opens.
                            if(data != null){
                                File outFile = LocalStorageHelper.createTempFile(".jpg");
                                Bitmap bitmap = null;
                                try {
                                    // An OutOfMemoryError is only logged and leaves bitmap null,
                                    // so the steps below are skipped without a toast. Any other
                                    // exception shows a toast and returns.
                                    bitmap = ImageUtil.decodeByteArray(data, 720);
                                    Log.e(TAG, bitmap.getWidth() + "," + bitmap.getHeight());
                                }catch (OutOfMemoryError e){
                                    Log.e(TAG, e.getMessage());
                                }catch (Exception e){
                                    Toast.makeText(CameraActivity.this, "对照片进行方向校正发生错误,请重试!", Toast.LENGTH_SHORT).show();
                                    Log.e(TAG, e.getMessage());
                                    return;
                                }
                                if(bitmap != null){
                                    // The rotation is a fixed 90 degrees, matching the fixed
                                    // display orientation set in configCameraParameters.
                                    Bitmap targetBmp = ImageUtil.rotateBitmap(bitmap, 90);
                                    if(targetBmp != null){
                                        try {
                                            // Saved at quality 80. Only a true return records the
                                            // path, registers the file with the media store and
                                            // opens the preview with request code 0.
                                            if(ImageUtil.saveBitmapToFile(targetBmp, outFile.getAbsolutePath().toString(), 80, true)){
                                                mLastOutFilePath = outFile.getAbsolutePath();
                                                MediaStoreConstants.updateMedia(CameraActivity.this, mLastOutFilePath);
                                                Intent intent = new Intent(CameraActivity.this, CameraPreviewActivity.class);
                                                intent.putExtra(EXTRA_MEDIA_TYPE, EXTRA_MEDIA_TYPE_IMAGE);
                                                intent.putExtra(EXTRA_FILES_PATH, mLastOutFilePath);
                                                startActivityForResult(intent, 0);
                                            }
                                        }catch (Exception e){
                                            Toast.makeText(CameraActivity.this, "保存照片发生错误,请重试!", Toast.LENGTH_SHORT).show();
                                            Log.e(TAG, e.getMessage());
                                        }finally {
                                            // Both bitmaps are recycled whether the save succeeds,
                                            // fails or throws, because the file on disk is all
                                            // that is needed from here on.
                                            if(bitmap != null){
                                                bitmap.recycle();
                                            }
                                            if(targetBmp != null){
                                                targetBmp.recycle();
                                            }
                                        }
                                    }
                                }
                            }
                            else{
                                Toast.makeText(CameraActivity.this, "拍照时发生错误,请重试!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }else{
                    if(!mRecorder.getIsRecording()){
                        // Needs at least 10 MiB (10,485,760 bytes) of external storage before
                        // recording. With less, it only logs the free size and warns.
                        if(FileHelper.getAvailableExternalStorageSize() < 10 * 1024 * 1024){
                            Log.w(TAG, "FileHelper.getAvailableExternalStorageSize(): " + FileHelper.getAvailableExternalStorageSize());
                            Toast.makeText(this, "SD卡存储空间不足，无法录制视频！", Toast.LENGTH_SHORT).show();
                        }else{
                            File file = LocalStorageHelper.createTempFile(".mp4");
                            mLastOutFilePath = file.getAbsolutePath();
                            // A content Uri for the same file is kept next to the path and
                            // returned to the caller with it.
                            mLastOutUri = FileProvider.getUriForFile(this, "com.andedu.teacher.provider", new File(mLastOutFilePath));
                            Log.i(TAG, "视频录制输出文件: " + mLastOutFilePath);
                            // Called before beginRecordVideo so the start time and the countdown
                            // begin with the recording.
                            setRecordingMode(true);
                            mRecorder.beginRecordVideo(mLastOutFilePath, mMaxDuration, new IschoolMediaRecorder.ICompleteCallback() {
                                @Override
                                public void onComplete(boolean success) {
                                    setRecordingMode(false);
                                    if(success){
                                        // The check uses whole seconds, truncated: a 2.9-second
                                        // clip counts as 2 and is rejected. A clip must reach 3
                                        // full seconds to go to the preview.
                                        if(getCurrentRecSeconds() > 2){
                                            Intent intent = new Intent(CameraActivity.this, CameraPreviewActivity.class);
                                            intent.putExtra(EXTRA_MEDIA_TYPE, EXTRA_MEDIA_TYPE_VIDEO);
                                            intent.putExtra(EXTRA_FILES_PATH, mLastOutFilePath);
                                            intent.putExtra(EXTRA_FILES_URI, mLastOutUri);
                                            startActivityForResult(intent, 1);
                                        }
                                        else{
                                            Toast.makeText(CameraActivity.this, "录制视频不能小于2秒", Toast.LENGTH_LONG).show();
                                        }
                                    }else{
                                        Toast.makeText(CameraActivity.this, "非常抱歉，视频录制失败！", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    }
                    else{
                        // A second press while recording stops the recording early; the UI and the
                        // preview follow in the completion callback.
                        mRecorder.endRecordVideo();
                    }
                }
                break;
        }
    }

    /**
     * Drives the recording countdown. Each 0x01 tick updates the remaining-time text and the bar
     * and toggles the red dot, so the dot blinks.
     */
    final Handler mHandler = new HandlerEx<CameraActivity>(this){
        @Override
        public void handleMessage(Message msg) {
            CameraActivity activity = getActivity();
            switch (msg.what){
                case 0x01:
                    // Example: with a 30-second limit and a start 12.4 s ago, getCurrentRecSeconds
                    // gives 12, so 18 seconds remain.
                    int remSeconds = mMaxDuration - activity.getCurrentRecSeconds();
                    activity.mVRecordTime.setText("还可以录制" + remSeconds + "秒");
                    int state = activity.mVRedDot.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE;
                    activity.mVRedDot.setVisibility(state);
                    activity.pbRecordLength.setProgress(remSeconds);
                    // Ticks every 500 ms until no time is left or the recorder reports it stopped.
                    // The loop then ends without further messages.
                    if(remSeconds > 0 && activity.mRecorder.getIsRecording()){
                        activity.mHandler.sendEmptyMessageDelayed(0x01, 500);
                    }
            }
        }
    };

    /**
     * Elapsed time since mRecordStartTime in whole seconds, truncated: 2,999 ms gives 2.
     */
    public int getCurrentRecSeconds(){
        long dt = System.currentTimeMillis() - mRecordStartTime;
        return (int)(dt / 1000);
    }

    /**
     * 处理屏幕方向改变事件
     * @param orientation [0,359]，0为设备自然直立方向
     */
    public void onOrientationChanged(int orientation) {
        // Maps the sensor angle to one of four screen orientations. Angles 300 to 329, and the
        // listener's negative unknown value, match no bucket and keep the previous value, which
        // acts as a dead zone. Example: 45 maps to 180, and 315 is ignored.
        int screenOrientation = -1;

        if ((orientation >= 0 && orientation < 30) || orientation >= 330) { //屏幕直立
            screenOrientation = 90;
        } else if (orientation >= 30 && orientation < 120) { //屏幕朝左
            screenOrientation = 180;
        } else if (orientation >= 120 && orientation < 210) { //屏幕反转
            screenOrientation = 270;
        } else if (orientation >= 210 && orientation < 300) { //屏幕朝右
            screenOrientation = 0;
        }

        // Only an actual change in bucket reaches the recorder, so small tilts inside one bucket
        // cause no calls.
        if (screenOrientation == -1 || screenOrientation == mCurrentScreenOrientation)
            return;

        mCurrentScreenOrientation = screenOrientation;
        Log.d(TAG, "onOrientationChanged: orientation=" + mCurrentScreenOrientation);

        if (mRecorder != null) {
            mRecorder.changeDisplayOrientation(mCurrentScreenOrientation);
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void configCameraParameters(){
        //配置 Camera 参数
        Camera.Parameters params = mCamera.getParameters();
        // Height and width are passed swapped to match the 90-degree display orientation set at
        // the end of this method, since the preview is shown in portrait.
        Camera.Size previewSize = CameraHelper.getOptimalPreviewSize(params.getSupportedPreviewSizes(),
                mPreview.getHeight(), mPreview.getWidth());
        params.setPreviewSize(previewSize.width, previewSize.height);
        List<Integer> outputFormatList = params.getSupportedPictureFormats();
        // JPEG with quality 80 is requested only if the device lists it; otherwise the default
        // picture format is kept.
        if(outputFormatList.contains(ImageFormat.JPEG)){
            params.setPictureFormat(ImageFormat.JPEG);
            params.setJpegQuality(80);
        }
        // If the current picture width is below the preview width, the first supported size at
        // least as wide is taken, in the order the device lists them. Example: a 1280-wide preview
        // with a 640-wide picture takes the first listed size of width 1280 or more.
        if(params.getPictureSize().width < previewSize.width){
            //拍照尺寸的宽度应该大于或等于预览尺寸的宽度
            List<Camera.Size> sizes = params.getSupportedPictureSizes();
            for(Camera.Size size : sizes){
                if(size.width < previewSize.width){
                    continue;
                }
                else{
                    params.setPictureSize(size.width, size.height);
                    break;
                }
            }
        }
        mCamera.setParameters(params);
        mCamera.setDisplayOrientation(90);
    }

    /**
     * Sets the first focus mode, in the device's order, that is auto or macro; if neither is
     * supported the focus mode is left unchanged. It runs after startPreview in surfaceCreated.
     */
    private void startCameraConfig() {
        Camera.Parameters params = mCamera.getParameters();
        List<String> focusModes = params.getSupportedFocusModes();
        for (String fm : focusModes) {
            if (fm.equals(Camera.Parameters.FOCUS_MODE_AUTO) || fm.equals(
                    Camera.Parameters.FOCUS_MODE_MACRO)) {
                params.setFocusMode(fm);
                break;
            }
        }
        mCamera.setParameters(params);
    }

    final SurfaceHolder.Callback mSurfaceHolderCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if(mSystemCameraMode){
                return;
            }
            // A camera left over from an earlier surface is released first, because a camera can
            // be opened by only one client at a time.
            if (mCamera != null) {
                mCamera.release();
                mCamera = null;
            }

            // A null camera is treated as missing camera or microphone permission: an error is
            // shown and the screen closes.
            mCamera = CameraHelper.getCamera();
            if(null != mCamera){
                mPreview.setCamera(mCamera);
                // Replaces the recorder built in beforeInit with one bound to the opened camera
                // and the preview surface; the later mode and orientation calls go to this one.
                mRecorder = new IschoolMediaRecorder(CameraActivity.this, mCamera, mPreview.getSurface());
                setCameraMode(initModel);
                try {
                    // Parameter errors are caught on their own so preview startup is still tried
                    // with the defaults.
                    configCameraParameters();
                }catch (Exception e){
                    Log.e(TAG, "configCameraParameters Exception" , e);
                    Toast.makeText(CameraActivity.this, "配置相机参数失败！", Toast.LENGTH_LONG).show();
                }
                try {
                    mCamera.setPreviewDisplay(holder);
                    mCamera.startPreview();
                    // Focus mode is set after the preview starts. A failure in any of these three
                    // calls is reported as a preview start failure.
                    startCameraConfig();
                }catch (Exception e){
                    Log.e(TAG, "startPreview Exception" , e);
                    Toast.makeText(CameraActivity.this, "启动相机预览失败！", Toast.LENGTH_LONG).show();
                }

            }else{
                ToastyUtil.showError("请到系统设置打开相机和录音权限！");
                finish();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Log.i(TAG, "surfaceChanged");
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.i(TAG, "surfaceDestroyed");
            if(mSystemCameraMode){
                return;
            }
            if(null != mCamera){
                // The recorder is released before the camera it uses. The preview callback and the
                // preview's camera link are cleared before the camera itself is released.
                mRecorder.release();
                mCamera.setPreviewCallback(null);
                mPreview.setCamera(null);
                try{
                    // A stopPreview failure is only printed, so the release below still runs.
                    mCamera.stopPreview();
                }catch (Exception e){
                    e.printStackTrace();
                }

                mCamera.release();
                mCamera = null;
            }
        }
    };

    /**
     * 启动系统拍摄界面
     */
    private void startSystemCamera(){

        // Set first, so the surface callbacks that may fire afterwards do not try to open the
        // camera.
        mSystemCameraMode = true;
        Intent intent = new Intent();
        // 指定开启系统相机的Action
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        // The output file is created ahead of time and exposed through a FileProvider Uri; the
        // capture app writes into it, and its path is returned under request code 0.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // 根据文件地址创建文件
        File file = LocalStorageHelper.createTempFile(".mp4");
        mLastOutFilePath=file.getAbsolutePath();
        // 把文件地址转换成Uri格式
        Uri uri = FileProvider.getUriForFile(this, "com.andedu.teacher.provider", new File(mLastOutFilePath));

        // 对能处理该Intent的应用临时授权该Uri所代表的文件
        List<ResolveInfo> resInfoList=getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        // Every app that can handle the intent is granted temporary read and write access to the
        // Uri, so whichever one the user picks can write the output.
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            grantUriPermission(packageName, uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }

        // 设置拍照后图片输出到指定路径
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

        // 启动可以拍照的第三方应用
        startActivityForResult(intent, 0);
    }


    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_camera;
    }
}
