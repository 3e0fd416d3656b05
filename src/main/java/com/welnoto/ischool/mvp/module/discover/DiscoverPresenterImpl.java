/*
 * Loads the discover page asynchronously and pushes the outcome to the view: the first banner ad
 * and the service groups, or an error message, and then ends loading in every case. subscribe
 * starts the first load, and unSubscribe cancels the request held in mIAsyncResult.
 */
package com.welnoto.ischool.mvp.module.discover;

import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.IAsyncResult;
import com.welnoto.ischool.model.DiscoverInfoNew;

public class DiscoverPresenterImpl implements DiscoverContract.DiscoverPresenter {

    private DiscoverContract.DiscoverView mView;
    /**
     * Only the latest request is kept, because each refresh overwrites it, so unSubscribe cancels
     * just that one.
     */
    private IAsyncResult mIAsyncResult;

    public DiscoverPresenterImpl(DiscoverContract.DiscoverView view){
        mView = view;
    }


    @Override
    public void subscribe() {
        loadDiscoverData();
    }

    @Override
    public void unSubscribe() {
        if(mIAsyncResult != null){
            mIAsyncResult.cancel();
        }
    }

    @Override
    public void loadDiscoverData() {
        mView.showSwipeLoading();
        mIAsyncResult = AppService.getInstance().getDiscoverInfoV2NewAsync(
                new IAsyncCallback<ApiDataResult<DiscoverInfoNew>>() {
                    @Override
                    public void onError(ErrorInfo info) {
                        mView.getDataFailed(info.error.getMessage());
                        mView.hideSwipeLoading();
                    }

                    @Override
                    public void onComplete(ApiDataResult<DiscoverInfoNew> result) {
                        // A nonzero resultCode or missing data is reported with the server's
                        // message, and the list is left unchanged.
                        if (result.resultCode == 0 && result.data != null) {
                            // Only the first banner is used; with an empty list the banner already
                            // shown stays in place.
                            if(result.data.bannerAds.size() != 0){
                                mView.setBanner(result.data.bannerAds.get(0).image, result.data.bannerAds.get(0).uri);
                            }
                            mView.setDiscoverData(result.data.serviceGroups);
                        } else {
                            mView.getDataFailed(result.resultMsg);
                        }
                        // Sits after both branches, so the refresh finishes even when the result
                        // is rejected.
                        mView.hideSwipeLoading();
                    }
                });
    }
}
