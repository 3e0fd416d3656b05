/*
 * Shares to WeChat through its open SDK and keeps a single-entry share-behaviour record in
 * SharedPreferences. getInstance builds one shared instance from the application context, and its
 * constructor creates and registers the IWXAPI that both share methods use. Each share method
 * builds either a webpage message with a thumbnail or a text message. It then sends the request to
 * the chat scene or the moments scene. wechatShare takes the thumbnail as base64 and reports some
 * failures through a callback. wechatShareLocal loads the thumbnail from a URL with Glide and
 * shortens descriptions. share2mmCircle and share2mmFriend send a tracking event and store a code
 * that getBehaviourString reads once and then clears.
 */
package com.welnoto.ischool.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.welnoto.ischool.R;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncComplete;
import com.welnoto.ischool.scheme.FunctionResult;

import java.io.File;
import java.io.FileOutputStream;

/**
 * desc   : 微信分享工具类
 */
public class WXShareUtil {

    /**
     * Created on the first getInstance call from the application context, so the instance does not
     * keep an activity alive.
     */
    private static WXShareUtil wxShareUtil;
    private IWXAPI wxApi;
    private String appid ="xxx";  //微信APPID 到微信开放平台申请
    /**
     * The maximum number of characters getContent keeps before appending "...".
     */
    private static final int MAX_CONTEXT_LENGHT = 100;

    private static final String BEHAVIOR_RECORD_NAME = "behavior_record";
    private static final String BEHAVIOR_RECORD_KEY = "behavior";

    /**
     * Default for getString, so a missing record reads back as null.
     */
    private static final String BEHAVIOR_NULL = null;

    public static WXShareUtil getInstance(Context context) {
        if (wxShareUtil == null) {
            wxShareUtil = new WXShareUtil(context.getApplicationContext());
        }
        return wxShareUtil;
    }

