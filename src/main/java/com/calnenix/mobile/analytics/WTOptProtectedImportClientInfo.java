/*
 * Extends the core client info by keeping the application context in a static field, so
 * getDeviceInfo can build a client info map for the device without a Context argument.
 */
package com.calnenix.mobile.analytics;

import android.content.Context;

import java.util.Map;

/**
 * Handles the information of the client.
 *
 */
class WTOptProtectedImportClientInfo extends WTCoreClientInfo {

  /**
   * Shared by all instances and set only by the constructor.
   */
  private static Context context;

  protected WTOptProtectedImportClientInfo(Context ctx) {
    // Store the application context
    context = ctx.getApplicationContext();
    initialize(ctx);
  }

  protected static synchronized void initialize(Context context) {
    WTCoreClientInfo.initialize(context.getApplicationContext());
  }

  protected static synchronized Map<String, String> getDeviceInfo() {
    return getClientInfo(context);
  }
}
