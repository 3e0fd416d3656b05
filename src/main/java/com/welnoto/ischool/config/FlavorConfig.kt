/*
 * Picks the home screen class by project version: AndEduHomeActivity when
 * ProjectVersion.isCMHSCHOOL() is true, HomeActivity otherwise, while isHomePage accepts either
 * class whatever the version.
 */
package com.welnoto.ischool.config

import android.app.Activity
import com.welnoto.ischool.common.ProjectVersion
import com.welnoto.ischool.mvp.module.andedu_home.AndEduHomeActivity
import com.welnoto.ischool.mvp.module.home.HomeActivity

fun getHomeClass(): Class<out Any> {
    return if (ProjectVersion.isCMHSCHOOL())
        AndEduHomeActivity::class.java
    else
        HomeActivity::class.java
}

fun isHomePage(activity: Activity): Boolean{
    return activity is AndEduHomeActivity || activity is HomeActivity
}