    public WXShareUtil(Context context) {
        //获取APPID 到微信开放平台申请
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(context, appid);
            wxApi.registerApp(appid);
        }
    }

    /**
     * 分享方法
     * @param share2     为2时分享给好友，否则分享到朋友圈
     * @param linkUrl    分享链接地址
     * @param subject	    分享信息标题
     * @param text        分享文本
     * @param content 	    分享内容
     * @param shareTxt 为2时分享链接地址，为1时分享消息文本
     * @param imgData   分享图片，Base64编码
     */
    public void wechatShare(Context context,int share2,String linkUrl, String subject, String text, String content, int shareTxt , String imgData,
                            IAsyncComplete<FunctionResult> action) {
        // Returns after the toast without calling action, so the callback hears nothing when
        // WeChat is not installed.
        if (!wxApi.isWXAppInstalled()) {
            ToastyUtil.showInfo(ResourceHelper.getString(R.string.wx_share));
            return;
        }

        // shareTxt values other than 1 and 2 send nothing and never call action.
        if(shareTxt== 2){ //链接地址
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = linkUrl;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = subject;
            msg.description = content;

            Bitmap thumb=null;
            // The base64 image is decoded as URL-safe, written to a temporary png, read back as a
            // bitmap and deleted. Write errors are swallowed, and a failed decode then leaves
            // thumb null.
            if(imgData!=null&&!TextUtils.isEmpty(imgData)){
                byte[] decodeBuffer = Base64.decode(imgData, Base64.URL_SAFE);
                FileOutputStream fos = null;
                File file = LocalStorageHelper.createTempFile(".png");
                try {
                     fos = new FileOutputStream(file);
                    fos.write(decodeBuffer);
                    fos.flush();
                } catch (Exception e) {
                } finally {
                    CoderHelper.close(fos);
                }

                thumb = BitmapFactory.decodeFile(file.getAbsolutePath());
                file.delete();
            }else{
                // With no image data, the launcher icon becomes the thumbnail.
                thumb= BitmapFactory.decodeResource(context.getResources(), ResourceHelper.getMipmapId(R.mipmap.ic_launcher));
            }

            msg.setThumbImage(thumb);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds serves as the request's transaction id.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            // share2 == 2 targets a chat session; any other value posts to the timeline.
            req.scene =share2==2 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
            boolean b = wxApi.sendReq(req);
            // action is only called on failure (code 3); a request that sendReq accepts gets no
            // callback here.
            if(!b){
                action.onComplete(new FunctionResult(3,"操作失败！"));
            }

        }else if(shareTxt==1){ //分享消息文本
            // Missing text is reported through action with code 3 before any message is built.
            if(text==null||text.length()==0){
                action.onComplete(new FunctionResult(3,"text字段缺失！"));
                return;
            }
            // 初始化一个 WXTextObject 对象
            WXTextObject textObj = new WXTextObject();
            textObj.text = text;

            // 用 WXTextObject 对象初始化一个 WXMediaMessage 对象
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = textObj;
            // 发送文本类型的消息时，title 字段不起作用
            msg.description = text;

            // 构造一个 Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("text"); // transaction 字段用于唯一标识一个请求
            req.message = msg;
            req.scene = share2==2 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
            // 调用 api 接口，发送数据到微信
            boolean b = wxApi.sendReq(req);
            if(!b){
                action.onComplete(new FunctionResult(3,"操作失败！"));
            }
        }
    }

    /**
     * 使用图片地址进行微信分享
     * @param share2     为2时分享给好友，否则分享到朋友圈
     * @param linkUrl   网页地址
     * @param subject    分享标题
     * @param text  分享文字 当type为分享文本时候
     * @param content 分享内容文字
     * @param shareTxt  为2时分享链接地址，为1时分享消息文本
     * @param imgData   分享图片的地址
     */
    public void wechatShareLocal(final Context context, final int share2, String linkUrl, String subject, String text, String content, int shareTxt , String imgData) {
        if (!wxApi.isWXAppInstalled()) {
            ToastyUtil.showInfo(ResourceHelper.getString(R.string.wx_share));
            return;
        }

        if(shareTxt== 2){ //链接地址
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = linkUrl;
            final WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = subject;
            // The description is cut to MAX_CONTEXT_LENGHT characters plus "..." by getContent.
            msg.description =getContent(content,context);
            if(imgData!=null&&!TextUtils.isEmpty(imgData)){
                // The image loads asynchronously and the request is sent only from
                // onResourceReady. No code here sends anything when the load fails, and there is
                // no callback either way.
                Glide.with(context).load(AttachHelper.getMiddleUrl(imgData)).asBitmap()
                        .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        // msg is final so this callback can fill in the thumbnail after the method
                        // has returned.
                        msg.setThumbImage(resource);
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = String.valueOf(System.currentTimeMillis());
                        req.message = msg;
                        req.scene =share2==2 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                        wxApi.sendReq(req);
                    }
                });
            }else{
                msg.setThumbImage(BitmapFactory.decodeResource(context.getResources(), ResourceHelper.getMipmapId(R.mipmap.ic_launcher)));
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = msg;
                req.scene =share2==2 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                wxApi.sendReq(req);
            }

        }else if(shareTxt==1){ //分享消息文本
            // Unlike wechatShare, empty text just returns without any report.
            if(text==null||text.length()==0){
                return;
            }
            WXTextObject textObj = new WXTextObject();
            textObj.text = text;

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = textObj;
            // Only the description is shortened; textObj keeps the full text.
            msg.description = getContent(text,context);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("text"); // transaction 字段用于唯一标识一个请求
            req.message = msg;
            req.scene = share2==2 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
            wxApi.sendReq(req);
        }
    }

    private static String buildTransaction(final String type) {
        // The type prefix keeps ids from different message kinds apart: type "text" at time 1234
        // gives "text1234", and a null type gives just "1234".
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * 微信分享限制的文字内容
     * @param str 原文字
     * @return 超过长度时截断并加省略号，为 null 时返回空串
     */
    private String getContent(String str,Context context){
        // A null input yields an empty string; a 150-character input yields its first 100
        // characters plus "...", 103 in all.
        String subject =new String();
        if(str!=null){
            if(str.length()>MAX_CONTEXT_LENGHT){
                subject =str.substring(0,MAX_CONTEXT_LENGHT)+"...";
            }else{
                subject = str;
            }
        }
        return subject;
    }

    /**
     * 局部分享来源获取，分享到朋友圈
     */
    public static void share2mmCircle(Context context,long articleId) {
        // Sends the moments tracking event, then overwrites the single stored record with the
        // moments code.
        AppService.getInstance().behaviorTrackAsync("a0010801",articleId,"",null);
        recordBehaviour(context, "a0010803");
    }

    /**
     * 局部分享来源获取，分享给微信好友
     */
    public static void share2mmFriend(Context context,long articleId) {
        // Same as the moments case, with the friend event and code.
        AppService.getInstance().behaviorTrackAsync("a0010802",articleId, "", null);
        recordBehaviour(context, "a0010804");
    }

    /**
     * Reads and then deletes, so a second call returns null until another share records a code.
     */
    public static String getBehaviourString(Context context) {
        String record = getBehaviour(context);
        deletBehaviour(context);
        return record;
    }

    /**
     * 记录行为
     *
     * @param context 上下文
     * @param record 行为记录
     */
    private static void recordBehaviour(Context context, String record) {
        SharedPreferences sp = context.getSharedPreferences(BEHAVIOR_RECORD_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor et = sp.edit();
        et.putString(BEHAVIOR_RECORD_KEY, record);
        // commit writes synchronously, so the record is on disk before the method returns.
        et.commit();
    }

    /**
     * 获取行为
     *
     * @param context 上下文
     * @return 行为记录，无记录时为 null
     */
    private static String getBehaviour(Context context) {
        SharedPreferences sp = context.getSharedPreferences(BEHAVIOR_RECORD_NAME, Context.MODE_PRIVATE);
        return sp.getString(BEHAVIOR_RECORD_KEY, BEHAVIOR_NULL);
    }

    /**
     * 删除行为纪录
     *
     * @param context 上下文
     */
    private static void deletBehaviour(Context context) {
        SharedPreferences sp = context.getSharedPreferences(BEHAVIOR_RECORD_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor et = sp.edit();
        et.remove(BEHAVIOR_RECORD_KEY);
        // clear empties the whole behavior_record file, not only the behaviour key, when the edit
        // is committed.
        et.clear();
        et.commit();
    }
}
