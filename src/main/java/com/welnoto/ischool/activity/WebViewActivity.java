/*
 * Shows a web page in a SchoolWebView under a custom title bar, and serves as the
 * IWebViewContainer whose methods change the title bar, close the screen or play video. File
 * requests from the page run through dialogs: the chrome client stores the pending callback in
 * mFilePathCallback or mUploadMessage, a dialog picks camera or album, and onActivityResult passes
 * the chosen URIs back and clears the callback. Back and close share clickBack, which uses flags
 * set by a broadcast to pick the screen opened before finishing. Numbered permission results
 * either request the next missing permission or call the web view's matching action.
 */
package com.welnoto.ischool.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.andedu.teacher.R;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.welnoto.ischool.App;
import com.welnoto.ischool.common.IAsyncComplete;
import com.welnoto.ischool.common.ProjectVersion;
import com.welnoto.ischool.config.FlavorConfigKt;
import com.welnoto.ischool.model.ServiceChatMessage;
import com.welnoto.ischool.scheme.FunctionResult;
import com.welnoto.ischool.scheme.IWebViewContainer;
import com.welnoto.ischool.util.AttachHelper;
import com.welnoto.ischool.util.BroadcastUtil;
import com.welnoto.ischool.util.DeployHelper;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.JPEGSizeFilter;
import com.welnoto.ischool.util.KeyboardUtils;
import com.welnoto.ischool.util.PhotoUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ScreenUtil;
import com.welnoto.ischool.view.AlertDialog;
import com.welnoto.ischool.view.SelectDialog;
import com.welnoto.ischool.view.ShareDialog;
import com.welnoto.ischool.view.TitleView;
import com.welnoto.ischool.webview.SchoolWebView;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.VideoView;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class WebViewActivity extends ActivityBase implements IWebViewContainer, View.OnClickListener,DownloadListener{
	/**
	 * Request codes that onActivityResult routes on, together with code 50 for tempUri; any other
	 * code is forwarded to the web view's own onActivityResult.
	 */
	private static final int REQUEST_CODE_CHOOSE_PICTURE = 100;
	private static final int REQUEST_CODE_CHOOSE_VIDEO = 101;
	private static final int REQUEST_CODE_VIDEO_RECORDING = 102;
	public static final String TAG = "WebViewActivity";
	/**
	 * Extra keys for the title and the URL read in init.
	 */
	public static final String WEBVIEW_TITLE = "title";
	public static final String WEBVIEW_URL = "url";
	public static final String WEBVIEW_SHARE = "share";
	@BindView(R.id.statusbar)
	View mStatusBar;
	@BindView(R.id.webview)
	SchoolWebView mWebview;
	@BindView(R.id.web_title)
	TitleView mTitle;
	@BindView(R.id.animation_layout)
	RelativeLayout mLoadingLayout;
	private RelativeLayout mWebviewparent;
	
	private String title;
	private String mUrl; //加载的url
	
	private ProgressDialog waitdialog = null;
	/**
	 * Pending callbacks for a page file request: mUploadMessage from openFileChooser takes one
	 * Uri, mFilePathCallback from onShowFileChooser takes an array. Every result or cancel path
	 * answers whichever is set and sets it back to null, so each is answered once.
	 */
	private ValueCallback<Uri> mUploadMessage;
	public ValueCallback<Uri[]> mFilePathCallback;
	
	protected RxPermissions rxPermissions;
	/**
	 * Holds the URI returned by PhotoUtil.camera in takePicture; onActivityResult hands it to the
	 * page for request code 50 when the result is RESULT_OK.
	 */
	protected Uri tempUri;
	private ServiceChatMessage.Message message;
	
	/**
	 * Live player used by playLiveVideo; onDestroy stops it if it was found in the layout.
	 */
	VideoView mLiveVideoView = null;
	
	/**
	 * A non-null xCustomView means a fullscreen video view is currently inside video_fullView.
	 * onShowCustomView refuses a second one, and onHideCustomView does nothing while it is null.
	 */
	private FrameLayout video_fullView;
	private View xCustomView;
	private IX5WebChromeClient.CustomViewCallback xCustomViewCallback;
	
	public String cmdSeq;
	public IAsyncComplete<FunctionResult> mLastPublishTopicCallback;
	/**
	 * Written only by mReceiver and read by clickBack. isToHome starts true and also falls back to
	 * true when the broadcast lacks the extra.
	 */
	private boolean loginSuccess = false;
	private boolean isToHome =true;
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the ad-click action changes state; any other action reaching this receiver is
			// ignored.
			if (TextUtils.equals(intent.getAction(), "com.welnoto.ischool.mvp.module.login.NewLoginActivity.AD_CLICK_ACTION")) {
				loginSuccess = true;
				isToHome = intent.getBooleanExtra("com.welnoto.ischool.mvp.module.login.NewLoginActivity.IS_TO_HOME",true);
			}
		}
	};
	/**
	 * Upper bound on images passed to the album picker; being protected, a subclass can change it
	 * before the picker opens.
	 */
	protected int maxImgCount = 9;
	
	@Override
	protected int getContentViewLayoutID() {
		return com.welnoto.ischool.R.layout.activity_webview;
	}
	
	@Override
	protected boolean translucentStatusBar() {
		return true;
	}
	
	@Override
	protected void beforeInit() {
		super.beforeInit();
		Vitamio.isInitialized(getApplicationContext());
	}
	
	@Override
	protected void init(Bundle savedInstanceState) {
		// Created first in init, because every chooser method requests its permissions through
		// this instance.
		rxPermissions = new RxPermissions(this);
		
		Intent intent = getIntent();
		title = intent.getStringExtra(WEBVIEW_TITLE);
		mUrl = intent.getStringExtra(WEBVIEW_URL);
		// When share_data is missing or not forwardable, bindViews leaves the share button off.
		message = (ServiceChatMessage.Message) intent.getSerializableExtra("share_data");
		bindViews();
		// This initial title lasts only until onReceivedTitle reports the page's own title.
		setTitle();
		// h5 广告页面直接在本页面显示
		BroadcastUtil.registerReceiver(mReceiver, new IntentFilter("com.welnoto.ischool.mvp.module.login.NewLoginActivity.AD_CLICK_ACTION"));
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Resumes the web view and its timers, paired with the pause calls in onPause.
		mWebview.onResume();
		mWebview.resumeTimers();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mWebview.onPause();
		mWebview.pauseTimers();
	}
	
	private void setTitle() {
		// A literal "null" string counts as empty, so the default view_title resource is shown
		// instead.
		if (!TextUtils.isEmpty(title) && title.equals("null")) {
			title = "";
		}
		mTitle.setTitle(TextUtils.isEmpty(title)
				? ResourceHelper.getString(com.welnoto.ischool.R.string.view_title, false)
				: title);
		mTitle.setLeftButtonText(getResourceString(com.welnoto.ischool.R.string.icon_back));
		// The back button goes through h5Back, so it can step back in page history instead of
		// closing.
		mTitle.setLeftButtonOnClickListener(v -> h5Back());
		// CM新增关闭按钮
		if (ProjectVersion.isCMHSCHOOL()) {
			mTitle.mLeftIcon.setVisibility(View.VISIBLE);
			mTitle.mLeftIcon.setText(getResourceString(com.welnoto.ischool.R.string.icon_close));
			// The close icon skips page history and goes straight to clickBack.
			mTitle.mLeftIcon.setOnClickListener(v -> clickBack());
		}
	}
	
	/**
	 * 关闭按钮点击事件
	 */
	private void clickBack() {
		// Clears the app's ad-page flag. Only when the ad-click broadcast arrived does it open a
		// screen: the home class if isToHome, else the activation notice. The screen finishes in
		// every case.
		App.getInstance().setShowAdH5(false);
		if (loginSuccess) {
			if (isToHome){
				IntentUtil.newIntent(WebViewActivity.this, FlavorConfigKt.getHomeClass());
			}else {
				IntentUtil.newIntent(WebViewActivity.this, ActivatedNoticeActivity.class);
			}
		}
		finish();
	}
	
	@Override
	public void onBackPressed() {
		// Hardware back takes the same route as the title bar's back button and does not call
		// super, so the screen only finishes through clickBack.
		h5Back();
	}
	
	/**
	 * h5返回
	 */
	private void h5Back() {
		// getHost is null for a URL without a host, so url falls back to an empty string before
		// the contains check.
		String host = Uri.parse(mWebview.getUrl()).getHost();
		String url = host == null ? "" : Uri.parse(mWebview.getUrl()).getHost();
		// CM 白名单控制
		if (ProjectVersion.isCMHSCHOOL() && !url.contains(DeployHelper.getDomain()) && mWebview.canGoBack()) {
			mWebview.goBack();
		} else {
			clickBack();
		}
	}
	
	private void bindViews() {
		// The status bar spacer is sized to the system status bar height only on Lollipop and
		// later. On older versions it keeps its layout height and colour.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// The cast assumes the spacer's parent is a LinearLayout.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mStatusBar.getLayoutParams();
			params.height = ScreenUtil.getStatusBarHeight(this);
			mStatusBar.setLayoutParams(params);
			mStatusBar.setBackgroundColor(ResourceHelper.getColor(com.welnoto.ischool.R.color.main_color, false));
		}
		mWebviewparent = (RelativeLayout) findViewById(com.welnoto.ischool.R.id.webviewparent);
		video_fullView = (FrameLayout) findViewById(R.id.video_fullView);
		mLiveVideoView = (VideoView) findViewById(com.welnoto.ischool.R.id.surface_view);
		
		// Wires the web view to this screen: it loads mUrl, reports container calls to the methods
		// below, and passes downloads to onDownloadStart.
		mWebview.setActivity(this);
		mWebview.openUrl(this, mUrl);
		mWebview.setWebViewContainer(this);
		mWebview.setDownloadListener(this);
		
		// The share button appears only for a message marked canForward; its clicks go to onClick.
		if (null != message && message.canForward) {
			mTitle.setRightButtonText(ResourceHelper.getString(com.welnoto.ischool.R.string.icon_fenxiang));
			mTitle.setRightButtonTextSize(25);
			mTitle.setRightButtonOnClickListener(this);
		}
        // This chrome client drives the loading overlay, the page title, fullscreen video and the
        // file choosers.
        mWebview.setWebChromeClient(new MyWebChromeClient());
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters the receiver registered in init and tears down the web view through its
		// parent, before the base class destroy runs.
		BroadcastUtil.unregisterReceiver(mReceiver);
		mWebview.clean(mWebviewparent);
		if (null != mLiveVideoView) {
			mLiveVideoView.stopPlayback();
		}
		super.onDestroy();
	}
	
	@Override
	public void onClick(View view) {
		// Only the share button registers this listener here, so each click opens the share dialog
		// for message.
		new ShareDialog(this, message).show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 50 answers the page with tempUri on RESULT_OK, else with null. The array
		// callback takes precedence over the single one, and whichever is used is cleared.
		if (requestCode == 50) {
			if (mFilePathCallback != null) {
				Uri[] results = null;
				if (resultCode == Activity.RESULT_OK) {
					results = new Uri[]{tempUri};
				}
				mFilePathCallback.onReceiveValue(results);
				mFilePathCallback = null;
			} else if (mUploadMessage != null) {
				Uri result = null;
				if (resultCode == Activity.RESULT_OK) {
					result = tempUri;
				}
				mUploadMessage.onReceiveValue(result);
				mUploadMessage = null;
			}
		} else if (requestCode == REQUEST_CODE_CHOOSE_PICTURE || requestCode == REQUEST_CODE_CHOOSE_VIDEO) {
			if (mFilePathCallback != null) {
				Uri[] results = null;
				if (resultCode == Activity.RESULT_OK) {
					List<Uri> uriList = Matisse.obtainResult(data);
					if (uriList != null) {
						results = uriList.toArray(new Uri[uriList.size()]);
					}
				}
				mFilePathCallback.onReceiveValue(results);
				mFilePathCallback = null;
			} else if (mUploadMessage != null) {
				Uri result = null;
				if (resultCode == Activity.RESULT_OK) {
					List<Uri> uriList = Matisse.obtainResult(data);
					if (uriList != null && uriList.size() > 0) {
						result = uriList.get(0);
					}
				}
				mUploadMessage.onReceiveValue(result);
				mUploadMessage = null;
			}
		} else if (requestCode == REQUEST_CODE_VIDEO_RECORDING) {
			Bundle bundle = data.getExtras();
			// Only media_type 1 counts as a recorded video; with RESULT_OK its files_uri goes to
			// the waiting callback, otherwise it gets null.
			if (bundle != null && bundle.getInt("media_type", 0) == 1) {
				if (mFilePathCallback != null) {
					Uri[] results = null;
					if (resultCode == Activity.RESULT_OK) {
						Uri videoUri = (Uri) bundle.get("files_uri");
						results = new Uri[]{videoUri};
					}
					mFilePathCallback.onReceiveValue(results);
					mFilePathCallback = null;
				} else if (mUploadMessage != null) {
					Uri result = null;
					if (resultCode == Activity.RESULT_OK) {
						Uri videoUri = (Uri) bundle.get("files_uri");
						result = videoUri;
					}
					mUploadMessage.onReceiveValue(result);
					mUploadMessage = null;
				}
			} else {
				// 没有录像结果时清空回调
				if (mFilePathCallback != null) {
					mFilePathCallback.onReceiveValue(null);  // 表示取消
					mFilePathCallback = null;
				} else {
					if (mUploadMessage != null) {
						mUploadMessage.onReceiveValue(null);
						mUploadMessage = null;
					}
				}
			}
			
		} else {
			// Any other request code belongs to the web view and is forwarded unchanged.
			mWebview.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void setTitleBarVisible(String seq, Boolean bVisible, IAsyncComplete<FunctionResult> complete) {
		// Shows or hides only the title view, then reports success with code 0. The V2 variant
		// below also toggles the status bar spacer.
		if (bVisible) {
			mTitle.setVisibility(View.VISIBLE);
		} else {
			mTitle.setVisibility(View.GONE);
		}
		
		complete.onComplete(new FunctionResult(0, ""));
	}
	
	/**
	 * 设置标题栏是否可见_V2
	 */
	@Override
	public void setTitleBarVisibleV2(String seq, Boolean bVisible, IAsyncComplete<FunctionResult> complete) {
		if (bVisible) {
			mTitle.setVisibility(View.VISIBLE);
			mStatusBar.setVisibility(View.VISIBLE);
		} else {
			mTitle.setVisibility(View.GONE);
			mStatusBar.setVisibility(View.GONE);
		}
		complete.onComplete(new FunctionResult(0, ""));
	}
	
	@Override
	public void setTitleBarText(String seq, String barText, IAsyncComplete<FunctionResult> complete) {
		// Sets the text and reports success at once; a later onReceivedTitle from the page can
		// overwrite it.
		mTitle.setTitle(barText);
        complete.onComplete(new FunctionResult(0));
	}
	
	@Override
	public void close(String seq) {
		// Finishes directly, without the navigation that clickBack performs.
		finish();
	}
	
	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		// Downloads are not handled here. The URL is handed to whatever app answers ACTION_VIEW
		// for it.
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}
	
	private class MyWebChromeClient extends WebChromeClient {
		@Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            Log.i(TAG, "onProgressChanged: "+newProgress);
            // The loading overlay shows for any progress below 100 and hides once progress reaches
            // 100.
            if(newProgress == 100){
            	mLoadingLayout.setVisibility(View.GONE);
			}else {
            	mLoadingLayout.setVisibility(View.VISIBLE);
			}
        }
        
        @Override
		public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		mWebview.setVisibility(View.INVISIBLE);
		//如果已有全屏视图，立即结束本次请求
		if (xCustomView != null) {
			callback.onCustomViewHidden();
			return;
		}
		// The player view from the web view goes into video_fullView. The view and its callback
		// are kept so onHideCustomView can remove the view and notify the web view.
		video_fullView.addView(view);
		xCustomView = view;
		xCustomViewCallback = callback;
		video_fullView.setVisibility(View.VISIBLE);
	}
		
		@Override
		public void onHideCustomView() {
		if (xCustomView == null)//不是全屏播放状态
		return;
		// Reverses onShowCustomView. It returns to portrait, removes and clears the fullscreen
		// view, tells the web view it is hidden and shows the page again.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		xCustomView.setVisibility(View.GONE);
		video_fullView.removeView(xCustomView);
		xCustomView = null;
		video_fullView.setVisibility(View.GONE);
		xCustomViewCallback.onCustomViewHidden();
		mWebview.setVisibility(View.VISIBLE);
	}
        
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return super.onConsoleMessage(consoleMessage);
        }
        
        @Override
        public void onReceivedTitle(WebView webView, String s) {
            super.onReceivedTitle(webView, s);
            // Each title the page reports overwrites the bar, including text set earlier by
            // setTitle or setTitleBarText.
            mTitle.setTitle(s);
        }
        
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            Log.i("Walker", "onShowFileChooser");
            if (fileChooserParams.getAcceptTypes().length > 0) {
                if (mFilePathCallback != null) {
                    mFilePathCallback.onReceiveValue(null);
                }
                mFilePathCallback = filePathCallback;
				if (fileChooserParams.getAcceptTypes()[0].contains("image")) {
					photoClick(WebViewActivity.this);
				} else {
					videoClick();
				}
			}
			return true;
		}
		
		@Override
		public void openFileChooser(ValueCallback<Uri> valueCallback, String s, String s1) {
			// Both the three-argument and the one-argument forms pass an empty accept type, so
			// they always reach videoClick. Only a direct call with an "image" type opens the
			// photo dialog.
			openFileChooser(valueCallback, "");
		}
		
		public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
			if (mUploadMessage != null) {
				mUploadMessage.onReceiveValue(null);
			}
			mUploadMessage = valueCallback;
			if (acceptType.contains("image")) {
				photoClick(WebViewActivity.this);
			} else {
				videoClick();
			}
		}
		
		public void openFileChooser(ValueCallback<Uri> valueCallback) {
			openFileChooser(valueCallback, "");
		}
	}
	
	/**
	 * Offers taking a photo (position 0) or choosing from the album (position 1). Cancelling
	 * answers both pending callbacks with null, so the page can ask again.
	 */
	protected void photoClick(final Activity activity) {
		List<String> list = new ArrayList<>();
		list.add(ResourceHelper.getString(com.welnoto.ischool.R.string.take_photos));
		list.add(ResourceHelper.getString(com.welnoto.ischool.R.string.choose_photos));
		showDialog(new SelectDialog.SelectDialogListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				switch (position) {
					case 0:
						takePicture(activity);
						break;
					case 1:
						selectPhotoFromAlbum();
						break;
				}
			}
		}, new SelectDialog.SelectDialogCancelListener() {
			@Override
			public void onCancelClick(View v) {
				// 选择照片时取消回调
				if (mFilePathCallback != null) {
					mFilePathCallback.onReceiveValue(null);  // 表示取消
					mFilePathCallback = null;
				}
				if (mUploadMessage != null) {
					mUploadMessage.onReceiveValue(null);
					mUploadMessage = null;
				}
			}
		}, list);
	}
	
	// 系统相机权限提示弹框
	public void showWarningDialog(String warningContent) {
		// The positive button's listener is empty; the dialog only informs and closes.
		new AlertDialog(this).builder()
				.setCancelable(true)
				.setTitle("提示")
				.setMsg(warningContent)
				.setPositiveButton("好的", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					}
				}).show();
	}
	
	private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, SelectDialog.SelectDialogCancelListener cancelListener,
	                                List<String> names) {
		SelectDialog dialog = new SelectDialog(this, com.welnoto.ischool.R.style.transparentFrameWindowStyle, listener, cancelListener, names);
		// The dialog is shown only while canUpdateUI allows it, but it is returned either way.
		if (canUpdateUI()) {
			dialog.show();
		}
		return dialog;
	}

    /**
     * 拍照
     */
	protected void takePicture(Activity activity) {
		// Runs only after CAMERA is granted. tempUri takes the URI from PhotoUtil.camera, which
		// onActivityResult later hands to the page for request code 50.
		rxPermissions.request(Manifest.permission.CAMERA).subscribe(new Consumer<Boolean>() {
			@Override
			public void accept(@NonNull Boolean granted) throws Exception {
				if (granted) {
					Log.d("picture", "Thread is:" + Thread.currentThread().getName());
					tempUri = PhotoUtil.camera(activity);
				} else {
					showWarningDialog("调用系统相机失败，请前往设置允许应用打开相机！");
				}
			}
		});
	}
	
	/**
	 * 相册选择
	 */
	protected void selectPhotoFromAlbum() {
		rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() {
			@Override
			public void accept(@NonNull Boolean granted) throws Exception {
				if (granted) {
					// Hides the soft keyboard before leaving for the picker.
					KeyboardUtils.hideSoftInput(WebViewActivity.this);
					// Allows up to maxImgCount JPEG or PNG images, each checked by JPEGSizeFilter
					// against 10 * 1024 * 1024 = 10485760 bytes. The result returns under
					// REQUEST_CODE_CHOOSE_VIDEO, which onActivityResult handles in the same branch
					// as the picture code.
					Matisse.from(WebViewActivity.this)
							.choose(EnumSet.of(MimeType.JPEG, MimeType.PNG))
							.countable(true)
							.capture(true)
							.addFilter(new JPEGSizeFilter(10 * 1024 * 1024))//图片大小不能超过10M
							.captureStrategy(new CaptureStrategy(true, "com.andedu.teacher.provider"))
							.maxSelectable(maxImgCount)
							.imageEngine(new GlideEngine())
							.forResult(REQUEST_CODE_CHOOSE_VIDEO);
				} else {
					showWarningDialog("选择照片失败，请前往设置允许应用打开存储！");
				}
			}
		});
	}
	
	/**
	 * 调起录像或者调起视频库
	 */
	public void videoClick() {
		// Position 0 records a video and position 1 opens the video album. The second label reuses
		// the choose_photos string, and cancelling answers both pending callbacks with null.
		List<String> list = new ArrayList<>();
		list.add(ResourceHelper.getString(com.welnoto.ischool.R.string.take_videos));
		list.add(ResourceHelper.getString(com.welnoto.ischool.R.string.choose_photos));
		showDialog(new SelectDialog.SelectDialogListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				switch (position) {
					case 0:
						getVideoByRecoding();
						break;
					case 1:
						getVideoFromAlbum();
						break;
				}
			}
		}, new SelectDialog.SelectDialogCancelListener() {
			@Override
			public void onCancelClick(View v) {
				// 选择视频时取消回调
				if (mFilePathCallback != null) {
					mFilePathCallback.onReceiveValue(null);  // 表示取消
					mFilePathCallback = null;
				}
				if (mUploadMessage != null) {
					mUploadMessage.onReceiveValue(null);
					mUploadMessage = null;
				}
			}
		}, list);
	}
	
	/**
	 * 录制视频
	 */
	private void getVideoByRecoding() {
		// RxPermissions emits a single combined result, so recording starts only when both CAMERA
		// and RECORD_AUDIO are granted. The recorder returns under REQUEST_CODE_VIDEO_RECORDING.
		rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO).subscribe(new Consumer<Boolean>() {
			@Override
			public void accept(@NonNull Boolean granted) throws Exception {
				if (granted) {
					CameraActivity.startOnlyVideo(WebViewActivity.this, REQUEST_CODE_VIDEO_RECORDING);
				} else {
					showWarningDialog("无法录像，请前往设置允许应用打开相机和录音！");
				}
			}
		});
	}
	
	/**
	 * 从相册中获取视频
	 */
	private void getVideoFromAlbum() {
		rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() {
			@Override
			public void accept(@NonNull Boolean granted) throws Exception {
				if (granted) {
					KeyboardUtils.hideSoftInput(WebViewActivity.this);
					// Lets the user pick exactly one video. It returns to the Matisse branch of
					// onActivityResult under REQUEST_CODE_CHOOSE_VIDEO.
					Matisse.from(WebViewActivity.this)
							.choose(MimeType.ofVideo())
							.countable(true)
							.maxSelectable(1)
							.imageEngine(new GlideEngine())
							.forResult(REQUEST_CODE_CHOOSE_VIDEO);
				} else {
					showWarningDialog("选择照片失败，请前往设置允许应用打开存储！");
				}
			}
		});
	}
	
	@Override
	public void playLiveVideo(String seq, String url, IAsyncComplete<FunctionResult> completeCallback) {
		mLiveVideoView.setVisibility(View.VISIBLE);
		mLiveVideoView.setVideoURI(Uri.parse(url));
		// Sizing example for a 1080-pixel-wide screen: width (int)(1080 * 0.3) = 324 and height
		// 324 * 0.75 = 243. Integer division gives topMargin 1080 / 320 = 3, times 50 plus 2 =
		// 152, so widths from 320 to 639 all get 52.
		int screenWidth = ScreenUtil.getScreenWidth(this);
		RelativeLayout.LayoutParams  params = (RelativeLayout.LayoutParams)mLiveVideoView.getLayoutParams();
		params.width = (int) (screenWidth * 0.3);
		params.height = (int) (params.width * 0.75);
		params.topMargin =screenWidth/320 * 50 + 2; //顶部 50是播放界面距顶部50，2是手机为320宽时大约为2px
		mLiveVideoView.setLayoutParams(params);
		mLiveVideoView.requestFocus();
		mLiveVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				// Normal playback speed is set only once the stream is prepared.
				mediaPlayer.setPlaybackSpeed(1.0f);
				mLiveVideoView.setVideoLayout(5, 0);
			}
		});
		// Success is reported as soon as playback is set up, before the stream is prepared.
		completeCallback.onComplete(new FunctionResult(0));
	}
	
	@Override
	public void playVOB(String path, String content, IAsyncComplete<FunctionResult> completeCallback) {
		// AttachHelper turns content into an MP4 URL, which IntentUtil.playVideo plays; success is
		// reported right after.
		IntentUtil.playVideo(this, AttachHelper.getMp4Url(content));
		completeCallback.onComplete(new FunctionResult(0));
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, @androidx.annotation.NonNull String[] permissions, @androidx.annotation.NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first grant result is checked. Code 7 requests CAMERA under code 8 if it is
		// still missing. Codes 9 and 10 step through CAMERA (code 10) and then RECORD_AUDIO (code
		// 11) before calling recVideo. Example: code 9 with the camera granted but audio missing
		// requests 11, whose grant then calls recVideo.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			switch (requestCode) {
				case 5:
					if (null != mWebview)
						mWebview.scanGraphicCode();
					break;
				case 6:
					if (null != mWebview)
						mWebview.selectPic();
					break;
				case 7:
					if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
						ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 8);
					} else {
						if (null != mWebview)
							mWebview.capturePic();
					}
					break;
				case 8:
					if (null != mWebview)
						mWebview.capturePic();
					break;
                //相机及麦克风权限（拍摄视频）
				case 9:
					if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
						if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
							ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 11);
						} else {
							if (null != mWebview) {
								mWebview.recVideo();
							}
						}
					} else {
						ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
								10);
					}
					break;
					
				case 10:
					if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
						ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 11);
					} else {
						if (null != mWebview) {
							mWebview.recVideo();
						}
					}
					break;
					
				case 11:
					if (null != mWebview) {
						mWebview.recVideo();
					}
					break;
			}

		} else if (mWebview != null) {
            mWebview.cleanCallback();
        }
	}
}
