// LOCAL SCAFFOLD - do not commit
package com.welnoto.ischool.activity;
public class ServiceListActivity extends android.app.Activity {}
