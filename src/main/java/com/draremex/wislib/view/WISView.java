/*
 * Hosts a local HTML whiteboard page in a WebView and connects it to a DMS/MQTT messaging session,
 * to HTTP requests made through JSRequest, and to an app-supplied WISCallback. InitWIS is expected
 * before Init: it sets the context that Init hands to JSRequest and the bridges, and it installs
 * the WebViewClient that the loaded page relies on. After the asset page finishes loading,
 * window.__Init receives the wis id. The page then navigates to a "wsconnect" URL, and that
 * navigation is intercepted to read the topic and key and open the MQTT connection. From then on,
 * broker messages are pushed into page script, while the page calls back through the Android_API
 * and Android_JSCallBack bridges. Page counters reported by the page are kept here and used to
 * bound the page-navigation commands.
 */
package com.draremex.wislib.view;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.draremex.wislib.Interface.WISCallback;
import com.draremex.wislib.util.JSRequest;
import com.aodianyun.dms.android.DMS;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONException;
import org.json.JSONObject;

public class WISView extends WebView {
    /**
     * Set only by InitWIS. It is null until then, including when Init registers the bridges and
     * initialises JSRequest.
     */
    private Context mActivityContext;
    private List<Map<String,Object>> doc_list;
    /**
     * topic_ and subKey_ are taken from the intercepted "wsconnect" URL. They are used by InitDMS,
     * SubscribeTopic and Disconnect.
     */
    private String topic_;
    private String subKey_;
    private String wisId_;
    /**
     * Counts intercepted "wsconnect" navigations. InitDMS reads it before the increment, so only
     * the second and later connections tear down the previous session first.
     */
    private int connCounts = 0;
    /**
     * Both counters start at 1 and are overwritten by onPageChange. NextPage, PrePage and LastPage
     * read them, so they reflect the last page report rather than a live query.
     */
    private int ipage_num = 1;
    private int icur_page = 1;

    /**
     * FontSize_ and Color_ record the last value sent to the page script.
     */
    private int FontSize_;
    private String Color_;
    private int LineWidth_;

    /**
     * These four strings are the only draw types SetDrawType forwards to the page; any other value
     * is ignored.
     */
    public static final String drawType1 = "custom";
    public static final String drawType2 = "rect";
    public static final String drawType3 = "text";
    public static final String drawType4 = "clear";

    //当前打开的文档名称
    private String sPreFileName = "";
    //文档是否已经切换
    private boolean bDocChanged = false;

    //回调
    private WISCallback WisCallback_ = null;

    /**
     * Event codes passed as the first argument of WISCallback.onEventCallback; the second argument
     * is the event's string payload.
     */
    public static final int WIS_INTI_SUCCESS = 2000;
    public static final int WIS_INIT_FAILED = 2001;
    public static final int WIS_UPDATE_USER = 2002;
    public static final int WIS_ON_CONNECT = 2003;
    public static final int WIS_ON_RECONNECT = 2004;
    public static final int WIS_ON_CONNECT_CLOSE = 2005;
    public static final int WIS_ON_DOC_LOAD = 2006;
    public static final int WIS_ON_PAGE_CHANGE = 3007;
    public static final int WIS_ON_PAGE_WARNING = 3008;
    public static final int WIS_ON_GET_DOC_LIST = 3009;
    public static final int WIS_ON_HTTP_RESPONSE_ERROR = 3010;//http请求返回错误


    public WISView(Context context){
        super(context);
    }

    public WISView(Context context,AttributeSet attrs){
        super(context,attrs);
    }

    public WISView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WISView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Marks a document switch only when the name differs from the previous call. For example, "a"
     * then "a" clears the flag, and "a" then "b" sets it. onPageChange reports the flag as
     * "bchanged", and nothing else here resets it.
     */
    public void setCurFileName(String sFileName)
    {
        if (sPreFileName.equals(sFileName) == false) {
            bDocChanged = true;
            sPreFileName = sFileName;
        } else {
            bDocChanged = false;
        }
    }

