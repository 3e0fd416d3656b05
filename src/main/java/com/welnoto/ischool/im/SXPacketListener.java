/*
 * Receives IM packets and routes them by target. processPacket decodes an IMPack into an
 * SXIMMessage and dispatches it. Chat messages pass through user lookups (and a group lookup for
 * group chat) before they are stored. Publish messages fetch their account and content. Group,
 * read-receipt and delete notices update the database. Most paths end in PushEvent broadcasts,
 * plus a badge update and a notification for a chat that is not on screen. preProcessPacket
 * fetches the users a batch names before its packets are processed one by one.
 */
package com.welnoto.ischool.im;

import android.util.Log;

import com.welnoto.ischool.activity.RecentMessageActivity;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.biz.ChatGroupManager;
import com.welnoto.ischool.biz.PublishAccountManager;
import com.welnoto.ischool.biz.UserManager;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.im.core.model.MessagePacket;
import com.welnoto.ischool.im.model.ChatGroup;
import com.welnoto.ischool.im.model.ChatMessage;
import com.welnoto.ischool.im.model.GroupChatMessage;
import com.welnoto.ischool.im.model.GroupDeleteMessage;
import com.welnoto.ischool.im.model.GroupUpdateMessage;
import com.welnoto.ischool.im.model.IMPack;
import com.welnoto.ischool.im.model.PrivateChatMessage;
import com.welnoto.ischool.im.model.PublishAccount;
import com.welnoto.ischool.im.model.PublishMessage;
import com.welnoto.ischool.im.model.ReadMessage;
import com.welnoto.ischool.im.model.SXIMMessage;
import com.welnoto.ischool.im.model.ShouxinerMessage;
import com.welnoto.ischool.model.LoginUser;
import com.welnoto.ischool.model.ServiceChatMessage;
import com.welnoto.ischool.model.User;
import com.welnoto.ischool.util.NotificationUtil;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Handles what arrives from the IM server or a vendor's push: decodes the packet, stores the
 * message (setting its content from its UBB text), keeps the recent list and the unread counts,
 * tells the screens (PushEvent) and posts the notification. The echo of a message this user sent
 * carries the server's id and time for the stored copy, found by its sid.
 */
public class SXPacketListener {
    private static final String TAG = "SXPacketListener";
    /**
     * Created lazily under the class lock in getInstance; the listener keeps no other state.
     */
    private static SXPacketListener mInstance;

    public static synchronized SXPacketListener getInstance() {
        if (mInstance == null) {
            mInstance = new SXPacketListener();
        }
        return mInstance;
    }

    public void processPacket(MessagePacket packet) {
        // The raw body is unpacked into an IMPack and handled, and the returned message is dropped
        // here.
        processPacket(IMPack.unpack(packet.getMessage()));
    }

    /**
     * Starts handling the packet and hands back its message, or null when it holds none this app
     * reads or no user is signed in.
     */
    public SXIMMessage processPacket(IMPack pack) {
        LoginUser me = AppService.getInstance().getCurrentUser();
        UserDbService db = UserDbService.getCurrentUserInstance();
        // A packet with no data, or one that arrives with no signed-in user or user database, is
        // ignored.
        if (me == null || db == null || pack.data == null) {
            return null;
        }
        SXIMMessage message;
        try {
            // Any decoding failure is logged and the packet is dropped.
            message = SXIMMessage.unpack(pack.data, pack.target);
        } catch (Exception e) {
            Log.e(TAG, "unknown packet, target " + pack.target + ": " + e);
            return null;
        }
        // Sender ids are strings, so the user's id is compared as text; uid 1001 becomes "1001".
        String myUid = String.valueOf(me.uid);
        // Each case casts the message to the class its target carries.
        switch (message.target) {
            case IMPack.TARGET_UMSG:
                privateMessage(db, (PrivateChatMessage) message, myUid);
                break;
            case IMPack.TARGET_GMSG:
                groupMessage(db, (GroupChatMessage) message, myUid);
                break;
            case IMPack.TARGET_PMSG:
                publishMessage(db, (PublishMessage) message);
                break;
            case IMPack.TARGET_ISCHOOL:
                ShouxinerMessage notice = (ShouxinerMessage) message;
                // A notice is posted straight to the notification; nothing is stored.
                NotificationManager.notifyShouxinerMessage(notice.title, notice.msg, notice.uri);
                break;
            case IMPack.TARGET_IMGROUP_UPDATE:
                // Each group id in the notice is refetched on its own.
                for (long gid : ((GroupUpdateMessage) message).id) {
                    groupChanged(db, gid);
                }
                break;
            case IMPack.TARGET_MSGREAD:
                for (long id : ((ReadMessage) message).id) {
                    // Each id is marked read in both the private and the group tables. Only the
                    // group update carries a callback that refreshes the lists.
                    db.updateUMSG(id, ChatMessage.STATS_READED, null);
                    db.updateGMSG(id, ChatMessage.STATS_READED, listChanged());
                }
                break;
            case IMPack.TARGET_IMGROUP_DELETE:
                // Boxes the primitive ids into the Long[] the database call takes.
                Long[] gids = new Long[((GroupDeleteMessage) message).id.length];
                for (int i = 0; i < gids.length; i++) {
                    gids[i] = ((GroupDeleteMessage) message).id[i];
                }
                // countChanged refreshes the lists and recounts the unread badge once the groups
                // and their messages are deleted.
                db.deleteChatGroupAndMsgByGidsAsync(countChanged(), gids);
                break;
            default:
                // A target with no handler returns null, as an undecodable packet does.
                return null;
        }
        return message;
    }

