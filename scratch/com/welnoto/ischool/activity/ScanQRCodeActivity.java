package com.welnoto.ischool.activity;
public class ScanQRCodeActivity extends android.app.Activity {}
