package com.welnoto.ischool.webview;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.CookieManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncComplete;
import com.welnoto.ischool.config.AppConfig;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.config.UserConfig;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.model.LoginUser;
import com.welnoto.ischool.scheme.FunctionResult;
import com.welnoto.ischool.scheme.ISchoolFunction;
import com.welnoto.ischool.scheme.ISchoolParser;
import com.welnoto.ischool.scheme.ISchoolUtil;
import com.welnoto.ischool.scheme.IWebViewContainer;
import com.welnoto.ischool.scheme.SchemeParserManager;
import com.welnoto.ischool.util.DownloadFile;
import com.welnoto.ischool.util.LocalStorageHelper;
import com.welnoto.ischool.util.OSUtil;
import com.welnoto.ischool.util.PhotoUtil;
import com.welnoto.ischool.util.WXShareUtil;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import org.json.JSONArray;

import java.io.File;
import java.util.EnumSet;
import java.util.Map;

/**
 * The app's web view: opens a page with the signed-in user's session (the "sessid" cookie), and
 * runs the ischool:// commands the page sends (ISchoolFunction); each answer goes back to the page
 * through onShouxinerSchemeCallback(cmdSeq, result). Title-bar, close and player commands are
 * handed to the screen holding it (IWebViewContainer). A command that waits for a permission or a
 * picker is kept pending; the screen calls the matching no-argument method once the permission is
 * granted, and passes its unknown activity results to onActivityResult.
 */
public class SchoolWebView extends WebView implements ISchoolFunction {
    /**
     * Request codes matched in onActivityResult; any other code leaves the waiting command
     * untouched.
     */
    private static final int REQUEST_SELECT_PIC = 1101;
    private static final int REQUEST_CAPTURE_PIC = 1102;
    private static final int REQUEST_SELECT_VIDEO = 1103;
    private static final int REQUEST_CAPTURE_VIDEO = 1104;

    private Activity mActivity;
    private IWebViewContainer mContainer;

    private String mPendingSeq;
    /**
     * Callback of the waiting command; null when none waits, and onActivityResult then does
     * nothing.
     */
    private IAsyncComplete<FunctionResult> mPendingCallback;
    /**
     * The pick limit for selectPic, 1 for a capture, a video pick or a scan, and the duration
     * limit for recVideo.
     */
    private int mPendingCount;
    /** The pending pick is of a video (selectVideo), not of pictures. */
    private boolean mPendingVideo;
    /**
     * Target of the last capturePic; its file uri, not the provider uri given to the camera, is
     * what the page receives.
     */
    private File mCaptureFile;
    /** Host of the page the app opened: only pages there may send commands. */
    private String mOpenedHost;

    public SchoolWebView(Context context) {
        super(context);
        init();
    }

