package com.welnoto.ischool.mvp.module.discover;

import com.welnoto.ischool.model.DiscoverServiceNew;
import com.welnoto.ischool.mvp.base.BasePresenter;
import com.welnoto.ischool.mvp.base.BaseView;

import java.util.List;

/**
 * Contract between the discover screen and its presenter.
 */
public interface DiscoverContract {

    interface DiscoverView extends BaseView{
        void showSwipeLoading();
        void getDataFailed(String message);
        void hideSwipeLoading();
        void setDiscoverData(List<DiscoverServiceNew> model);
        /**
         * Receives the image of the first banner ad and the link that a tap on it opens.
         */
        void setBanner( String url, String uri);
    }

    interface DiscoverPresenter extends BasePresenter{
        void loadDiscoverData();
    }

}
