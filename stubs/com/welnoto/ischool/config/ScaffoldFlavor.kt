// LOCAL SCAFFOLD - do not commit
@file:JvmName("FlavorConfigKt")
package com.welnoto.ischool.config
fun getHomeClass(): Class<out Any> = com.welnoto.ischool.activity.RecentMessageActivity::class.java
