/*
 * Hosts the resource library page in an X5 web view and acts as its IWebViewContainer, so page
 * script can show or hide the title bar, set its text, close the page, start a small overlay live
 * video or hand a video to an external player. A private chrome client shows a loading overlay
 * until progress reaches 100 and follows the page title. It also swaps the web view for a
 * fullscreen custom view in landscape, tracked by xCustomView. Resume and pause are forwarded to
 * the web view, and destroy cleans it up and stops the live video.
 */
package com.welnoto.ischool.mvp.module.andedu_home.resource

import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.PixelFormat
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.tencent.smtt.export.external.interfaces.ConsoleMessage
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.welnoto.ischool.R
import com.welnoto.ischool.common.IAsyncComplete
import com.welnoto.ischool.fragment.FragmentBase
import com.welnoto.ischool.mvp.module.andedu_home.HostController
import com.welnoto.ischool.scheme.FunctionResult
import com.welnoto.ischool.scheme.IWebViewContainer
import com.welnoto.ischool.util.AttachHelper
import com.welnoto.ischool.util.DeployHelper
import com.welnoto.ischool.util.IntentUtil
import com.welnoto.ischool.util.ScreenUtil
import com.welnoto.ischool.view.TitleView
import com.welnoto.ischool.webview.SchoolWebView

import io.vov.vitamio.Vitamio
import io.vov.vitamio.widget.VideoView

// 首页-资源内嵌页

class ResourceFragment : FragmentBase(), IWebViewContainer {

    /**
     * Set by the host screen; while it is null, close() does nothing.
     */
    var hostController: HostController? = null

    override fun getContentViewLayoutID(): Int {
        return R.layout.fragment_edu_resource
    }

    override fun beforeInit() {
        super.beforeInit()
        Vitamio.isInitialized(context)
    }

