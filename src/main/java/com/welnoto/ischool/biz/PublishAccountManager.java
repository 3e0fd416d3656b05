/*
 * Resolves publish accounts for a set of pids. It reads the per-user database first and asks the
 * remote app service only for pids that are missing locally, then hands the found accounts to a
 * callback. Each lookup deduplicates the pids, queries the database, merges local and remote rows
 * in a pid-keyed map, and builds the answer from that map in the caller's pid order. Remote rows
 * are written back to the database: the Async variants answer without waiting for that write, and
 * the Sync variants answer once it finishes. The Collection and single-pid overloads only adapt
 * their arguments to the varargs forms.
 */
package com.welnoto.ischool.biz;

import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.im.model.PublishAccount;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static helpers, and every result arrives through the given callback, never as a
 * return value.
 */
public class PublishAccountManager {

    /**
     * The callback receives the found accounts, deduplicated, in order of first appearance in
     * pids. Pids with no local or remote account are left out, so the array can be shorter than
     * pids. If pids is empty, no user database is available, or the database query fails, it
     * instead receives lstRetn, an array of pids.length nulls.
     */
    public static void safeGetPublishAccountByPidsAsync(final IAsyncCallback<PublishAccount[]> complete,
                                                        final Long... pids) {
        // Stays all nulls and is used only as the answer on the early and failure paths.
        final PublishAccount[] lstRetn = new PublishAccount[pids.length];
        // Used as a set whose keys collect each distinct pid once; the values are ignored. For
        // pids {5, 3, 5} the keys are 5 and 3.
        Map<Long, String> map = new HashMap<>();
        for (int i = 0; i < pids.length; i++) {
            if (!map.containsKey(pids[i])) {
                map.put(pids[i], "");
            }
        }
        // Distinct pids still to fetch. Entries found locally are removed below, leaving the ones
        // the remote service must supply. Its order follows the HashMap, not the caller.
        final List<Long> lstTmpPids = new ArrayList<>(map.keySet());
        final UserDbService udb = UserDbService.getCurrentUserInstance();
        if (lstTmpPids.size() > 0 && udb != null) {
            udb.getPublishAccountsByPidsAsync(new IAsyncCallback<List<PublishAccount>>() {
                @Override
                public void onComplete(final List<PublishAccount> pas) {
                    // Shared by the local and remote steps and read by rOnComplete; a remote row
                    // put under the same pid replaces the local one.
                    final Map<Long, PublishAccount> dictAccounts = new HashMap<>(pids.length);
                    // Builds the final answer from dictAccounts by walking the original pids, so
                    // the caller's order wins. With pids {5, 3, 5} where both exist, the output is
                    // [account 5, account 3]; if 3 is unknown anywhere, just [account 5].
                    final Runnable rOnComplete = new Runnable() {
                        @Override
                        public void run() {
                            List<PublishAccount> list = new ArrayList<>();
                            // Shadows the outer map and marks a pid only once its account has been
                            // added, which keeps duplicates out of the output.
                            Map<Long, String> map = new HashMap<>();
                            for (int i = 0; i < pids.length; i++) {
                                if (!map.containsKey(pids[i])) {
                                    PublishAccount pa = dictAccounts.get(pids[i]);
                                    if (pa != null) {
                                        map.put(pids[i], "");
                                        list.add(pa);
                                    }
                                }
                            }
                            complete.onComplete(list.toArray(new PublishAccount[list.size()]));
                        }
                    };
                    for (PublishAccount pa : pas) { // 本地已有的
                        dictAccounts.put(pa.pid, pa);
                        for (int i = 0; i < lstTmpPids.size(); i++) {
                            if (lstTmpPids.get(i) == pa.pid) {
                                lstTmpPids.remove(i); // 不再拉取，跳出这次循环继续外层循环
                                break;
                            }
                        }
                    }
                    //本地没有的从远程拉取
                    if (lstTmpPids.size() > 0) {
                        // All missing pids are asked for in one remote call. If the service
                        // instance is null, the code falls through and answers with local accounts
                        // only.
                        final AppService service = AppService.getInstance();
                        if (service != null) {
                            service.getPubAccountInfoByIDAsync(lstTmpPids,
                                    new IAsyncCallback<ApiDataResult<List<PublishAccount>>>() {
                                        @Override
                                        public void onComplete(final ApiDataResult<List<PublishAccount>> result) {
                                            // Only result code 0 merges the remote rows; any other
                                            // code, or onError, still answers, with the local
                                            // accounts alone.
                                            if (result.resultCode == 0) {
                                                List<PublishAccount> data = result.data;
                                                for (PublishAccount pa : data) {
                                                    dictAccounts.put(pa.pid, pa);
                                                }
                                                // The write is started but not waited for, because
                                                // rOnComplete runs right after it, so the caller can
                                                // receive accounts before they are stored.
                                                udb.replaceModelAsync(new AsyncCallbackWrapper<Void>() {
                                                }, data.toArray(new PublishAccount[data.size()]));
                                            }
                                            rOnComplete.run();
                                        }

                                        @Override
                                        public void onError(ErrorInfo error) {
                                            rOnComplete.run();
                                        }
                                    });
                            // Return so the answer comes only from the remote callback and not
                            // also from the fallthrough below.
                            return;
                        }
                    }
                    // Reached when every pid was found locally or no service instance exists.
                    rOnComplete.run();
                }

                @Override
                public void onError(ErrorInfo error) {
                    // A failed local query skips the remote fetch and answers with the all-null
                    // array.
                    complete.onComplete(lstRetn);
                }
            }, lstTmpPids.toArray(new Long[lstTmpPids.size()]));
        } else {
            // Empty pids, or no database for the current user.
            complete.onComplete(lstRetn);
        }
    }

