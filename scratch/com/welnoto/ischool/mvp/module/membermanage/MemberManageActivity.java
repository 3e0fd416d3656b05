package com.welnoto.ischool.mvp.module.membermanage;
public class MemberManageActivity extends android.app.Activity {}
