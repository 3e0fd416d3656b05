package com.welnoto.ischool.mvp.module.andedu_home

/**
 * Lets child screens return to home and read the selected group.
 */
interface HostController{
    /**
     * 回到主界面
     */
    fun backHome()

    /**
     * 获取当前组id
     *
     * @return Long
     */
    fun getCurrentGroupId(): Long
}
