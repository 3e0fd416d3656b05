package com.welnoto.ischool.mvp.base;

/**
 * APP base presenter
 */

public interface BasePresenter {

    /**
     * Paired with unSubscribe; what each does is left to the implementing presenter.
     */
    void subscribe();

    void unSubscribe();
}
