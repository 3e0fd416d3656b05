package com.welnoto.ischool.biz;

import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.ApiResultException;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.im.model.ChatGroup;

import java.util.Collections;
import java.util.List;

/**
 * Gets chat groups (with their members) the way UserManager gets users: from the current user's
 * database when it holds the group, else from the server, storing the group row and its member
 * rows before handing the group on. A group the server no longer returns for this user, or one
 * flagged SETTING_DELETED, is handed on as null.
 */
public class ChatGroupManager {

    /**
     * A gver of 0 accepts any stored copy, so the server is asked only when none is stored.
     */
    public static void safeGetChatGroupByGidAsync(long gid, IAsyncCallback<ChatGroup> complete) {
        safeGetChatGroupByGidAndGverAsync(complete, gid, 0);
    }

    /**
     * gver is the group version a message carries: a stored group older than it is fetched again.
     * A gver of 0 (none known) accepts any stored version.
     */
    public static void safeGetChatGroupByGidAndGverAsync(final IAsyncCallback<ChatGroup> complete,
                                                         final long gid, final int gver) {
        // Without the current user's database there is nowhere to read or store the group.
        final UserDbService udb = UserDbService.getCurrentUserInstance();
        if (udb == null) {
            complete.onError(new IAsyncCallback.ErrorInfo(
                    new IllegalStateException("UserDbService.getCurrentUserInstance() is null")));
            return;
        }
        udb.getChatGroupByGidAsync(gid, new IAsyncCallback<ChatGroup>() {
            @Override
            public void onComplete(ChatGroup local) {
                // Equal versions count as current. For example, stored version 3 is used for gver
                // 3, while gver 4 fetches it again.
                if (local != null && local.version >= gver) {
                    complete.onComplete(available(local));
                } else {
                    // The older copy goes along as the fallback in case the fetch fails.
                    pullAsync(udb, gid, local, complete);
                }
            }

            @Override
            public void onError(ErrorInfo error) {
                // A failed read is treated as no stored copy.
                pullAsync(udb, gid, null, complete);
            }
        });
    }

    /**
     * Fetches the group from the server. When the request fails or the server refuses it, a stored
     * (older) copy is handed on if there is one, else the error.
     */
    private static void pullAsync(final UserDbService udb, final long gid, final ChatGroup local,
                                  final IAsyncCallback<ChatGroup> complete) {
        AppService service = AppService.getInstance();
        // Only one id is asked for, yet the list is searched for a matching gid rather than taking
        // its first entry.
        service.getGroupChatInfoByIDAsync(Collections.singletonList(gid),
                new IAsyncCallback<ApiDataResult<List<ChatGroup>>>() {
                    @Override
                    public void onComplete(ApiDataResult<List<ChatGroup>> result) {
                        if (result.resultCode != 0) {
                            // A refusal goes through this callback's own onError, so it also falls
                            // back to the stored copy.
                            onError(new ErrorInfo(new ApiResultException(result)));
                            return;
                        }
                        ChatGroup group = null;
                        if (result.data != null) {
                            for (ChatGroup g : result.data) {
                                if (g.gid == gid) {
                                    group = g;
                                    break;
                                }
                            }
                        }
                        // With no matching group, null is handed on and any stored copy is left in
                        // the database.
                        if (group == null) {
                            complete.onComplete(null);
                        } else {
                            saveAsync(udb, group, complete);
                        }
                    }

                    @Override
                    public void onError(ErrorInfo error) {
                        if (local != null) {
                            complete.onComplete(available(local));
                        } else {
                            complete.onError(error);
                        }
                    }
                });
    }

    /**
     * Replaces the stored group and its member list (members no longer in the group are
     * removed), then hands the group on; a failed write does not hold it back.
     */
    private static void saveAsync(final UserDbService udb, final ChatGroup group,
                                  final IAsyncCallback<ChatGroup> complete) {
        // Both outcomes hand on the fetched group, so a failed write only leaves the database
        // behind.
        final IAsyncCallback<Void> done = new IAsyncCallback<Void>() {
            @Override
            public void onComplete(Void result) {
                complete.onComplete(available(group));
            }

            @Override
            public void onError(ErrorInfo error) {
                complete.onComplete(available(group));
            }
        };
        // Old members are deleted first, then the group row is replaced, then the new members are
        // written, so only the current member list remains.
        udb.deleteChatGroupMemberByGidAsync(group.gid, new AsyncCallbackWrapper<Void>(done) {
            @Override
            public void onComplete(Void result) {
                udb.replaceModelAsync(new AsyncCallbackWrapper<Void>(done) {
                    @Override
                    public void onComplete(Void result) {
                        // An empty member list leaves the group with no member rows.
                        if (group.members == null || group.members.isEmpty()) {
                            done.onComplete(null);
                        } else {
                            udb.replaceModelAsync(done, group.members.toArray(
                                    new ChatGroup.ChatGroupMember[group.members.size()]));
                        }
                    }
                }, group);
            }
        });
    }

    private static ChatGroup available(ChatGroup group) {
        // A group flagged deleted is handed on as null, whether it was stored or fetched.
        return (group.setting & ChatGroup.SETTING_DELETED) != 0 ? null : group;
    }
}
