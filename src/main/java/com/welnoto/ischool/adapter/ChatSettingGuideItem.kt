package com.welnoto.ischool.adapter

/**
 * 聊天设置代办的条目
 * @param imgResId 条目的图片资源id
 * @param title 条目的描述
 */
data class ChatSettingGuideItem(val imgResId: Int, val title: String);