    /**
     * Before the packets fetched at sign-in are handled one by one, gets the users they name in
     * one go, so each is handled with its users at hand.
     */
    public void preProcessPacket(List<IMPack> packs, final IAsyncCallback<Void> complete) {
        // LinkedHashSet drops repeated ids, so ten messages from one sender ask for that user
        // once.
        Set<Long> uids = new LinkedHashSet<>();
        for (IMPack pack : packs) {
            try {
                // Only private and group messages name users. For a group, to is the group id, so
                // only from is added.
                if (pack.target == IMPack.TARGET_UMSG || pack.target == IMPack.TARGET_GMSG) {
                    ChatMessage message = (ChatMessage) SXIMMessage.unpack(pack.data, pack.target);
                    uids.add(Long.valueOf(message.from));
                    if (pack.target == IMPack.TARGET_UMSG) {
                        uids.add(Long.valueOf(message.to));
                    }
                }
            } catch (Exception e) {
                // A bad packet is skipped so that the rest of the batch still gets its users.
                Log.e(TAG, "unreadable packet: " + e);
            }
        }
        // The fetched users are not used here; complete is called with null once the lookup
        // returns.
        UserManager.safeGetUsersByUidsAsync(new AsyncCallbackWrapper<User[]>(complete) {
            @Override
            public void onComplete(User[] users) {
                complete.onComplete(null);
            }
        }, uids);
    }

    private void privateMessage(final UserDbService db, final PrivateChatMessage message, final String myUid) {
        // The content is set from the UBB text before any lookup, so every later path stores it
        // with the message.
        message.setContentFromUbb(message.msg);
        final boolean mine = myUid.equals(message.from);
        // The chat partner is whichever side is not this user. For from "1001", to "2002" and
        // myUid "1001", contact is "2002".
        final String contact = mine ? message.to : message.from;
        UserManager.safeGetUsersByUidsAsync(new AsyncCallbackWrapper<User[]>() {
            @Override
            public void onComplete(User[] users) {
                // Index 0 is taken as the sender and index 1 as the receiver, matching the from,
                // to order in which the ids are passed below.
                message.fromUser = users[0];
                message.toUser = users[1];
                if (mine) {
                    mySentMessage(db, message);
                    return;
                }
                // Whether the chat is on screen sets the insert's third argument and, in arrived,
                // whether a notification is posted.
                final boolean open = ChatManager.isRegisterChat(contact);
                db.insertUMSGAsync(message, false, !open, new AsyncCallbackWrapper<Void>() {
                    @Override
                    public void onComplete(Void result) {
                        PushEvent.sendPushEvent(PushEvent.ACTION_MSG_PRIVATE_CHAT, message);
                        // Falls back to the raw uid when no sender was fetched.
                        String name = message.fromUser != null ? message.fromUser.userName : contact;
                        // 0 is the chat type passed for a private chat; group chats pass 2.
                        arrived(open, name + ": " + MessageHelper.getImMessageText(message), contact, name, 0);
                    }
                });
            }
        }, Long.valueOf(message.from), Long.valueOf(message.to));
    }

