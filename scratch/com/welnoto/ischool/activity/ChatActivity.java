package com.welnoto.ischool.activity;
public class ChatActivity extends android.app.Activity {}