    public SchoolWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SchoolWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        // The app's UA marker is appended to the engine's own UA, separated by a space.
        getSettings().setUserAgentString(getSettings().getUserAgentString() + " " + AppService.getUA());
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (ISchoolUtil.isSchool(url)) {
                    // A page the app's page linked to elsewhere gets no answer (no token, no user).
                    String page = view.getUrl();
                    // For example, if the app opened a page on host A and the page later navigated
                    // to host B, commands from B are dropped and their callbacks never fire. A
                    // null current url or no opened host drops them too.
                    if (page != null && mOpenedHost != null && mOpenedHost.equals(Uri.parse(page).getHost())) {
                        // Each command gets its own parser bound to this view.
                        ISchoolParser parser = ISchoolParser.Factory.newInstance();
                        parser.setFunctionImpl(SchoolWebView.this);
                        parser.execute(url);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public void setWebViewContainer(IWebViewContainer container) {
        mContainer = container;
    }

    public void openUrl(String url) {
        openUrl(getContext(), url);
    }

    /** Loads the page with the signed-in user's session cookie; an empty url loads nothing. */
    public void openUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        LoginUser user = AppService.getInstance().getCurrentUser();
        if (user != null && !TextUtils.isEmpty(user.suid)) {
            // Set before loadUrl so the first request already carries the session; skipped when no
            // one is signed in or the user's suid is empty.
            CookieManager.getInstance().setCookie(url, "sessid=" + user.suid);
        }
        // Recorded even without a signed-in user, so commands still run on that host.
        mOpenedHost = Uri.parse(url).getHost();
        loadUrl(url);
    }

    /** Takes the view out of its screen and frees it. */
    public void clean(ViewGroup parent) {
        if (parent != null) {
            parent.removeView(this);
        }
        // The view is unusable after destroy.
        destroy();
    }

    /** Runs the script in the page on the main thread, from whichever thread the answer comes. */
    @Override
    public void execJavascript(String js) {
        // evaluateJavascript has to run on the main thread, and answers can arrive from worker
        // threads.
        new Handler(Looper.getMainLooper()).post(() -> evaluateJavascript(js, null));
    }

    private static void answer(IAsyncComplete<FunctionResult> callback, FunctionResult result) {
        if (callback != null) {
            callback.onComplete(result);
        }
    }

    private static void unsupported(IAsyncComplete<FunctionResult> callback) {
        answer(callback, new FunctionResult(1, "当前客户端不支持此功能"));
    }

    private Activity activity() {
        if (mActivity != null) {
            return mActivity;
        }
        // Falls back to the context when it is an activity; otherwise null, which for example
        // makes installApp answer a failure.
        return getContext() instanceof Activity ? (Activity) getContext() : null;
    }

    private void pend(String cmdSeq, int count, IAsyncComplete<FunctionResult> callback) {
        // Any command still waiting is answered with code 2 before the new one replaces it.
        cleanCallback();
        mPendingSeq = cmdSeq;
        mPendingCount = count;
        mPendingCallback = callback;
    }

    /** Answers a command still waiting (for a permission refused, a picker closed) as cancelled. */
    public void cleanCallback() {
        IAsyncComplete<FunctionResult> callback = mPendingCallback;
        mPendingCallback = null;
        mPendingSeq = null;
        // The fields are cleared before answering, so a callback that starts another command is
        // not wiped afterwards; with nothing waiting, nothing is answered.
        answer(callback, new FunctionResult(2, "已取消"));
    }

    private void finishPending(FunctionResult result) {
        IAsyncComplete<FunctionResult> callback = mPendingCallback;
        mPendingCallback = null;
        mPendingSeq = null;
        answer(callback, result);
    }

    /** True when the permission is held; otherwise asks for it with the screen's request code. */
    private boolean hasPermission(String permission, int requestCode) {
        Activity activity = activity();
        // Without an activity, nothing is requested, false is returned and the command stays
        // waiting until cleanCallback.
        if (ContextCompat.checkSelfPermission(getContext(), permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        if (activity != null) {
            // The screen handles the request code and calls the matching method: 6 selectPic, 7
            // and 8 capturePic, 9 and 11 recVideo, 5 scanGraphicCode.
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
        return false;
    }

    // ---- commands handed to the screen ----

    @Override
    public void close(String id) {
        if (mContainer != null) {
            mContainer.close(id);
        } else if (activity() != null) {
            activity().finish();
        }
    }

    @Override
    public void setTitleBarText(String id, String args, IAsyncComplete<FunctionResult> callback) {
        if (mContainer != null) {
            mContainer.setTitleBarText(id, args, callback);
        } else {
            unsupported(callback);
        }
    }

    @Override
    public void setTitleBarVisible(String id, Boolean args, IAsyncComplete<FunctionResult> callback) {
        if (mContainer != null) {
            mContainer.setTitleBarVisible(id, args, callback);
        } else {
            unsupported(callback);
        }
    }

    @Override
    public void setTitleBarVisibleV2(String id, Boolean args, IAsyncComplete<FunctionResult> callback) {
        if (mContainer != null) {
            mContainer.setTitleBarVisibleV2(id, args, callback);
        } else {
            unsupported(callback);
        }
    }

    @Override
    public void playLiveVideo(String id, String roomJson, IAsyncComplete<FunctionResult> callback) {
        if (mContainer != null) {
            mContainer.playLiveVideo(id, roomJson, callback);
        } else {
            unsupported(callback);
        }
    }

    @Override
    public void playVOB(String id, String roomJson, IAsyncComplete<FunctionResult> callback) {
        if (mContainer != null) {
            mContainer.playVOB(id, roomJson, callback);
        } else {
            unsupported(callback);
        }
    }

    // ---- commands the view does itself ----

    @Override
    public void setWebViewSize(String cmdSeq, int width, int height, IAsyncComplete<FunctionResult> callback) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            // A view not yet laid out has no params, so new ones are made.
            params = new ViewGroup.LayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
        }
        setLayoutParams(params);
        answer(callback, new FunctionResult(0));
    }

    @Override
    public void open(String cmdSeq, String uri, IAsyncComplete<FunctionResult> callback) {
        SchemeParserManager.showScheme(getContext(), uri);
        // Success is answered as soon as showScheme returns.
        answer(callback, new FunctionResult(0));
    }

    @Override
    public void installApp(String cmdSeq, String url, IAsyncComplete<FunctionResult> callback) {
        // The temp file is made before the checks; a null file also ends in code 1.
        File apk = LocalStorageHelper.createTempFile(".apk");
        if (activity() == null || apk == null || TextUtils.isEmpty(url)) {
            answer(callback, new FunctionResult(1, "无法下载：" + url));
            return;
        }
        new DownloadFile(activity(), apk.getPath()).showDownloadDiaglog(url);
        // Code 0 means the download dialog was shown, not that the app was installed.
        answer(callback, new FunctionResult(0));
    }

    @Override
    public void submitPayOrder(String cmdSeq, int channelId, Map<String, String> channelParams, IAsyncComplete<FunctionResult> callback) {
        // Every channel is refused with code 1, naming the channel id.
        answer(callback, new FunctionResult(1, "不支持的支付渠道：" + channelId));
    }

    @Override
    public void getSelfInfo(String cmdSeq, IAsyncComplete<FunctionResult> callback) {
        LoginUser user = AppService.getInstance().getCurrentUser();
        if (user == null) {
            answer(callback, new FunctionResult(1, "未登录"));
            return;
        }
        FunctionResult result = new FunctionResult(0);
        result.setArg("uid", user.uid);
        result.setArg("userName", user.userName);
        result.setArg("icon", user.icon);
        result.setArg("mobile", user.mobile);
        result.setArg("userType", user.userType);
        answer(callback, result);
    }

    @Override
    public void getDeviceId(String cmdSeq, IAsyncComplete<FunctionResult> callback) {
        FunctionResult result = new FunctionResult(0);
        result.setArg("deviceId", OSUtil.getDeviceId());
        answer(callback, result);
    }

    @Override
    public void chooseGroup(String cmdSeq, IAsyncComplete<FunctionResult> callback) {
        Group group = RuntimeConfig.getInstance().getLastSelectedGroup();
        // The runtime's selected group wins; otherwise the stored last id is used. Any id of 0 or
        // less answers code 1, and groupName is added only when a group object was found.
        long gid = group != null ? group.gid : UserConfig.getCurrentUserInstance().getLastSelectedGroupId();
        if (gid <= 0) {
            answer(callback, new FunctionResult(1, "未选择班级"));
            return;
        }
        FunctionResult result = new FunctionResult(0);
        result.setArg("groupId", gid);
        if (group != null) {
            result.setArg("groupName", group.nickName);
        }
        answer(callback, result);
    }

    @Override
    public void chooseSchool(String cmdSeq, IAsyncComplete<FunctionResult> callback) {
        Group group = RuntimeConfig.getInstance().getLastSelectedGroup();
        // The group's school id counts only when positive; otherwise the stored last school id is
        // used.
        long schoolId = group != null && group.schoolid > 0 ? group.schoolid
                : UserConfig.getCurrentUserInstance().getLastSelectedSchoolId();
        if (schoolId <= 0) {
            answer(callback, new FunctionResult(1, "未选择学校"));
            return;
        }
        FunctionResult result = new FunctionResult(0);
        result.setArg("schoolId", schoolId);
        answer(callback, result);
    }

    @Override
    public void getSSOToken(String cmdSeq, IAsyncComplete<FunctionResult> callback) {
        String token = AppConfig.getInstance().getSSOToken();
        if (TextUtils.isEmpty(token)) {
            answer(callback, new FunctionResult(1, "未登录"));
            return;
        }
        FunctionResult result = new FunctionResult(0);
        result.setArg("token", token);
        answer(callback, result);
    }

    /**
     * toType 0 sends to a chat, 1 to the timeline; a share with a url is a web page, one without is
     * the text.
     */
    @Override
    public void shareToMM(String cmdSeq, int toType, int shareType, String text, String url, String title, String desc,
                          String imgData, IAsyncComplete<FunctionResult> callback) {
        // With a url the share is a web page (2), without one it is text (1). toType 0 is passed
        // on as 2 and any other value as 1, e.g. toType 0 with a url gives (2, …, 2).
        int shareTxt = TextUtils.isEmpty(url) ? 1 : 2;
        WXShareUtil.getInstance(getContext()).wechatShare(getContext(), toType == 0 ? 2 : 1, url, title, text, desc,
                shareTxt, imgData, callback);
    }

    // ---- commands that wait for a permission or a picker ----

    @Override
    public void selectPic(String cmdSeq, int maxCount, IAsyncComplete<FunctionResult> callback) {
        pend(cmdSeq, maxCount, callback);
        // Set after pend, which does not reset the flag, so selectPic() knows which picker to
        // open.
        mPendingVideo = false;
        // Pictures and video share request code 6, so when it is granted, selectPic() decides by
        // mPendingVideo.
        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 6)) {
            selectPic();
        }
    }