    private void groupMessage(final UserDbService db, final GroupChatMessage message, final String myUid) {
        message.setContentFromUbb(message.msg);
        // The group is fetched at the message's gver. If none comes back, the message is dropped
        // without being stored.
        ChatGroupManager.safeGetChatGroupByGidAndGverAsync(new AsyncCallbackWrapper<ChatGroup>() {
            @Override
            public void onComplete(final ChatGroup group) {
                if (group == null) {
                    return;
                }
                message.group = group;
                UserManager.safeGetUsersByUidsAsync(new AsyncCallbackWrapper<User[]>() {
                    @Override
                    public void onComplete(User[] users) {
                        message.fromUser = users[0];
                        // An unknown sender gets a User named by its uid, so the notification text
                        // still has a name.
                        if (message.fromUser == null) {
                            User sender = new User();
                            sender.uid = Long.valueOf(message.from);
                            sender.userName = message.from;
                            message.fromUser = sender;
                        }
                        if (myUid.equals(message.from)) {
                            mySentMessage(db, message);
                            return;
                        }
                        // For a group chat the open check uses the group id held in to.
                        final boolean open = ChatManager.isRegisterChat(message.to);
                        db.insertGMSGAsync(message, false, !open, new AsyncCallbackWrapper<Void>() {
                            @Override
                            public void onComplete(Void result) {
                                PushEvent.sendPushEvent(PushEvent.ACTION_MSG_GROUP_CHAT, message);
                                arrived(open, message.fromUser.userName + ": " + MessageHelper.getImMessageText(message),
                                        message.to, group.name, 2);
                            }
                        });
                    }
                }, Long.valueOf(message.from));
            }
        }, Long.valueOf(message.to), message.gver);
    }

    /**
     * The server's copy of a message this user sent: the stored one (by its sid) takes the server's
     * id and time; one sent from another device of the user is stored and shown.
     */
    private void mySentMessage(final UserDbService db, final ChatMessage message) {
        final boolean group = message instanceof GroupChatMessage;
        // The sid ties the server's echo to the copy stored locally.
        ChatMessage stored = group ? db.getGMSGBySid(message.sid) : db.getUMSGBySid(message.sid);
        // A stored copy with the same sid and sender gets only the server's id and time written
        // in.
        if (stored != null && message.from.equals(stored.from)) {
            if (group) {
                db.updateGMSG(message.sid, message.id, message.ts, listChanged());
            } else {
                db.updateUMSG(message.sid, message.id, message.ts, listChanged());
            }
            return;
        }
        // With no matching copy, the message is stored as already read and sent, then shown.
        message.isReaded = true;
        message.localStats = ChatMessage.LOCAL_STATE_SENDED;
        AsyncCallbackWrapper<Void> shown = new AsyncCallbackWrapper<Void>() {
            @Override
            public void onComplete(Void result) {
                // Three broadcasts go out: the chat screen, the recent list and the main page. A
                // user's own message posts no notification.
                PushEvent.sendPushEvent(group ? PushEvent.ACTION_MSG_GROUP_CHAT : PushEvent.ACTION_MSG_PRIVATE_CHAT, message);
                PushEvent.sendPushEvent(PushEvent.ACTION_MSG_UPDATE_UI, null);
                PushEvent.sendPushEvent(PushEvent.ACTION_MSG_MAIN_PAGE_UPDATE, null);
            }
        };
        if (group) {
            db.insertGMSGAsync((GroupChatMessage) message, true, false, shown);
        } else {
            db.insertUMSGAsync((PrivateChatMessage) message, true, false, shown);
        }
    }

