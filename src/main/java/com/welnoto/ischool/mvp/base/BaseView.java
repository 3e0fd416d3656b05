package com.welnoto.ischool.mvp.base;

/**
 * activity 宿主, 必须实现该接口
 */
public interface BaseView {
}