    /** Opens the picker of the pending pick, once the storage permission is held. */
    public void selectPic() {
        if (mPendingVideo) {
            Matisse.from(activity()).choose(MimeType.ofVideo()).maxSelectable(1).forResult(REQUEST_SELECT_VIDEO);
        } else {
            // Only JPEG and PNG, numbered as picked; a page's maxCount of 0 or less still allows
            // one.
            Matisse.from(activity()).choose(EnumSet.of(MimeType.JPEG, MimeType.PNG)).countable(true)
                    .maxSelectable(Math.max(1, mPendingCount)).forResult(REQUEST_SELECT_PIC);
        }
    }

    @Override
    public void capturePic(String cmdSeq, IAsyncComplete<FunctionResult> callback) {
        pend(cmdSeq, 1, callback);
        // Storage is asked first. The camera permission is checked here only when storage is
        // already held, because && stops at the first refusal.
        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 7)
                && hasPermission(Manifest.permission.CAMERA, 8)) {
            capturePic();
        }
    }

    public void capturePic() {
        // A fresh temp file for each capture, kept for onActivityResult.
        mCaptureFile = LocalStorageHelper.createTempFile(".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, PhotoUtil.getShareUri(activity(), mCaptureFile));
        activity().startActivityForResult(intent, REQUEST_CAPTURE_PIC);
    }

    @Override
    public void selectVideo(String cmdSeq, IAsyncComplete<FunctionResult> callback) {
        pend(cmdSeq, 1, callback);
        // Marks the pending pick as a video, so the same selectPic() opens the video picker.
        mPendingVideo = true;
        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 6)) {
            selectPic();
        }
    }

    @Override
    public void captureVideo(String cmdSeq, int maxDuration, IAsyncComplete<FunctionResult> callback) {
        // captureVideo and recVideo behave the same.
        recVideo(cmdSeq, maxDuration, callback);
    }

    @Override
    public void recVideo(String cmdSeq, int maxDuration, IAsyncComplete<FunctionResult> callback) {
        // mPendingCount here carries maxDuration, which recVideo() passes on as the limit.
        pend(cmdSeq, maxDuration, callback);
        if (hasPermission(Manifest.permission.CAMERA, 9) && hasPermission(Manifest.permission.RECORD_AUDIO, 11)) {
            recVideo();
        }
    }

    public void recVideo() {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // The page's value goes to the camera unchanged as its duration limit, which Android reads
        // in seconds.
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, mPendingCount);
        activity().startActivityForResult(intent, REQUEST_CAPTURE_VIDEO);
    }

    public void scanGraphicCode() {
        // There is no scanner, so the waiting scan is answered with code 1 once the camera is
        // held.
        finishPending(new FunctionResult(1, "当前客户端不支持扫码"));
    }

    @Override
    public void scanGraphicCode(String cmdSeq, IAsyncComplete<FunctionResult> callback) {
        pend(cmdSeq, 1, callback);
        if (hasPermission(Manifest.permission.CAMERA, 5)) {
            scanGraphicCode();
        }
    }

    /** A picker's or camera's result for a pending command: the files' uris, or cancelled. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mPendingCallback == null) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            // Any result other than OK, from any request code, answers the waiting command with
            // code 2.
            cleanCallback();
            return;
        }
        JSONArray list = new JSONArray();
        switch (requestCode) {
            case REQUEST_SELECT_PIC:
            case REQUEST_SELECT_VIDEO:
                // Matisse returns the picked content uris in the order given.
                for (Uri uri : Matisse.obtainResult(data)) {
                    list.put(uri.toString());
                }
                break;
            case REQUEST_CAPTURE_PIC:
                list.put(Uri.fromFile(mCaptureFile).toString());
                break;
            case REQUEST_CAPTURE_VIDEO:
                // A video capture without a uri in its data still answers code 0, with an empty
                // list.
                if (data != null && data.getData() != null) {
                    list.put(data.getData().toString());
                }
                break;
            default:
                // An unknown request code leaves the waiting command unanswered.
                return;
        }
        FunctionResult result = new FunctionResult(0);
        // The answer is code 0 with "list", a JSON array of uri strings.
        result.setArg("list", list);
        finishPending(result);
    }

    // ---- commands this client has no part for ----

    @Override
    public void publishTopic(String cmdSeq, String activityId, String title, String content, int topicType, int shouldImg,
                             IAsyncComplete<FunctionResult> callback) {
        // The commands from here down all answer code 1 with the unsupported message.
        unsupported(callback);
    }

    @Override
    public void shareToCircle(String cmdSeq, String uri, String title, String desc, String imgData, int type, long id,
                              IAsyncComplete<FunctionResult> callback) {
        unsupported(callback);
    }

    @Override
    public void recordVoice(String cmdSeq, int type, IAsyncComplete<FunctionResult> callback) {
        unsupported(callback);
    }

    @Override
    public void bindTv(String cmdSeq, String token, IAsyncComplete<FunctionResult> callback) {
        unsupported(callback);
    }

    @Override
    public void chooseChild(String cmdSeq, long uid, IAsyncComplete<FunctionResult> callback) {
        unsupported(callback);
    }

    @Override
    public void getLocate(String cmdSeq, IAsyncComplete<FunctionResult> callback) {
        unsupported(callback);
    }

    @Override
    public void getChildsImpress(String cmdSeq, int minScore, String activityId, IAsyncComplete<FunctionResult> callback) {
        unsupported(callback);
    }

    @Override
    public void showRedpack(String cmdSeq, int amount, int count, String wishing, IAsyncComplete<FunctionResult> callback) {
        unsupported(callback);
    }

    @Override
    public void playMedia(String cmdSeq, String url, int mediaType, String vodTitle, String uri,
                          IAsyncComplete<FunctionResult> callback) {
        unsupported(callback);
    }

    @Override
    public void getSemesterList(String cmdSeq, IAsyncComplete<FunctionResult> callback) {
        unsupported(callback);
    }
}
