/*
 * View contract that takes its presenter, typed as T, through setPresenter.
 */
package com.welnoto.ischool.mvp.base;

/**
 * 持有 presenter
 */
public interface NewBaseView<T extends BasePresenter> extends BaseView{

    void setPresenter(T presenter);
}