    /**
     * A publish account's message names its content by pmsgid: the account and the content are
     * fetched, then stored under the account in the recent list.
     */
    private void publishMessage(final UserDbService db, final PublishMessage message) {
        // The raw publish message is stored first, with no callback, before its account and
        // content are fetched.
        db.insertPMSGAsync(message, null);
        PublishAccountManager.safeGetPublishAccountByPidAsync(Long.valueOf(message.from), new AsyncCallbackWrapper<PublishAccount>() {
            @Override
            public void onComplete(final PublishAccount account) {
                if (account == null) {
                    return;
                }
                message.account = account;
                // pmsgid names the content to fetch, and message.id is passed with each stored
                // item below.
                AppService.getInstance().getServiceMessagesByMidsAsync(message.pmsgid, new AsyncCallbackWrapper<ApiDataResult<List<ServiceChatMessage>>>() {
                    @Override
                    public void onComplete(ApiDataResult<List<ServiceChatMessage>> result) {
                        // A nonzero result code or no data ends the path; nothing more is stored.
                        if (result.resultCode != 0 || result.data == null) {
                            return;
                        }
                        for (final ServiceChatMessage content : result.data) {
                            // Each content item is stored as sent by the account itself, with its
                            // pid, name and logo.
                            User sender = new User();
                            sender.uid = account.pid;
                            sender.userName = account.name;
                            sender.icon = account.logo;
                            content.fromUser = sender;
                            content.fromUserId = account.pid;
                            db.insertRealPMSGAsync(content, false, true, message.id, new AsyncCallbackWrapper<Void>() {
                                @Override
                                public void onComplete(Void done) {
                                    PushEvent.sendPushEvent(PushEvent.ACTION_MSG_PUBLISH_CHAT, content);
                                    listChanged().onComplete(null);
                                    // Only the first entry of messageList goes into the
                                    // notification. Content without entries is stored and
                                    // broadcast but posts no notification.
                                    if (content.messageList != null && !content.messageList.isEmpty()) {
                                        ServiceChatMessage.Message first = content.messageList.get(0);
                                        // The parameters land in NotificationUtil.notify as (content
                                        // text, account id, account name, logo, message).
                                        NotificationManager.notifyServiceNewMessage(NotificationUtil.NOTIFY_ID_NEW_MESSAGE,
                                                account.name + ": " + MessageHelper.getImMessageText(content),
                                                account.pid, account.name, account.logo, first);
                                    }
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /** The group changed: its stored copy is fetched again and its recent entry renamed. */
    private void groupChanged(final UserDbService db, long gid) {
        // a version above any stored one: whatever copy is held is out of date
        ChatGroupManager.safeGetChatGroupByGidAndGverAsync(new AsyncCallbackWrapper<ChatGroup>() {
            @Override
            public void onComplete(ChatGroup group) {
                if (group != null) {
                    // 2 is the recent-contact type for a group, the same value arrived receives
                    // for group chats.
                    db.updateRecentContactNameIcon(2, group.gid, group.name, group.image, listChanged());
                }
            }
        }, gid, Integer.MAX_VALUE);
    }

    /**
     * A message for a chat: the lists are told; unless that chat is open, the unread count is
     * broadcast again and a notification, which opens the chat, is posted.
     */
    private void arrived(boolean chatOpen, String text, String chatId, String chatTitle, int chatType) {
        // The lists are refreshed even when the chat is open, so its row shows the new last
        // message.
        PushEvent.sendPushEvent(PushEvent.ACTION_MSG_UPDATE_UI, null);
        PushEvent.sendPushEvent(PushEvent.ACTION_MSG_MAIN_PAGE_UPDATE, null);
        // With the chat open, neither the badge nor the notification is touched.
        if (!chatOpen) {
            RecentMessageActivity.updateMessageNewCount();
            // The parameters land in NotificationUtil.notify as (content text, chat id, chat
            // title, chat type).
            NotificationManager.notifyChatNewMessage(NotificationUtil.NOTIFY_ID_NEW_MESSAGE, text, chatId, chatTitle,
                    String.valueOf(chatType));
        }
    }

    /** Tells the lists and the unread count that stored messages changed. */
    private static AsyncCallbackWrapper<Void> listChanged() {
        // A new callback on each call; it sends both list broadcasts whatever result it receives.
        return new AsyncCallbackWrapper<Void>() {
            @Override
            public void onComplete(Void result) {
                PushEvent.sendPushEvent(PushEvent.ACTION_MSG_UPDATE_UI, null);
                PushEvent.sendPushEvent(PushEvent.ACTION_MSG_MAIN_PAGE_UPDATE, null);
            }
        };
    }

    /**
     * Used where stored unread counts may change, as after deleting groups: it refreshes the
     * lists, then recounts the badge.
     */
    private static AsyncCallbackWrapper<Void> countChanged() {
        return new AsyncCallbackWrapper<Void>() {
            @Override
            public void onComplete(Void result) {
                listChanged().onComplete(null);
                RecentMessageActivity.updateMessageNewCount();
            }
        };
    }
}
