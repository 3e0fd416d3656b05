/*
 * Declares the two sides of the Mine screen's MVP contract. The presenter fetches groups, child
 * info and menu items asynchronously and stores or applies a chosen group. It reports results back
 * through the view's setters, the failure callback and the loading-hide callback.
 */
package com.welnoto.ischool.mvp.module.mine;

import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.model.MeMenuGroup;
import com.welnoto.ischool.model.NewChildInfo;
import com.welnoto.ischool.mvp.base.BasePresenter;
import com.welnoto.ischool.mvp.base.BaseView;

import java.util.List;

interface MineContract {
    interface MineView extends BaseView {

        /**
         * 失败，将错误信息返回
         *
         * @param errorMsg
         */
        void getDataFailed(String errorMsg);

        /**
         * 隐藏加载动画
         */
        void hideSwipeLoading();

        /**
         * 更新数据到UI上
         *
         * @param menuItems
         */
        void setMenuData(List<MeMenuGroup.MenuItem> menuItems);

        /**
         * 更新孩子信息
         *
         * @param childInfoList
         */
        void setChildInfoList(List<NewChildInfo> childInfoList);

        /**
         * 没有菜单数据时隐藏菜单
         */
        void setNoMenuData();

        /**
         * Receives the full group list; the fragment copies it into the list that its class-switch
         * dialog shows.
         */
        void setGroupList(List<Group> groups);

        /**
         * Shows the given group's nickname and school in the class header.
         */
        void updateClassUI(Group group);
    }

    interface MinePresenter extends BasePresenter {
        /**
         * 通过接口 获取数据
         *
         * @param isSetLastGroup
         */
        void getGroupsList(boolean isSetLastGroup);

        /**
         * page is a page number; the fragment asks for page 1, both on init and on each refresh.
         */
        void getChildInfoListAsync(int page);

        void getMenuListAsync();

        void getGroupListAsync();

        void saveGroup(Group group);

        void setGroup(List<Group> groups);
    }
}
