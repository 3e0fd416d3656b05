package com.welnoto.ischool

import com.welnoto.ischool.api.ApiDataResult
import com.welnoto.ischool.api.AppService
import com.welnoto.ischool.common.AsyncCallbackWrapper
import com.welnoto.ischool.model.CMAnalyticsConfig

/*
 * The app's side of mobile analytics, called at login. The analytics SDK (com/calnenix) is not
 * part of the app, so nothing is collected or sent to analytics servers: these keep, for this
 * process, the configuration the app's backend gives and the user it applies to.
 */

private var analyticsConfig: CMAnalyticsConfig? = null
/**
 * Both values live only in memory, so a new process starts with neither until updateConfig and
 * login run.
 */
private var analyticsUserId: String? = null

/**
 * Asks the app's backend (at the deploy address just set) for the analytics configuration and
 * keeps it; a failed request keeps the previous one.
 */
fun updateConfig() {
    AppService.getInstance().getCMAnalyticsConfig(object : AsyncCallbackWrapper<ApiDataResult<CMAnalyticsConfig>>() {
        override fun onComplete(result: ApiDataResult<CMAnalyticsConfig>?) {
            // A null result, a nonzero code or missing data leaves the old value. Of two calls,
            // the answer that arrives last wins.
            if (result != null && result.resultCode == 0 && result.data != null) {
                analyticsConfig = result.data
            }
        }
    })
}

/**
 * The user analytics now apply to (mobile number, or last login name).
 */
fun login(userId: String?) {
    // null clears the user.
    analyticsUserId = userId
}