    /**
     * The web view gets the activity and opens HOME_URL before the container, download listener
     * and chrome client are attached.
     */
    override fun init(savedInstanceState: Bundle?) {
        // fixed overlap
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            val statusbar = requireView().findViewById(R.id.statusbar) as LinearLayout
            val params = statusbar.layoutParams
            // Only on Lollipop and later: the status bar spacer's existing layout params get the
            // status bar height, so the page content starts below it.
            val statusBarHeight = ScreenUtil.getStatusBarHeight(context)
            params.height = statusBarHeight
        }
        requireView().findViewById<TitleView>(R.id.web_title).setTitle(getString(R.string.edu_resource))
        //初始化webview
        requireView().findViewById<SchoolWebView>(R.id.webview).setActivity(activity)
        requireView().findViewById<SchoolWebView>(R.id.webview).openUrl(HOME_URL)
        requireView().findViewById<SchoolWebView>(R.id.webview).setWebViewContainer(this)
        // The web view does not fetch downloads itself; the URL is passed to an ACTION_VIEW intent
        // for another app to handle.
        requireView().findViewById<SchoolWebView>(R.id.webview).setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            val uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
        }
        val myWebChromeClient = MyWebChromeClient()
        requireView().findViewById<SchoolWebView>(R.id.webview).setWebChromeClient(myWebChromeClient)
        if (activity != null) {
            val localWindow = activity!!.window
            localWindow?.setFormat(PixelFormat.TRANSLUCENT)
        }


    }

    override fun onUserVisible() {
    }

    override fun onFirstUserVisible() {
    }

    override fun onUserInvisible() {
    }

    override fun onFirstUserInVisible() {
    }


    override fun onResume() {
        super.onResume()
        // Mirrors onPause, so the page and its timers resume together.
        requireView().findViewById<SchoolWebView>(R.id.webview).onResume()
        requireView().findViewById<SchoolWebView>(R.id.webview).resumeTimers()
    }

    override fun onPause() {
        super.onPause()
        requireView().findViewById<SchoolWebView>(R.id.webview).onPause()
        requireView().findViewById<SchoolWebView>(R.id.webview).pauseTimers()
    }

    override fun onDestroy() {
        // the view hierarchy may already be gone here
        view?.findViewById<SchoolWebView>(R.id.webview)?.clean(view?.findViewById(R.id.webview_layout))
        view?.findViewById<VideoView>(R.id.live_video)?.stopPlayback()
        super.onDestroy()
    }

    /**
     * Non-null only while a fullscreen custom view is attached to video_fullView; the callback is
     * kept so the page can be told when that view is hidden.
     */
    private var xCustomView: View? = null
    private var xCustomViewCallback: IX5WebChromeClient.CustomViewCallback? = null

    private inner class MyWebChromeClient : WebChromeClient() {

        override fun onProgressChanged(webView: WebView?, newProgress: Int) {
            super.onProgressChanged(webView, newProgress)
            // Any value below 100 shows the overlay again, so every new page load brings it back.
            if (newProgress == 100) {  //加载完毕进度条消失
                requireView().findViewById<RelativeLayout>(R.id.animation_layout).visibility = View.GONE
            } else { //更新进度
                requireView().findViewById<RelativeLayout>(R.id.animation_layout).visibility = View.VISIBLE
            }
        }

        override fun onShowCustomView(view: View?, callback: IX5WebChromeClient.CustomViewCallback?) {
            // Orientation and web view visibility change before the duplicate check. A second
            // request while a view is already shown still leaves the screen in landscape with the
            // web view hidden, and the new view is declined at once through its own callback.
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            requireView().findViewById<SchoolWebView>(R.id.webview).visibility = View.INVISIBLE
            if (xCustomView != null ) {
                callback?.onCustomViewHidden()
                return
            }
            requireView().findViewById<FrameLayout>(R.id.video_fullView).addView(view)
            xCustomView = view
            xCustomViewCallback = callback
            requireView().findViewById<FrameLayout>(R.id.video_fullView).visibility = View.VISIBLE
        }

        override fun onHideCustomView() {
            // With nothing shown, this returns early without touching orientation or visibility.
            if (xCustomView == null) {
                return
            }
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            xCustomView?.visibility = View.GONE
            requireView().findViewById<FrameLayout>(R.id.video_fullView).removeView(xCustomView)
            xCustomView = null
            requireView().findViewById<FrameLayout>(R.id.video_fullView).visibility = View.GONE
            // The page is notified only after the view is removed and xCustomView is cleared; the
            // stored callback itself is kept.
            xCustomViewCallback?.onCustomViewHidden()
            requireView().findViewById<SchoolWebView>(R.id.webview).visibility = View.VISIBLE
        }

        override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {

            return super.onConsoleMessage(consoleMessage)
        }

        override fun onReceivedTitle(webView: WebView?, title: String?) {
            super.onReceivedTitle(webView, title)
            // The page's title replaces the edu_resource title that init set.
            requireView().findViewById<TitleView>(R.id.web_title).setTitle(title)
        }
    }

    override fun setTitleBarVisible(cmdSeq: String?, isVisible: Boolean?, callback: IAsyncComplete<FunctionResult>?) {
        // Both null and false hide the bar, and the callback always reports FunctionResult(0, "").
        requireView().findViewById<TitleView>(R.id.web_title).visibility = if (isVisible == true) View.VISIBLE else View.GONE

        callback?.onComplete(FunctionResult(0, ""))
    }


    override fun setTitleBarVisibleV2(cmdSeq: String?, isVisible: Boolean?, callback: IAsyncComplete<FunctionResult>?) {
        val v = if (isVisible == true) View.VISIBLE else View.GONE
        // Unlike setTitleBarVisible, this version also toggles the status bar spacer, and both get
        // the same visibility.
        requireView().findViewById<LinearLayout>(R.id.statusbar).visibility = v
        requireView().findViewById<TitleView>(R.id.web_title).visibility = v
        callback?.onComplete(FunctionResult(0, ""))
    }

    override fun setTitleBarText(cmdSeq: String?, title: String?, callback: IAsyncComplete<FunctionResult>?) {
        requireView().findViewById<TitleView>(R.id.web_title).setTitle(title)

        callback?.onComplete(FunctionResult(0))
    }

    override fun close(cmdSeq: String?) {
        hostController?.backHome()
    }

    /**
     * The overlay sizes come from screen width with integer division in the margin. For width
     * 1080: width = 324, height = 243, topMargin = 1080/320*50+2 = 3*50+2 = 152.
     */
    override fun playLiveVideo(cmdSeq: String?, uri: String?, callback: IAsyncComplete<FunctionResult>?) {
        requireView().findViewById<VideoView>(R.id.live_video).visibility = View.VISIBLE
        requireView().findViewById<VideoView>(R.id.live_video).setVideoURI(Uri.parse(uri))

        val width = ScreenUtil.getScreenWidth(activity)
        val params = requireView().findViewById<VideoView>(R.id.live_video).layoutParams as RelativeLayout.LayoutParams
        params.width = (width * 0.3).toInt()
        params.height = (params.width * 0.75).toInt()
        params.topMargin = width / 320 * 50 + 2
        requireView().findViewById<VideoView>(R.id.live_video).requestFocus()
        requireView().findViewById<VideoView>(R.id.live_video).setOnPreparedListener { mp ->
            mp?.setPlaybackSpeed(1.0f)
            requireView().findViewById<VideoView>(R.id.live_video).setVideoLayout(5, 0f)
        }
        // Completes right away, before the prepared listener runs, so success does not mean
        // playback has started.
        callback?.onComplete(FunctionResult(0))
    }

    override fun playVOB(cmdSeq: String?, url: String?, callback: IAsyncComplete<FunctionResult>?) {
        // Not played inside the fragment: the URL goes through AttachHelper.getMp4Url and then to
        // IntentUtil.playVideo.
        IntentUtil.playVideo(context, AttachHelper.getMp4Url(url))

        callback?.onComplete(FunctionResult(0))
    }

    companion object {
        /**
         * Built once when the companion object is initialized, so the DeployHelper.getAPI() value
         * at that moment is used for every later fragment.
         */
        private val HOME_URL = DeployHelper.getAPI() + "/webview/webview_login/resourceLibrary/index/resourceLibrary"
    }
}
