/*
 * Refreshes the current user's contacts. It fetches the contact version, then the contact list,
 * and replaces the User table with that list plus a copy of the current user. It saves the version
 * only after that write finishes. A second request for service accounts starts at once, without
 * waiting, and writes its results on its own. The two responses may arrive in either order.
 */
package com.welnoto.ischool.util;

import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.ObjectExtensions;
import com.welnoto.ischool.config.UserConfig;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.im.model.PublishAccount;
import com.welnoto.ischool.model.User;

import java.util.List;

public class ContactsHelper {

    /**
     * On the contacts chain, wrapper (may be null) gets onComplete(null) exactly once, whether the
     * version is missing, the list request fails or the write succeeds. The service-account path
     * never calls it.
     */
    public static void syncContacts(final IAsyncCallback<Void> wrapper) {
        final AppService appSev = AppService.getInstance();
        final UserConfig userCfg = UserConfig.getCurrentUserInstance();
        final UserDbService udb = UserDbService.getCurrentUserInstance();

        appSev.getContactsVersionAsync(new AsyncCallbackWrapper<ApiDataResult<Long>>() {
            @Override
            public void onComplete(ApiDataResult<Long> data) {
                // With no version, the sync stops before touching the table or the stored version.
                if (data == null || data.data == null) {
                    if (wrapper != null) {
                        wrapper.onComplete(null);
                    }
                    return;
                }
                // Captured as a final local so the nested callbacks can save it later.
                final long newContactVer = data.data;

                appSev.getContactV2ListAsync(new AsyncCallbackWrapper<ApiDataResult<List<User>>>() {
                    @Override
                    public void onComplete(ApiDataResult<List<User>> res) {
                        if (res.resultCode == 0) {
                            //保存到数据表
                            udb.truncateTable("User");
                            User user = new User();
                            // The current user is appended after the loop below, so only server
                            // contacts get userOrigin 0 and the copy keeps its own value.
                            ObjectExtensions.copyTo(appSev.getCurrentUser(), user);
                            List<User> items = res.data;
                            for (User item : items) {
                                item.userOrigin = 0;
                            }
                            items.add(user);

                            udb.replaceModelAsync(new AsyncCallbackWrapper<Void>() {
                                @Override
                                public void onComplete(Void data) {
                                    if (wrapper != null) {
                                        wrapper.onComplete(null);
                                    }
                                    // The version is stored only after the write, so an earlier
                                    // failure leaves the previous version in UserConfig. Callers
                                    // are notified before this save runs.
                                    userCfg.setContactVersion(newContactVer);
                                    userCfg.save();
                                }
                            }, items.toArray(new User[items.size()]));
                        } else {
                            if (wrapper != null) {
                                wrapper.onComplete(null);
                            }
                        }
                    }
                });
            }
        });
        // Not chained to the version request, so it runs even when the contacts sync stops early.
        appSev.getServiceUserListAsync(new AsyncCallbackWrapper<ApiDataResult<List<PublishAccount>>>() {
            @Override
            public void onComplete(ApiDataResult<List<PublishAccount>> result) {
                if (result.resultCode == 0) {
                    // No callback and no truncation here: rows are replaced by model, and failures
                    // go unreported.
                    udb.replaceModelAsync(null, result.data.toArray(new PublishAccount[result.data.size()]));
                }
            }
        });
    }

}
