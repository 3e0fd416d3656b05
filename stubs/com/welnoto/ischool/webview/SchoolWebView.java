// LOCAL SCAFFOLD - do not commit
package com.welnoto.ischool.webview;
public class SchoolWebView { public SchoolWebView(android.content.Context c) {} }