    //返回文件页数
    public void setPageNum(int ipageNum) {
        // Stores the total page count. NextPage's upper bound and LastPage's target both use it,
        // and onPageChange supplies the value.
        ipage_num = ipageNum;
        try {
            JSONObject pageinfo = new JSONObject();
            pageinfo.put("total",ipage_num);
            pageinfo.put("page",icur_page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("syncPageNum",Integer.toString(ipage_num));
    }

    //返回文件当前页
    public void setCurPage(int iCurPage) {
        // Stores the current page, which is the value the NextPage and PrePage bound checks
        // compare against.
        icur_page = iCurPage;
        try {
            JSONObject pageinfo = new JSONObject();
            pageinfo.put("total",ipage_num);
            pageinfo.put("page",icur_page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("syncCurPage",Integer.toString(icur_page));
    }

    /**
     * Each notify method forwards only when a callback is registered. Events raised before
     * registerCallback, or after it is given null, are dropped.
     */
    public void notify_wisSuccess() {
        if (WisCallback_ != null)
            WisCallback_.onEventCallback(WIS_INTI_SUCCESS, "success");
    }

    public void notify_wisFailure(String reason_class) {
        if (WisCallback_ != null)
            WisCallback_.onEventCallback(WIS_INIT_FAILED,reason_class);
    }

    /**
     * The user count is delivered as a decimal string, e.g. 3 becomes "3".
     */
    public void notify_updateUser(int num) {
        if (WisCallback_ != null)
            WisCallback_.onEventCallback(WIS_UPDATE_USER,Integer.toString(num));
    }

    public void notify_onConnect() {
        if (WisCallback_ != null)
            WisCallback_.onEventCallback(WIS_ON_CONNECT,"onConnect");
    }

    public void notify_onReconnect() {
        if (WisCallback_ != null)
            WisCallback_.onEventCallback(WIS_ON_RECONNECT,"onReconnect");
    }

    public void notity_onConnectClose() {
        if (WisCallback_ != null)
            WisCallback_.onEventCallback(WIS_ON_CONNECT_CLOSE,"onConnectClose");
    }

    public void notify_onDocLoad(String docid) {
        if (WisCallback_ != null) {
            WisCallback_.onEventCallback(WIS_ON_DOC_LOAD,docid);
        }
    }

    /**
     * Receives the page JSON built by onPageChange, which includes the added bnotify and bchanged
     * keys.
     */
    public void notify_DocPageChange(String pageinfo) {
        if (WisCallback_ != null) {
            WisCallback_.onEventCallback(WIS_ON_PAGE_CHANGE,pageinfo);
        }
    }

    /**
     * The payload is a JSON object with "code" set to "next_page" or "pre_page" and a "content"
     * message.
     */
    public void notify_DocPageWarning(String warning_str) {
        if (WisCallback_ != null) {
            WisCallback_.onEventCallback(WIS_ON_PAGE_WARNING,warning_str);
        }
    }

    public void notify_GetDocList(String doclist) {
        if (WisCallback_ != null) {
            WisCallback_.onEventCallback(WIS_ON_GET_DOC_LIST,doclist);
        }
    }

    //http请求返回错误
    public void notify_HttpResponseError(String instr) {
        if (WisCallback_ != null) {
            WisCallback_.onEventCallback(WIS_ON_HTTP_RESPONSE_ERROR, instr);
        }
    }

    /**
     * Replaces any earlier callback; only one listener is held at a time.
     */
    public void registerCallback(WISCallback wisback) {
        WisCallback_ = wisback;
    }

    /**
     * Unsubscribes the main topic and its "__present__" companion, then disconnects. All three
     * calls are asynchronous and their results are only logged. If a call throws MqttException,
     * the steps after it are skipped.
     */
    public void Disconnect() {
        try {
            DMS.unsubscribe(topic_,new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken iMqttToken) {
                    Log.i("unsubscribe","sucess");
                }

                @Override
                public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                    Log.i("unsubscribe","failed");
                }
            });
            DMS.unsubscribe("__present__" + topic_, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken iMqttToken) {
                    Log.i("unsubscribe","sucess");
                }

                @Override
                public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                    Log.i("unsubscribe","failed");
                }
            });

            DMS.disconnect(new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken iMqttToken) {
                    Log.i("Disconnect","success");
                }

