/*
 * Declares the contract between the learn-bag list screen and its presenter. The presenter loads
 * pages of items for a child uid, either refreshing or appending, and looks up which child to use.
 * The view answers with calls that replace or append rows, stop the refresh and load-more
 * animations, or show an empty or error state. Further calls set the child, ask for one to be
 * picked, or report that there is none.
 */
package com.welnoto.ischool.mvp.module.learn_bag.home;

import com.welnoto.ischool.model.LearnBagModel;
import com.welnoto.ischool.mvp.base.BasePresenter;
import com.welnoto.ischool.mvp.base.NewBaseView;

import java.util.List;

public interface LearnBagHomeContract {

    interface View extends NewBaseView<Presenter> {
        /**
         * 加载数据错误
         */
        void getDataError();

        /**
         * 关闭下拉刷新加载动画
         */
        void hideSwipeLoading();

        /**
         * 显示错误信息（吐司）
         *
         * @param msg 错误信息
         */
        void showError(String msg);

        /**
         * 底部显示没有更多加载
         */
        void setNoMoreData();

        /**
         * 追加分类列表数据
         *
         * @param beanList
         */
        void addLearnBagData(List<LearnBagModel.LearnBagItem> beanList);

        /**
         * 设置分类列表数据
         *
         * @param beanList
         */
        void setLearnBagData(List<LearnBagModel.LearnBagItem> beanList);


        /**
         * 设置已加载全部数据，无数据的空界面
         */
        void setNoData();

        /**
         * 加载更多效果停止
         */
        void stopLoadMore();

        /**
         * 设置当前于界面当前孩子的uid
         *
         * @param uid
         */
        void setChildID(long uid);

        /**
         * Asks the user to pick a child. In the fragment this opens the child list for a result,
         * and the chosen uid returns through setChildID.
         */
        void chooseChild();

        /**
         * 该用户没有孩子
         */
        void noChild();


    }

    interface Presenter extends BasePresenter {

        /**
         * 加载数据
         *
         * @param isRefresh 是否是刷新
         * @param uid
         */
        void loadLearnBagData(boolean isRefresh, long uid);

        /**
         * 获取孩子的id
         */
        void getChildInfo();
    }

}
