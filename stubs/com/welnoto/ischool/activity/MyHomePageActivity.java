// LOCAL SCAFFOLD - do not commit
package com.welnoto.ischool.activity;
public class MyHomePageActivity extends android.app.Activity {}