    /**
     * Converts the collection to an array for the varargs form.
     */
    public static void safeGetPublishAccountByPidsAsync(IAsyncCallback<PublishAccount[]> callback,
                                                        Collection<Long> collection) {
        safeGetPublishAccountByPidsAsync(callback, collection.toArray(new Long[collection.size()]));
    }

    /**
     * Answers with the first found account or null. Missing pids are dropped, so pas[0] is the
     * account for pid when it exists. On the fallback paths the array holds one null, which also
     * yields null.
     */
    public static void safeGetPublishAccountByPidAsync(final long pid, final IAsyncCallback<PublishAccount> complete) {
        safeGetPublishAccountByPidsAsync(new AsyncCallbackWrapper<PublishAccount[]>() {
            @Override
            public void onComplete(PublishAccount[] pas) {
                complete.onComplete(pas != null && pas.length > 0 ? pas[0] : null);
            }
        }, pid);
    }

    //与异步版本不同：远程数据写入数据库之后才回调
    public static void safeGetPublishAccountByPidsSync(final IAsyncCallback<PublishAccount[]> complete,
                                                       final Long... pids) {
        // The lookup matches the async form up to the remote fetch; the two differ in when
        // rOnComplete runs after storing.
        final PublishAccount[] lstRetn = new PublishAccount[pids.length];
        Map<Long, String> map = new HashMap<>();
        for (int i = 0; i < pids.length; i++) {
            if (!map.containsKey(pids[i])) {
                map.put(pids[i], "");
            }
        }
        final List<Long> lstTmpPids = new ArrayList<>(map.keySet());
        final UserDbService udb = UserDbService.getCurrentUserInstance();
        if (lstTmpPids.size() > 0 && udb != null) {
            udb.getPublishAccountsByPidsAsync(new IAsyncCallback<List<PublishAccount>>() {
                @Override
                public void onComplete(final List<PublishAccount> pas) {
                    final Map<Long, PublishAccount> dictAccounts = new HashMap<Long, PublishAccount>(pids.length);
                    final Runnable rOnComplete = new Runnable() {
                        @Override
                        public void run() {
                            List<PublishAccount> list = new ArrayList<>();
                            Map<Long, String> map = new HashMap<>();
                            for (int i = 0; i < pids.length; i++) {
                                if (!map.containsKey(pids[i])) {
                                    PublishAccount pa = dictAccounts.get(pids[i]);
                                    if (pa != null) {
                                        map.put(pids[i], "");
                                        list.add(pa);
                                    }
                                }
                            }
                            complete.onComplete(list.toArray(new PublishAccount[list.size()]));
                        }
                    };
                    for (PublishAccount pa : pas) { // 本地已有的
                        dictAccounts.put(pa.pid, pa);
                        for (int i = 0; i < lstTmpPids.size(); i++) {
                            if (lstTmpPids.get(i) == pa.pid) {
                                lstTmpPids.remove(i); // 不再拉取，跳出这次循环继续外层循环
                                break;
                            }
                        }
                    }
                    //本地没有的从远程拉取
                    if (lstTmpPids.size() > 0) {
                        final AppService service = AppService.getInstance();
                        if (service != null) {
                            service.getPubAccountInfoByIDAsync(lstTmpPids,
                                    new IAsyncCallback<ApiDataResult<List<PublishAccount>>>() {
                                        @Override
                                        public void onComplete(final ApiDataResult<List<PublishAccount>> result) {
                                            if (result.resultCode == 0) {
                                                List<PublishAccount> data = result.data;
                                                for (PublishAccount pa : data) {
                                                    dictAccounts.put(pa.pid, pa);
                                                }
                                                // rOnComplete runs from both outcomes of the write,
                                                // so the answer comes after storing has finished. It
                                                // still includes the fetched rows even when storing
                                                // fails.
                                                udb.replaceModelAsync(new AsyncCallbackWrapper<Void>() {
                                                    @Override
                                                    public void onComplete(Void result) {
                                                        rOnComplete.run();
                                                    }

                                                    @Override
                                                    public void onError(ErrorInfo error) {
                                                        rOnComplete.run();
                                                    }
                                                }, data.toArray(new PublishAccount[data.size()]));
                                            } else {
                                                // Non-zero result code: nothing is stored and the
                                                // answer holds local accounts only.
                                                rOnComplete.run();
                                            }
                                        }

                                        @Override
                                        public void onError(ErrorInfo error) {
                                            rOnComplete.run();
                                        }
                                    });
                            // The answer now comes from the remote or write callback.
                            return;
                        }
                    }
                    rOnComplete.run();
                }

                @Override
                public void onError(ErrorInfo error) {
                    // As in the async form, a failed local query yields the array of pids.length
                    // nulls.
                    complete.onComplete(lstRetn);
                }
            }, lstTmpPids.toArray(new Long[lstTmpPids.size()]));
        } else {
            complete.onComplete(lstRetn);
        }
    }

    /**
     * Collection overload of the Sync variant.
     */
    public static void safeGetPublishAccountByPidsSync(IAsyncCallback<PublishAccount[]> callback,
                                                       Collection<Long> collection) {
        safeGetPublishAccountByPidsSync(callback, collection.toArray(new Long[collection.size()]));
    }
}
