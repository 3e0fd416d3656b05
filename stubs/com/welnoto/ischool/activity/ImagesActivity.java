// LOCAL SCAFFOLD - do not commit
package com.welnoto.ischool.activity;
public class ImagesActivity extends android.app.Activity {}
