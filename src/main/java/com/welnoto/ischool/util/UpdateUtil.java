/*
 * Checks the server for an app upgrade and decides whether to show the update dialog. update calls
 * AppService asynchronously and passes any upgrade it finds to showUpDateDialog. If there is none,
 * it shows a toast unless the activity is the home page. showUpDateDialog replaces the shared
 * static updateDialog, which dismissUpDateDialog later closes. Levels 1 and 2 are shown whenever
 * the activity is not finishing. Other levels use the version stored in AppConfig so that an
 * automatic check offers each latest version only once.
 */
package com.welnoto.ischool.util;

import android.app.Activity;
import android.widget.Toast;

import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.Toasty;
import com.welnoto.ischool.config.AppConfig;
import com.welnoto.ischool.config.FlavorConfigKt;
import com.welnoto.ischool.model.UpgradeInfo;
import com.welnoto.ischool.view.UpdateDialog;

/**
 * 检查更新工具
 */
public class UpdateUtil {

	/**
	 * Holds the most recently created dialog; each showUpDateDialog call overwrites it, so
	 * dismissUpDateDialog can only close the last one.
	 */
	static UpdateDialog updateDialog;

	public static void update(final Activity activity,final boolean isClick) {

		AppService.getInstance().checkUpgradeAsync(new IAsyncCallback<ApiDataResult<UpgradeInfo>>() {

			@Override
			public void onComplete(ApiDataResult<UpgradeInfo> t) {
				// A null result or missing data does nothing, and onError is empty too, so failed
				// checks are silent.
				if (t != null && t.data != null) {
					if (t.data.hasUpgrade()) {
						 showUpDateDialog(t.data,activity,isClick,null);
					} else {
						if(!FlavorConfigKt.isHomePage(activity)){
							Toasty.info(activity, ResourceHelper.getString(R.string.update_toast), Toast.LENGTH_SHORT, true).show();
						}
					}
				}
			}

			@Override
			public void onError(ErrorInfo info) {

			}

		});
	}

	public static void dismissUpDateDialog(){
		if (updateDialog != null && updateDialog.isShowing()){
			updateDialog.dismiss();
		}
	}
	
	public static void showUpDateDialog(final UpgradeInfo upgradeInfo,Activity activity, boolean isClick, DownloadFile.CancelListenter cancelListener) {
			// A dialog is built on every call even when the branches below end up not showing it.
			updateDialog = new UpdateDialog(activity, upgradeInfo);
			updateDialog.setmCancelListenter(cancelListener);
			//强制更新或建议更新
			if (upgradeInfo.upgradeLevel == 1
					|| upgradeInfo.upgradeLevel == 2) {
				// Skipping show while the activity is finishing keeps the dialog from being
				// attached to a window that is going away.
				if(!activity.isFinishing()) updateDialog.show();

			} else {
				//普通更新
				String ignoreUpdataVer = AppConfig.getInstance().getUpdateVersion();

				//如果是用户强制检查
				if(isClick&&upgradeInfo.isLastVer){
					// Storing the offered version here makes a later automatic check take the else
					// path for the same version.
					AppConfig.getInstance().setUpdateVersion(upgradeInfo.version);
					AppConfig.getInstance().save();
					if(!activity.isFinishing()) updateDialog.show();
				}else if(((!ignoreUpdataVer.equals(upgradeInfo.version))&&upgradeInfo.isLastVer)){
					AppConfig.getInstance().setUpdateVersion(upgradeInfo.version);
					AppConfig.getInstance().save();
					if(!activity.isFinishing()) updateDialog.show();
				}else{
					//如果是手动检查
					if(isClick){
						// The cancel listener still fires when no dialog appears, so the caller
						// can carry on; only manual checks add the toast.
						if(cancelListener!=null){
							cancelListener.cancel();
						}
						ToastyUtil.showInfo(ResourceHelper.getString(R.string.update_toast));
					}else{
						if(cancelListener!=null){
							cancelListener.cancel();
						}
					}
				}
			}
	}

	/**
	 * Levels 0, 1 and 2 pick a formatted string with the version inserted; any other level returns
	 * the passed title unchanged, and t.data must be non-null.
	 */
	private static String selectTitle(ApiDataResult<UpgradeInfo> t,String title) {
		switch (t.data.upgradeLevel) {
		case 0:

			title = String.format(ResourceHelper.getString(R.string.update_level_normal), t.data.version);
			break;
		case 1:

			title = String.format(ResourceHelper.getString(R.string.update_level_recommend),
					t.data.version);
			break;
		case 2:

			title = String.format(ResourceHelper.getString(R.string.update_level_force), t.data.version);
			break;
		}
		return title;
	}

}