                @Override
                public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                    Log.i("Disconnect","failed");
                }
            });
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /**
     * The subKey is passed as both key arguments to DMS.init. The MqttCallback routes connection
     * loss to the page's __onClose and each arriving message, with its topic and payload text, to
     * __onMessageArrived.
     */
    protected void InitDMS() {
        DMS.init(mActivityContext, subKey_, subKey_,new MqttCallback() {
            @Override
            public void connectionLost(Throwable throwable) {
                JSOnClose();
            }

            @Override
            public void messageArrived(String s, MqttMessage mqttMessage) throws Exception {
                JsOnMessage(s,mqttMessage.toString());
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {

            }
        });

        // On a repeat "wsconnect", the previous subscriptions and connection are released before
        // connecting again.
        if (connCounts >= 1) {
            Disconnect();
        }

        try {
            // Connecting is asynchronous. Only on success are the topics subscribed and a fresh
            // session id of "ws2-portable-" plus a random UUID handed to the page.
            DMS.connect(new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken iMqttToken) {
                    Log.i("connect dms success"," ");
                    SubscribeTopic();
                    String session = "ws2-portable-" + UUID.randomUUID();
                    JSConnectSuc(session);
                }

                @Override
                public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                    Log.i("failed",throwable.toString());
                }
            });
            // Runs right after connect is issued, before its outcome is known, on the first
            // connection as well as later ones.
            JSReconnect();
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /**
     * Subscribes three topics derived from topic_. For "room1" these are "room1",
     * "__present__room1" and "room1_C". Each subscription completes asynchronously through its own
     * listener.
     */
    protected void SubscribeTopic() {
        try {
            DMS.subscribe(topic_,new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken iMqttToken) {
                    Log.i("success1","-----");
                }

                @Override
                public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                    Toast.makeText(mActivityContext,"subcribe topic falied",Toast.LENGTH_SHORT);
                }
            });
            DMS.subscribe("__present__"+topic_,new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken iMqttToken) {
                    Log.i("success2","-----");
                }

                @Override
                public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                    Toast.makeText(mActivityContext,"subcribe topic falied",Toast.LENGTH_SHORT);
                }
            });
            DMS.subscribe(topic_+"_C",new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken iMqttToken) {
                    Log.i("success3","-----");
                }

                @Override
                public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                    Toast.makeText(mActivityContext,"subcribe topic falied",Toast.LENGTH_SHORT);
                }
            });
        } catch (MqttException e) {
            e.printStackTrace();
            Toast.makeText(mActivityContext,e.toString(),Toast.LENGTH_SHORT);
        }
    }


    /**
     * The JS bridge objects are registered before the page load starts. Access init is skipped if
     * either appid or secret is the empty string; a null value is not equal to "" and is passed
     * on.
     */
    public void Init(String appid,String secret) {
        InitHttpRequest();
        RegisterJSFunction();
        // Loading is asynchronous; when it finishes, onPageFinished calls JsInitWIS.
        loadUrl("file:///android_asset/index.html");
        if (!"".equals(appid) && !"".equals(secret))
            JSRequest.InitAccess(appid, secret);
    }

    /**
     * Also turns on JavaScript, which the asset page and every javascript: command sent from this
     * class depend on.
     */
    public void InitWIS(Context context,String wisid) {
        mActivityContext = context;
        wisId_ = wisid;
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Remote debugging of WebView contents is enabled only on API 19 and above, and only for
        // builds whose ApplicationInfo carries FLAG_DEBUGGABLE.
        if (Build.VERSION.SDK_INT >= 19) {
            if ((mActivityContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }

        setWebChromeClient(new WebChromeClient() {

        });
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view,String url) {
                // Any URL containing "wsconnect" is consumed here and never loaded. Returning true
                // keeps the page in place while the MQTT connection is set up.
                if (url.contains("wsconnect")) {
                    Log.i("OverrideUrlLoading", url);
                    String[] srclist = url.split("&topic=|&subKey=");
                    topic_ = srclist[1];
                    subKey_ = srclist[2];
                    Log.i("topic_subkey",topic_ + " " + subKey_);
                    // InitDMS runs before the increment, so on the first connection it sees 0 and
                    // skips Disconnect.
                    InitDMS();
                    connCounts++;
                    return true;
                } else {
                    // Returning false lets the WebView load every other URL itself.
                    return false;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Fires on every finished page load, so each reload re-runs window.__Init with the
                // same wis id.
                JsInitWIS();
            }
        });
    }

    protected void InitHttpRequest() {
        JSRequest.Init(mActivityContext,this);
    }


    /**
     * Only forwards to JSRequest. setDocList is the entry that delivers a list to the callback as
     * WIS_ON_GET_DOC_LIST.
     */
    public void requestDocList(int page,int pagesize) {
        JSRequest.do_DocList(page,pagesize);
    }

    public void setDocList(String doclist) {
      notify_GetDocList(doclist);
    }

    /**
     * Goes through JSRequest with the stored wis id, whereas ChoseDoc below sends the document id
     * straight to page script.
     */
    public void chooseDoc(String docid) {
        Log.i("chooseDoc",docid);
        JSRequest.do_ChoseDoc(wisId_,docid);
    }

    //下一页
    public void NextPage() {
        Log.i("NextPage","-----");
        // With total 5 and current 5, 6 > 5 raises the warning. The WIS.NextPage call below is
        // still sent either way.
        if (icur_page + 1 > ipage_num) {
            try {
                JSONObject warning = new JSONObject();
                warning.put("code", "next_page");
                warning.put("content", "已经超出了最后一页!");
                notify_DocPageWarning(warning.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // On API 19 and above the script runs through evaluateJavascript; older versions fall back
        // to loading a javascript: URL. Every page command in this class uses the same split.
        if (Build.VERSION.SDK_INT >= 19) {
            evaluateJavascript("javascript:WIS.NextPage()",null);
        } else {
            loadUrl("javascript:WIS.NextPage()");
        }
    }

    //第一页
    public void FirstPage() {
        Log.i("FirstPage","---------");
        // Builds "(1)", so the script call is WIS.ToPage(1).
        StringBuilder topage = new StringBuilder();
        topage.append("(");
        topage.append(1);
        topage.append(")");
        if (Build.VERSION.SDK_INT >= 19) {
            evaluateJavascript("javascript:WIS.ToPage" + topage,null);
        } else {
            loadUrl("javascript:WIS.ToPage" + topage);
        }
    }

    //最后一页
    public void LastPage() {
        Log.i("LastPage","---------------");
        StringBuilder topage = new StringBuilder();
        topage.append("(");
        // Uses the last reported total; for 12 pages this sends WIS.ToPage(12). Before any
        // onPageChange the value is 1.
        topage.append(ipage_num);
        topage.append(")");
        if (Build.VERSION.SDK_INT >= 19) {
            evaluateJavascript("javascript:WIS.ToPage" + topage,null);
        } else {
            loadUrl("javascript:WIS.ToPage" + topage);
        }
    }

    //上一页
    public void PrePage() {
        Log.i("PrePage","-----");
        // From page 1, 1 - 1 = 0 triggers the warning, and WIS.PrevPage is still sent afterwards.
        if (icur_page - 1 <= 0) {
            try {
                JSONObject waringinfo = new JSONObject();
                waringinfo.put("code","pre_page");
                waringinfo.put("content","已经超出了第一页!");

                notify_DocPageWarning(waringinfo.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (Build.VERSION.SDK_INT >= 19) {
            evaluateJavascript("javascript:WIS.PrevPage()",null);
        } else {
            loadUrl("javascript:WIS.PrevPage()");
        }
    }

    //跳转到指定页
    public void ToPage(int topage) {
        // No range check is made here; the page number is passed through as given.
        Log.i("ToPage",Integer.toString(topage));
        StringBuilder page = new StringBuilder();
        page.append("(");
        page.append(topage);
        page.append(")");
        if (Build.VERSION.SDK_INT >= 19) {
            evaluateJavascript("javascript:WIS.ToPage" + page, null);
        } else {
            loadUrl("javascript:WIS.ToPage" + page);
        }
    }

    public void SetFontSize(int size) {
        Log.i("SetFontSize",Integer.toString(size));
        FontSize_ = size;
        StringBuilder dsize = new StringBuilder();
        dsize.append("(");
        dsize.append(size);
        dsize.append(")");
        if (Build.VERSION.SDK_INT >= 19) {
            evaluateJavascript("javascript:WIS.FontSize" + dsize,null);
        } else {
            loadUrl("javascript:WIS.FontSize" + dsize);
        }
    }

    public void SetColor(String color) {
        Color_ = color;
        StringBuilder dcolor = new StringBuilder();
        dcolor.append("(");
        // JSONObject.quote escapes the colour as a JS string literal, so quotes inside it cannot
        // end the argument.
        dcolor.append(JSONObject.quote(color));
        dcolor.append(")");
        if (Build.VERSION.SDK_INT >= 19) {
            evaluateJavascript("javascript:WIS.Color" + dcolor,null);
        } else {
            loadUrl("javascript:WIS.Color" + dcolor);
        }
    }

    //设置绘制类型
    public void SetDrawType(String type) {
        // The type is wrapped in single quotes without escaping. It only reaches script when it
        // equals one of the four constants.
        StringBuilder draw_type = new StringBuilder();
        draw_type.append("(");
        draw_type.append("'");
        draw_type.append(type);
        draw_type.append("'");
        draw_type.append(")");
        int mType = -1;
        // A switch on a null String throws NullPointerException. Any unlisted type leaves mType at
        // -1, so nothing is sent to the page.
        switch(type){
            case drawType1:
                mType = 0x00;
                break;
            case drawType2:
                mType = 0x01;
                break;
            case drawType3:
                mType = 0X02;
                break;
            case drawType4:
                mType = 0x03;
                break;
        }
        switch(mType){
            case 0x00:
            case 0x01:
            case 0x02:
            case 0X03: {
                if (Build.VERSION.SDK_INT >= 19) {
                    evaluateJavascript("javascript:WIS.SetDrawType" + draw_type, null);
                } else {
                    loadUrl("javascript:WIS.SetDrawType" + draw_type);
                }
                break;
            }
            default:break;
        }
    }

    //设置橡皮擦
    public void setEraser() {
        // Erasing is the "clear" draw type, so this sends WIS.SetDrawType('clear').
        SetDrawType(drawType4);
    }
    //允许绘制
    public void AllowDraw(boolean ballow) {
        if (ballow) {
            Log.i("AllowDraw","true");
        } else {
            Log.i("AllowDraw","false");
        }
        Log.i("ballow","Map");
        StringBuilder allow = new StringBuilder();
        allow.append("(");
        // Appending a boolean writes "true" or "false", giving e.g. WIS.AllowDraw_Portable(true).
        allow.append(ballow);
        allow.append(")");
        if (Build.VERSION.SDK_INT >= 19) {
            evaluateJavascript("javascript:WIS.AllowDraw_Portable" + allow,null);
        } else {
            loadUrl("javascript:WIS.AllowDraw_Portable" + allow);
        }
    }
    //设置绘制宽度
    public void SetLineWidth(int width) {
        StringBuilder linewidth = new StringBuilder();
        linewidth.append("(");
        linewidth.append(width);
        linewidth.append(")");
        if (Build.VERSION.SDK_INT >= 19) {
            evaluateJavascript("javascript:WIS.LineWidth" + linewidth,null);
        } else {
            loadUrl("javascript:WIS.LineWidth" + linewidth);
        }
    }

    //清除
    public void Clear() {
        // Produces WIS.Clear() with no arguments.
        StringBuilder clear = new StringBuilder();
        clear.append("(");
        clear.append(")");
        if (Build.VERSION.SDK_INT >= 19) {
            evaluateJavascript("javascript:WIS.Clear" + clear,null);
        } else {
            loadUrl("javascript:WIS.Clear" + clear);
        }
    }

    //打开一个文档
    public void ChoseDoc(String docid) {
        StringBuilder docID = new StringBuilder();
        docID.append("(");
        // The id is quoted as a JS string literal, e.g. abc becomes "abc".
        docID.append(JSONObject.quote(docid));
        docID.append(")");
        if (Build.VERSION.SDK_INT >= 19) {
            evaluateJavascript("javascript:WIS.ChoseDoc" + docID,null);
        } else {
            loadUrl("javascript:WIS.ChoseDoc" + docID);
        }
    }

    public void UploadDoc(String filepath,String docid) {

    }

    //webView改变大小
    protected void Resize(int width,int height) {
        // For 800 by 600 this sends WIS.Resize(800,600).
        StringBuilder size = new StringBuilder();
        size.append("(");
        size.append(width);
        size.append(",");
        size.append(height);
        size.append(")");
        if (Build.VERSION.SDK_INT >= 19) {
            evaluateJavascript("javascript:WIS.Resize" + size,null);
        } else {
            loadUrl("javascript:WIS.Resize" + size);
        }
    }

    protected void JsInitWIS() {
        Log.i("JsInitWIS",wisId_);
        StringBuilder wisid = new StringBuilder();
        wisid.append("(");
        // The wis id from InitWIS is quoted as a JS string literal and passed to the page's
        // window.__Init.
        wisid.append(JSONObject.quote(wisId_));
        wisid.append(")");
        if (Build.VERSION.SDK_INT >= 19) {
            evaluateJavascript("javascript:window.__Init" + wisid, null);
        } else {
            loadUrl("javascript:window.__Init" + wisid);
        }
    }

    protected void JsOnMessage(String topic,String value) {
        Log.i("JSOnMessage",topic + " " + value);
        StringBuilder msg = new StringBuilder();
        msg.append("(");
        //quoted as JS string literals so message content cannot break out into script
        msg.append(JSONObject.quote(topic));
        msg.append(",");
        msg.append(JSONObject.quote(value));
        msg.append(")");
        if (Build.VERSION.SDK_INT >= 19) {
            evaluateJavascript("javascript:window.__onMessageArrived" + msg,null);
        } else {
            loadUrl("javascript:window.__onMessageArrived" + msg);
        }
    }

    /**
     * Called from the MqttCallback when the broker connection is lost.
     */
    protected void JSOnClose() {
        if (Build.VERSION.SDK_INT >= 19) {
            evaluateJavascript("javascript:window.__onClose();", null);
        } else {
            loadUrl("javascript:window.__onClose();");
        }
    }

    /**
     * The session id is wrapped in single quotes without escaping. The id built in InitDMS holds
     * only letters, digits and hyphens.
     */
    protected void JSConnectSuc(String session) {
        StringBuilder data = new StringBuilder();
        data.append("(");
        data.append("'");
        data.append(session);
        data.append("'");
        data.append(")");
        if (Build.VERSION.SDK_INT >= 19) {
            evaluateJavascript("javasDcript:window.__onConnectSuc" + data, null);
        } else {
            loadUrl("javascript:window.__onConnectSuc" + data);
        }
    }

    /**
     * Signals the page after every InitDMS connect attempt, including the first.
     */
    protected void JSReconnect() {
        if (Build.VERSION.SDK_INT >= 19) {
            evaluateJavascript("javascript:window.__onReconnect();",null);
        } else {
            loadUrl("javascript:window.__onReconnect();");
        }
    }

    /**
     * Registers the bridges under the names Android_API and Android_JSCallBack, which the page
     * script uses. Init calls this before loadUrl, so the names are present on the first page
     * load.
     */
    public void RegisterJSFunction() {
        // Both bridges receive mActivityContext as it is at this moment. Init calls this, so
        // InitWIS must run first for the context to be set.
        addJavascriptInterface(new JSOperation(mActivityContext),"Android_API");
        addJavascriptInterface(new JSCallBack(mActivityContext),"Android_JSCallBack");
    }

    protected void LoadHtmlResource() {

    }

    /**
     * Methods called by page script through Android_API. Each one parses a JSON string and starts
     * the matching JSRequest call, passing the first id argument through unchanged as the last
     * argument. Malformed JSON or a missing key is caught and printed, and no request is sent.
     */
    public class JSOperation {
        Context mContext;
        public JSOperation(Context context) {
            mContext = context;
        }
        @JavascriptInterface
        public void choseDoc(String info) {
            Log.i("choseDoc",info);
            try {
                JSONObject doc = new JSONObject(info);
                // Takes only "docId" from the JSON; the wis id comes from the field set by
                // InitWIS, not from the page.
                JSRequest.do_ChoseDoc(wisId_,doc.getString("docId"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void pageInfo(String id,String info) {
            try {
                JSONObject pagginfo = new JSONObject(info);
                  // "page" must be numeric, or coercible by getInt, otherwise JSONException skips
                  // the request.
                  JSRequest.do_PageInfo(pagginfo.getString("docId"),pagginfo.getInt("page"),pagginfo.getString("wisId"),id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void History(String id,String info) {
            try {
                JSONObject wisinfo = new JSONObject(info);
                JSRequest.do_History(wisinfo.getString("wisId"),id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void DocInfo(String id,String info) {
            try {
                JSONObject docinfo = new JSONObject(info);
                JSRequest.do_DocInfo(docinfo.getString("docId"),id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void WisInfo(String id,String info) {
            try {
                JSONObject wisinfo = new JSONObject(info);
                JSRequest.do_WisInfo(wisinfo.getString("wisId"),id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void SyncDraw(String id,String info) {
            try {
                JSONObject draw = new JSONObject(info);
                // Sends the drawing "content" string as received for the given wis id.
                JSRequest.do_SyncDraw(draw.getString("wisId"),draw.getString("content"),id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void SyncPage(String id,String info) {
            try {
                Log.i("android_SyncPage",info);
                JSONObject draw = new JSONObject(info);
                // Unlike choseDoc, the wis id here comes from the page's JSON rather than from the
                // field.
                JSRequest.do_SyncPage(draw.getString("wisId"),draw.getInt("page"),id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Page events arriving through Android_JSCallBack. Bridge methods run on a WebView background
     * thread, not the UI thread, so WISCallback receives these events on that thread.
     */
    public class JSCallBack {
        Context mContext;
        public JSCallBack(Context context) {
            mContext = context;
        }

        @JavascriptInterface
        public void success() {
            if (WISView.this != null)
                WISView.this.notify_wisSuccess();
        }

        @JavascriptInterface
        public void failure(String error_msg) {
            if (WISView.this != null) {
                Log.i("failure", error_msg);
                WISView.this.notify_wisFailure(error_msg);
            }
        }

        @JavascriptInterface
        public void updateUser(int counts) {
            // The count from the page is logged and then forwarded as a decimal string.
            Log.i("updateUser",Integer.toString(counts));
            if (WISView.this != null)
                WISView.this.notify_updateUser(counts);
        }

        @JavascriptInterface
        public void onConnect() {
            if (WISView.this != null)
                WISView.this.notify_onConnect();
        }

        @JavascriptInterface
        public void onReconnect() {
            if (WISView.this != null)
                WISView.this.notify_onReconnect();
        }

        @JavascriptInterface
        public void onConnectClose() {
            if (WISView.this != null)
                WISView.this.notity_onConnectClose();
        }

        @JavascriptInterface
        public void onDocLoad(String docid) {
            if (WISView.this != null)
                WISView.this.notify_onDocLoad(docid);
        }

        /**
         * Parses {"total":n,"page":m}, stores both counters, and forwards the object with added
         * "bnotify" true and "bchanged" set to the document-switch flag. For example,
         * {"total":10,"page":3} after a file switch is sent on with bchanged true. A missing or
         * non-numeric key is caught, and no event is raised.
         */
        @JavascriptInterface
        public void onPageChange(String pageinfo) {
            if (WISView.this != null) {
                try {
                    JSONObject pageinfo_ = new JSONObject(pageinfo);
                    // The flag is copied before the counters change. Neither setter touches it, so
                    // it holds the value last set by setCurFileName.
                    boolean bchanged = bDocChanged;
                    setPageNum(pageinfo_.getInt("total"));
                    setCurPage(pageinfo_.getInt("page"));
                    pageinfo_.put("bnotify",true);
                    pageinfo_.put("bchanged",bchanged);

                    WISView.this.notify_DocPageChange(pageinfo_.toString());
                    Log.i("onPageChange",pageinfo_.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @JavascriptInterface
        public void onCustomMessage(String message) {
        }
    }

}
