/*
 * Keeps user records available locally. It looks users up in the per-user database, fetches
 * missing ones from the remote app service by comma-joined uid lists, writes them back, and
 * reports results through callbacks. A lazily loaded in-memory set of known uids, guarded by
 * mUsersIdLock, lets checkUserInLocalAsync answer presence without reading user rows, and each
 * store of fetched users adds their uids to it through updateUserIdsAsync after the write
 * succeeds. The safeGet variants return arrays aligned with the requested uids.
 * updateUsersByUidsAsync refreshes users from the service while keeping locally held mobile
 * numbers and group identities.
 */
package com.welnoto.ischool.biz;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import androidx.collection.LongSparseArray;

import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.model.User;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class UserManager {
    /**
     * Used as a set of uids known to be stored: values are always null and only keys matter. It is
     * null until the first load finishes, and only positive uids are ever put.
     */
    private static LongSparseArray<Object> mUsersId;

    /**
     * Guards every read, creation and update of mUsersId. Listeners below are called while it is
     * held; Java monitors are reentrant, so a nested synchronized block on it from the same thread
     * does not block.
     */
    private static Object mUsersIdLock = new Object();

    /**
     * Answers with one Boolean per entry of userIds, in the same order. A uid is true only when it
     * is positive and in the cached set. Example: ids {7, 0, 9} with only 7 cached give [true,
     * false, false].
     */
    public static void checkUserInLocalAsync(final Long[] userIds, final IAsyncCallback<List<Boolean>> listener) {
        checkAndInitUserIds(new AsyncCallbackWrapper<Void>(listener) {
            @Override
            public void onComplete(Void result) {
                // The list is built and the listener called under the lock, so the set cannot
                // change midway.
                synchronized (mUsersIdLock) {
                    List<Boolean> list = new LinkedList<>();
                    for (Long uid : userIds) {
                        list.add(uid > 0 && mUsersId.indexOfKey(uid) >= 0);
                    }
                    if (listener != null) {
                        listener.onComplete(list);
                    }
                }
            }
        });
    }

    /**
     * Ensures mUsersId is loaded, then calls listener.onComplete(null). The first call loads every
     * uid from the database asynchronously, and later calls complete at once. Without a database
     * it reports through onError and the set stays null.
     */
    private static void checkAndInitUserIds(final IAsyncCallback<Void> listener) {
        synchronized(mUsersIdLock) {
            if (mUsersId == null) {
                final UserDbService udb = UserDbService.getCurrentUserInstance();
                if (udb != null) {
                    udb.getAllUserIdsAsync(new AsyncCallbackWrapper<List<Long>>(listener) {
                        @Override
                        public void onComplete(List<Long> list) {
                            synchronized(mUsersIdLock) {
                                // Created only here, once the database answers; until then
                                // mUsersId stays null.
                                mUsersId = new LongSparseArray<>(list.size());
                                for (int i = 0; i < list.size(); i++) {
                                    Long uid = list.get(i);
                                    if (uid > 0) {
                                        mUsersId.put(uid, null);
                                    }
                                }
                                if (listener != null) {
                                    listener.onComplete(null);
                                }
                            }
                        }
                    });
                } else {
                    if (listener != null) {
                        listener.onError(new IAsyncCallback.ErrorInfo(new RuntimeException("UserDbService.getCurrentUserInstance() is null")));
                    }
                }
            } else {
                if (listener != null) {
                    listener.onComplete(null);
                }
            }
        }
    }

    /**
     * Adds positive uids to the cached set, loading the set first if needed. Callers do not wait
     * for it, and no result is reported.
     */
    private static void updateUserIdsAsync(final Long[] userIds) {
        checkAndInitUserIds(new AsyncCallbackWrapper<Void>() {
            @Override
            public void onComplete(Void result) {
                synchronized(mUsersIdLock) {
                    for (int i = 0; i < userIds.length; i++) {
                        if (userIds[i] > 0) {
                            mUsersId.put(userIds[i], null);
                        }
                    }
                }
            }
        });
    }

    /**
     * Fetches from the service those uids in usersId that are positive and not yet in the cached
     * set, stores them, adds them to the set, then completes with null. When nothing is missing,
     * or no database or service instance exists, it completes with null straight away.
     */
    public static void checkAndPullUsersAsync(final Long[] usersId, final IAsyncCallback<Void> callback) {
        checkUserInLocalAsync(usersId, new AsyncCallbackWrapper<List<Boolean>>(callback) {
            @Override
            public void onComplete(List<Boolean> list) {
                List<Long> list1 = new LinkedList<>();
                // list is aligned with usersId, so index i refers to the same uid in both. For {7,
                // 0, 9} with 7 cached, only 9 is fetched and 0 is skipped.
                for (int i = 0; i < list.size(); i++) {
                    if (usersId[i] > 0 && !list.get(i)) {
                        list1.add(usersId[i]);
                    }
                }
                final UserDbService udb = UserDbService.getCurrentUserInstance();
                if (list1.size() > 0 && udb != null) {
                    final AppService service = AppService.getInstance();
                    if (service != null) {
                        service.getUsersInfoAsync(TextUtils.join(",", list1),
                                new AsyncCallbackWrapper<ApiDataResult<List<User>>>(callback) {
                            @Override
                            public void onComplete(final ApiDataResult<List<User>> newUsersRs) {
                                // A non-zero result code is reported through onError. The callback
                                // completes once the fetched users have been stored.
                                if (newUsersRs.resultCode == 0) {
                                    udb.replaceModelAsync(new AsyncCallbackWrapper<Void>(callback) {
                                        @Override
                                        public void onComplete(Void result) {
                                            // Runs after the write completes: it collects the
                                            // stored uids for the cached set and blanks
                                            // groupsIdentity on the fetched objects.
                                            Long[] ls = new Long[newUsersRs.data.size()];
                                            for (int i = 0; i < newUsersRs.data.size(); i++) {
                                                ls[i] = newUsersRs.data.get(i).uid;
                                                newUsersRs.data.get(i).groupsIdentity = "";
                                            }
                                            updateUserIdsAsync(ls);
                                            if (callback != null) {
                                                callback.onComplete(null);
                                            }
                                        }
                                    }, newUsersRs.data.toArray(new User[newUsersRs.data.size()]));
                                } else if (callback != null) {
                                    callback.onError(new IAsyncCallback.ErrorInfo(new RuntimeException("getUsersInfoAsync failed")));
                                }
                            }
                        });
                        // Return so the callback is completed only from the service path, not also
                        // by the fallthrough below.
                        return;
                    }
                }
                if (callback != null) {
                    callback.onComplete(null);
                }
            }
        });
    }

    /**
     * Unlike the publish-account lookup, the result array is aligned with usersId: slot i holds
     * the user for usersId[i] or null, and duplicates are repeated. Example: {4, 4, 8} with no
     * user 8 anywhere gives [user 4, user 4, null]. Empty input, no database, or a failed local
     * query answer with the all-null array.
     */
    public static void safeGetUsersByUidsAsync(final IAsyncCallback<User[]> complete,
                                               final Long... usersId) {
        // Filled in place by rOnComplete, and sent unfilled on the fallback paths.
        final User[] lstRetn = new User[usersId.length];
        // Used as a set to deduplicate uids before the database query.
        Map<Long, String> map = new HashMap<>();
        for (int i = 0; i < usersId.length; i++) {
            if (!map.containsKey(usersId[i])) {
                map.put(usersId[i], "");
            }
        }
        final List<Long> lstTmpUids = new ArrayList<>(map.keySet());
        final UserDbService udb = UserDbService.getCurrentUserInstance();
        if (lstTmpUids.size() > 0 && udb != null) {
            udb.getUsersByUidsAsync(new IAsyncCallback<List<User>>() {
                @SuppressLint("UseSparseArrays")
                @Override
                public void onComplete(final List<User> us) {
                    // Local rows go in first, then remote rows overwrite by uid; rOnComplete reads
                    // the result.
                    final Map<Long, User> dictUsers = new HashMap<>(usersId.length);
                    final Runnable rOnComplete = new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < usersId.length; i++) {
                                User u = dictUsers.get(usersId[i]);
                                lstRetn[i] = u;
                            }
                            complete.onComplete(lstRetn);
                        }
                    };
                    for (User u : us) { // 本地已有的
                        dictUsers.put(u.uid, u);
                        for (int i = 0; i < lstTmpUids.size(); i++) {
                            if (lstTmpUids.get(i) == u.uid) {
                                lstTmpUids.remove(i); // 不再拉取，跳出这次循环继续外层循环
                                break;
                            }
                        }
                    }
                    //本地没有的从远程拉取
                    if (lstTmpUids.size() > 0) {
                        final AppService service = AppService.getInstance();
                        if (service != null) {
                            // One remote call covers all uids missing locally, joined with commas,
                            // so [12, 15] becomes "12,15".
                            service.getUsersInfoAsync(TextUtils.join(",", lstTmpUids),
                                    new IAsyncCallback<ApiDataResult<List<User>>>() {
                                        @Override
                                        public void onComplete(final ApiDataResult<List<User>> newUsersRs) {
                                            // Only result code 0 merges remote users. Otherwise,
                                            // or on error, the answer has nulls for the missing
                                            // uids.
                                            if (newUsersRs.resultCode == 0) {
                                                for (User u : newUsersRs.data) {
                                                    // groupsIdentity is blanked before the users are
                                                    // stored and returned.
                                                    u.groupsIdentity = "";
                                                    dictUsers.put(u.uid, u);
                                                }
                                                // The write is not waited for, because rOnComplete
                                                // runs right after it starts. The uids join the
                                                // cached set only from the write's onComplete.
                                                udb.replaceModelAsync(new AsyncCallbackWrapper<Void>() {
                                                    @Override
                                                    public void onComplete(Void result) {
                                                        Long[] ls = new Long[newUsersRs.data.size()];
                                                        for (int i = 0; i < newUsersRs.data.size(); i++) {
                                                            ls[i] = newUsersRs.data.get(i).uid;
                                                        }
                                                        updateUserIdsAsync(ls);
                                                    }
                                                }, newUsersRs.data.toArray(new User[newUsersRs.data.size()]));
                                            }
                                            rOnComplete.run();
                                        }

                                        @Override
                                        public void onError(ErrorInfo error) {
                                            rOnComplete.run();
                                        }
                                    });
                            return;
                        }
                    }
                    // All uids were local, or no service instance exists, so the answer holds
                    // local users only.
                    rOnComplete.run();
                }

                @Override
                public void onError(ErrorInfo error) {
                    complete.onComplete(lstRetn);
                }
            }, lstTmpUids.toArray(new Long[lstTmpUids.size()]));
        } else {
            complete.onComplete(lstRetn);
        }
    }

    public static void safeGetUsersByUidsAsync(IAsyncCallback<User[]> callback, Collection<Long> collection) {
        safeGetUsersByUidsAsync(callback, collection.toArray(new Long[collection.size()]));
    }

    /**
     * Single-uid convenience that answers with the user or null. The wrapped array always has
     * exactly one slot here, so users[0] is this uid's result.
     */
    public static void safeGetUserByUidAsync(final long uid, final IAsyncCallback<User> complete) {
        safeGetUsersByUidsAsync(new AsyncCallbackWrapper<User[]>() {
            @Override
            public void onComplete(User[] users) {
                complete.onComplete(users != null && users.length > 0 ? users[0] : null);
            }
        }, uid);
    }

    //与异步版本不同：远程数据写入数据库之后才回调
    public static void safeGetUsersByUidsSync(final IAsyncCallback<User[]> complete,
                                              final Long... usersId) {
        // Result shape and fallbacks match safeGetUsersByUidsAsync: an array aligned with usersId,
        // with null for each unresolved uid.
        final User[] lstRetn = new User[usersId.length];
        Map<Long, String> map = new HashMap<>();
        for (int i = 0; i < usersId.length; i++) {
            if (!map.containsKey(usersId[i])) {
                map.put(usersId[i], "");
            }
        }
        final List<Long> lstTmpUids = new ArrayList<>(map.keySet());
        final UserDbService udb = UserDbService.getCurrentUserInstance();
        if (lstTmpUids.size() > 0 && udb != null) {
            udb.getUsersByUidsAsync(new IAsyncCallback<List<User>>() {
                @SuppressLint("UseSparseArrays")
                @Override
                public void onComplete(final List<User> us) {
                    final Map<Long, User> dictUsers = new HashMap<>(usersId.length);
                    final Runnable rOnComplete = new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < usersId.length; i++) {
                                User u = dictUsers.get(usersId[i]);
                                lstRetn[i] = u;
                            }
                            complete.onComplete(lstRetn);
                        }
                    };
                    for (User u : us) { // 本地已有的
                        dictUsers.put(u.uid, u);
                        for (int i = 0; i < lstTmpUids.size(); i++) {
                            if (lstTmpUids.get(i) == u.uid) {
                                lstTmpUids.remove(i); // 不再拉取，跳出这次循环继续外层循环
                                break;
                            }
                        }
                    }
                    //本地没有的从远程拉取
                    if (lstTmpUids.size() > 0) {
                        final AppService service = AppService.getInstance();
                        if (service != null) {
                            service.getUsersInfoAsync(TextUtils.join(",", lstTmpUids),
                                    new IAsyncCallback<ApiDataResult<List<User>>>() {
                                        @Override
                                        public void onComplete(final ApiDataResult<List<User>> newUsersRs) {
                                            if (newUsersRs.resultCode == 0) {
                                                for (User u : newUsersRs.data) {
                                                    u.groupsIdentity = "";
                                                    dictUsers.put(u.uid, u);
                                                }
                                                udb.replaceModelAsync(new AsyncCallbackWrapper<Void>() {
                                                    @Override
                                                    public void onComplete(Void result) {
                                                        Long[] ls = new Long[newUsersRs.data.size()];
                                                        for (int i = 0; i < newUsersRs.data.size(); i++) {
                                                            ls[i] = newUsersRs.data.get(i).uid;
                                                        }
                                                        // The cached-set update is started before answering,
                                                        // but updateUserIdsAsync itself finishes later if
                                                        // the set is still loading.
                                                        updateUserIdsAsync(ls);
                                                        rOnComplete.run();
                                                    }

                                                    @Override
                                                    public void onError(ErrorInfo error) {
                                                        // A failed write still answers with the fetched
                                                        // users held in dictUsers, but their uids are not
                                                        // added to the cached set.
                                                        rOnComplete.run();
                                                    }
                                                }, newUsersRs.data.toArray(new User[newUsersRs.data.size()]));
                                            } else {
                                                // Non-zero result code: unresolved uids stay null in
                                                // the answer.
                                                rOnComplete.run();
                                            }
                                        }

                                        @Override
                                        public void onError(ErrorInfo error) {
                                            rOnComplete.run();
                                        }
                                    });
                            return;
                        }
                    }
                    rOnComplete.run();
                }

                @Override
                public void onError(ErrorInfo error) {
                    complete.onComplete(lstRetn);
                }
            }, lstTmpUids.toArray(new Long[lstTmpUids.size()]));
        } else {
            complete.onComplete(lstRetn);
        }
    }

    public static void safeGetUsersByUidsSync(IAsyncCallback<User[]> callback, Collection<Long> collection) {
        safeGetUsersByUidsSync(callback, collection.toArray(new Long[collection.size()]));
    }

    /**
     * Refreshes the given users from the service while preserving local data. It first reads the
     * stored rows to remember each uid's mobile and groupsIdentity, then passes those maps to the
     * private overload. An error from the local read goes to onError, and with no database it
     * reports onError at once.
     */
    public static void updateUsersByUidsAsync(final IAsyncCallback<List<User>> complete,
                                              final Long... usersId) {
        final UserDbService udb = UserDbService.getCurrentUserInstance();
        // Keyed by uid. LongSparseArray.append accepts keys in any order and keeps them sorted.
        final LongSparseArray<String> mobileMapping = new LongSparseArray<>();
        final LongSparseArray<String> groupMapping = new LongSparseArray<>();
        if (udb == null) {
            complete.onError(new IAsyncCallback.ErrorInfo(new Throwable("Can get DB instance")));
            return;
        }
        udb.getUserListByIdsAsync(TextUtils.join(",", usersId), new IAsyncCallback<List<User>>() {
            @Override
            public void onError(ErrorInfo error) {
                complete.onError(error);
            }

            @Override
            public void onComplete(List<User> result) {
                for (User u : result) {
                    mobileMapping.append(u.uid, u.mobile);
                    groupMapping.append(u.uid, u.groupsIdentity);
                }
                updateUsersByUidsAsync(complete, mobileMapping, groupMapping, usersId);
            }
        });
    }

    /**
     * Completes with the fetched users once the write finishes, even if the write fails; the uids
     * join the cached set only after a successful write. No database, empty usersId, no service
     * instance, or a non-zero result code end in onError.
     */
    private static void updateUsersByUidsAsync(final IAsyncCallback<List<User>> complete,
                                               final LongSparseArray<String> mobileMapping,
                                               final LongSparseArray<String> groupMapping,
                                               final Long... usersId) {
        final UserDbService udb = UserDbService.getCurrentUserInstance();
        if (udb == null) {
            complete.onError(new IAsyncCallback.ErrorInfo(new Throwable("Can get DB instance")));
            return;
        }
        if (usersId.length > 0) {
            final AppService service = AppService.getInstance();
            if (service != null) {
                service.getUsersInfoAsync(TextUtils.join(",", usersId), new IAsyncCallback<ApiDataResult<List<User>>>() {
                    @Override
                    public void onComplete(final ApiDataResult<List<User>> newUsersRs) {
                        // A non-zero result code is reported through onError.
                        if (newUsersRs.resultCode == 0) {
                            final Long[] uids = new Long[newUsersRs.data.size()];
                            for (int i = 0; i < newUsersRs.data.size(); i++) {
                                uids[i] = newUsersRs.data.get(i).uid;
                                // A remote user takes the stored mobile only when one is held
                                // locally; otherwise the fetched mobile stays. Example: uid 5
                                // stored with a mobile keeps the local value, while uid 6 not
                                // stored keeps its remote one.
                                if (mobileMapping.get(uids[i]) != null) {
                                    newUsersRs.data.get(i).mobile = mobileMapping.get(uids[i]);
                                }
                                // groupsIdentity always comes from the local copy. For a uid not
                                // stored locally, get returns null, so the field becomes null.
                                newUsersRs.data.get(i).groupsIdentity = groupMapping.get(uids[i]);
                            }
                            udb.replaceModelAsync(new AsyncCallbackWrapper<Void>() {
                                @Override
                                public void onComplete(Void result) {
                                    updateUserIdsAsync(uids);
                                    if (complete != null) {
                                        complete.onComplete(newUsersRs.data);
                                    }
                                }

                                @Override
                                public void onError(ErrorInfo error) {
                                    if (complete != null) {
                                        complete.onComplete(newUsersRs.data);
                                    }
                                }
                            }, newUsersRs.data.toArray(new User[newUsersRs.data.size()]));
                        } else if (complete != null) {
                            complete.onError(new IAsyncCallback.ErrorInfo(new Throwable("System error")));
                        }
                    }

                    @Override
                    public void onError(ErrorInfo error) {
                        if (complete != null) {
                            complete.onError(error);
                        }
                    }
                });
                return;
            }
        }
        // Reached when usersId is empty or the service instance is null.
        complete.onError(new IAsyncCallback.ErrorInfo(new Throwable("System error")));
    }

    /**
     * Collection overload: the ids are passed on in the collection's iteration order.
     */
    public static void updateUsersByUidsAsync(IAsyncCallback<List<User>> callback, Collection<Long> collection) {
        updateUsersByUidsAsync(callback, collection.toArray(new Long[collection.size()]));
    }
}
