package com.tencent.smtt.export.external.interfaces;
public interface IX5WebChromeClient { interface CustomViewCallback { void onCustomViewHidden(); } }
