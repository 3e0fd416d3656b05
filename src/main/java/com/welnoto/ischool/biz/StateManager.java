/*
 * Holds two process-wide flags, whether the login view is shown and whether the app is in the
 * background, in volatile statics so a write on one thread is seen by reads on others.
 */
package com.welnoto.ischool.biz;

public class StateManager {

  private static volatile boolean mLoginViewVisibled;
  private static volatile boolean mIsBackground; //是否退出后台

  public static boolean isLoginViewVisibled() {
    return mLoginViewVisibled;
  }

  public static void setLoginViewVisibled(boolean loginViewVisibled) {
    StateManager.mLoginViewVisibled = loginViewVisibled;
  }

  public static void setBackground(boolean isBackground) {
    mIsBackground = isBackground;
  }

  public static boolean isBackground() {
    return mIsBackground;
  }
}
