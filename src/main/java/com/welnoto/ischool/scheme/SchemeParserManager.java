package com.welnoto.ischool.scheme;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.welnoto.ischool.App;
import com.welnoto.ischool.activity.WebViewActivity;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.webview.SchoolWebView;

import java.util.HashMap;
import java.util.Map;

public class SchemeParserManager {
    
    public static void showScheme(Context context, String scheme) {
        showScheme(context, scheme, null);
    }
    
    /**
     * show a scheme UI page
     * <p>
     * configures the parameters <code>params</code> of how to show the UI
     * </p>
     * @param schemeStr the scheme to show; may be null
     * @param params the parameters of how to show the UI({@link IntentUtil}); optional, can be null
     */
    public static void showScheme(Context context, String schemeStr, Map<String, Object> params) {
        
        String schemeLowerCase = "";
        if (schemeStr != null) {
            schemeLowerCase = schemeStr.toLowerCase();
        }
        
        // The null context check applies only to http; an https URL is opened even with a null
        // context.
        if ((context != null && schemeLowerCase.startsWith("http://"))
                || schemeLowerCase.startsWith("https://")) {
            Map<String, Object> param = new HashMap<String, Object>();
            param.put("url", schemeStr);
            if (params != null) {
                // Caller parameters are merged after "url" is set, so a "url" entry in params
                // replaces the scheme string.
                param.putAll(params); // Merge the parameters
            }
            IntentUtil.newIntent(context, WebViewActivity.class, param);
        }
        else if (ISchoolUtil.isSchoolPage(schemeStr)) {
            ISchoolParser parser = ISchoolParser.Factory.newInstance();
            // Page URLs run on the calling thread, which must be able to show a toast when the
            // page is unknown.
            parser.execute(schemeStr);
        } else if (ISchoolUtil.isSchoolFunction(schemeStr)) {
            // Function URLs are always run on the main thread because they build a web view.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ISchoolParser parser = ISchoolParser.Factory.newInstance();
                    // Each function call gets a new web view built on the given context, so that
                    // context must not be null.
                    parser.setFunctionImpl(new SchoolWebView(context));
                    parser.execute(schemeStr);
                }
            });
        } else {
            Toast.makeText(App.getAppContext(), "抱歉，不支持的地址：" + schemeStr, Toast.LENGTH_SHORT)
                    .show();
        }
    }
    
    /**
     * check the scheme is webUrl or not
     * @param scheme - the scheme to check; null is treated as empty
     * @return true the scheme is a web url; false the scheme is not a web url 
     */
    public static boolean isWebUrl(String scheme) {
        String schemeLowerCase = "";
        if (scheme != null) {
            schemeLowerCase = scheme.toLowerCase();
        }
        
        return schemeLowerCase.startsWith("http://")
                || schemeLowerCase.startsWith("https://");
    }
}
