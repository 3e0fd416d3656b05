/*
 * Keeps one account's local SQLCipher database: users, class groups, chat groups and members,
 * publish accounts, private, group and service messages, and the RecentContact list behind the
 * message screen. Most methods bind one SQL statement and hand it to the base class's async
 * helpers, which report through IAsyncCallback; compound work runs several statements inside one
 * startAsync task. Insert and update methods for messages store a message, then merge it into
 * RecentContact under mUpdateRecentContactLock, keyed by contactType (0 private, 1 publish, 2
 * group) and contactId. One shared instance serves callers until resetInstance clears it, and
 * onCreate and onUpgrade build the schema up to DbVersion.
 */
package com.welnoto.ischool.db;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.bugly.crashreport.CrashReport;
import com.welnoto.ischool.App;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.CrashReportException;
import com.welnoto.ischool.common.Environment;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.ISyncWrapper;
import com.welnoto.ischool.im.MessageHelper;
import com.welnoto.ischool.im.model.ChatGroup;
import com.welnoto.ischool.im.model.ChatMessage;
import com.welnoto.ischool.im.model.GroupChatMessage;
import com.welnoto.ischool.im.model.PrivateChatMessage;
import com.welnoto.ischool.im.model.PublishAccount;
import com.welnoto.ischool.im.model.PublishMessage;
import com.welnoto.ischool.im.model.RecentContact;
import com.welnoto.ischool.model.DiscussGroup;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.model.LoginUser;
import com.welnoto.ischool.model.ServiceChatMessage;
import com.welnoto.ischool.model.User;
import com.welnoto.ischool.util.CoderHelper;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class UserDbService extends SQLiteDbService {
    /**
     * Log tag built from the fully qualified class name.
     */
    private static final String TAG = UserDbService.class.getName();

    /**
     * Schema version handed to the base helper and returned by getDbVersion; onUpgrade's last step
     * reaches 20, so a new migration step needs a raised value here and a matching case in
     * onUpgrade.
     */
    private static final int DbVersion = 20;
    /**
     * The single shared instance, created lazily by getInstance and cleared by resetInstance; both
     * touch it only while holding mInstanceLock.
     */
    static UserDbService mInstance = null;
    /**
     * Monitor guarding creation and reset of mInstance, so a reset cannot interleave with a
     * creation.
     */
    static Object mInstanceLock = new Object();
    /**
     * Per-instance monitor that serialises the read-then-write merges into RecentContact, so two
     * messages for the same contact cannot both see no row and both insert one;
     * updateRecentContactNameIcon takes it too.
     */
    private Object mUpdateRecentContactLock = new Object();

    /**
     * Private so instances come only from getInstance; name and nameV2 are the two database file
     * names passed on to SQLiteDbService.
     */
    private UserDbService(Context context, String name, String nameV2, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, nameV2, factory, version);
    }

    /**
     * Lazily builds the instance from the user id, e.g. uid 1024 gives files "1024.db" and
     * "1024_v2.db". The id matters only while mInstance is null: once set, later calls return the
     * same object whatever id they pass, so switching accounts needs resetInstance first.
     */
    private static UserDbService getInstance(long userId) {
        synchronized (UserDbService.mInstanceLock) {
            if (mInstance == null) {
                String dbName = userId + ".db";
                String dbNameV2 = userId + "_v2.db";
                mInstance = new UserDbService(Environment.getAppContext(), dbName, dbNameV2, null, DbVersion);
            }

            return mInstance;
        }
    }

    /**
     * Returns the database of the logged-in user, or null when AppService reports no login, so
     * callers must check for null before use.
     */
    public static UserDbService getCurrentUserInstance() {
        AppService accountModule = AppService.getInstance();
        if (accountModule.isLogined()) {
            LoginUser loginUser = (LoginUser) accountModule.getCurrentUser();
            return getInstance(loginUser.uid);
        }

        return null;
    }

    /**
     * Closes the current instance through CoderHelper.close and drops it under the same lock as
     * getInstance; the next getCurrentUserInstance call opens the files of whoever is then logged
     * in.
     */
    public static void resetInstance() {
        synchronized (UserDbService.mInstanceLock) {
            CoderHelper.close(UserDbService.mInstance);
            UserDbService.mInstance = null;
        }
    }

    /**
     * Derives the table from the model class's simple name, so User maps to [User]; this works
     * only for models whose table is named exactly like the class and has an id column.
     */
    public <T> void getModelByIdAsync(final Class<T> modelClass, final int id, IAsyncCallback<T> callback) {
        firstOrDefaultAsync(modelClass, "select * from [" + modelClass.getSimpleName() + "] where id = ?", new Object[]{id}, callback);
    }

    // user

    public void getUserByUidAsync(long userId, IAsyncCallback<User> callback) throws DbException {
        // Looks up one user by uid; firstOrDefaultAsync delivers the first matching row.
        firstOrDefaultAsync(User.class, "select * from [User] where uid = ?", new Object[]{userId}, callback);
    }

    public void getUsersByUidsAsync(IAsyncCallback<List<User>> callback, Long... ids) throws DbException {
        // Joins the ids with commas into an in list, e.g. ids 3 and 7 give "uid in (3,7)"; the ids
        // are Long values, so the text holds only numbers and commas.
        String sql = String.format("select * from [User] where uid in (%s)", TextUtils.join(",", ids));
        queryAsync(User.class, sql, null, callback);
    }

    public void getUserByUserNameAsync(String userName, IAsyncCallback<User> callback) {
        firstOrDefaultAsync(User.class, "select * from [User] where userName = ?", new Object[]{userName}, callback);
    }

    public void getUserByJidAsync(String Jid, IAsyncCallback<User> callback) {
        firstOrDefaultAsync(User.class, "select * from [User] where jid = ?", new Object[]{Jid}, callback);
    }

    public void getUserListAsync(IAsyncCallback<List<User>> callback) {
        queryAsync(User.class, "select * from [User] order by userName", null, callback);
    }

    public void getDelUserByGid(long gid, IAsyncCallback<Void> completion) {
        // Deletes users whose groupsIdentity text contains "[" followed by the id and a colon,
        // e.g. gid 5 gives the pattern '%[5:%'; the id is written into the SQL text rather than
        // bound.
        execSQLAsync("delete from [User] where groupsIdentity   like '%[" + gid + ":%'", new Object[]{}, null);
    }

    public void getAllUserIdsAsync(IAsyncCallback<List<Long>> callback) {
        // Selects only the uid column, so each row comes back mapped to a Long.
        queryAsync(Long.class, "select uid from [User]", null, callback);
    }

    public void getUserListByIdsAsync(String uids, IAsyncCallback<List<User>> callback) {
        // uids is pasted into the in list as given, so it must already be a comma-separated list
        // such as "3,7,9".
        queryAsync(User.class, "select * from [User] where uid in (" + uids + ")", null, callback);
    }

    public void getUserListByGroupIdAsync(long id, IAsyncCallback<List<User>> callback) {
        // groupsIdentity holds the groups JSON array; the id is matched as a whole groupId value,
        // so id 1 does not match groups 12 or 31.
        String searchGroupId = " (groupsIdentity like ? or groupsIdentity like ?)";
        // With id 7 the two bound patterns are %"groupId":7,% and %"groupId":7}%, i.e. the id
        // followed by either a comma or the closing brace of its object.
        queryAsync(User.class, "select * from [User] where" + searchGroupId + " order by userName",
                new Object[]{"%\"groupId\":" + id + ",%", "%\"groupId\":" + id + "}%"}, callback);
    }

    public void getUserListByUserIdentityAsync(int identity, IAsyncCallback<List<User>> callback) {
        // Builds the pattern from the identity, e.g. identity 2 gives '%:2]%', matching a colon,
        // the value and a closing bracket anywhere in groupsIdentity.
        String GroupIdentity = " groupsIdentity like '%:" + identity + "]%'";
        queryAsync(User.class, "select * from [User] where" + GroupIdentity + " order by userName", null, callback);
    }

    public void getUserListByUserActivatedAsync(boolean isActivated, IAsyncCallback<List<User>> callback) {
        // The boolean is bound as 1 or 0, the form the activated column is compared against.
        queryAsync(User.class, "select * from [User] where activated = ? order by userName", new Object[]{isActivated ? 1 : 0}, callback);
    }

    public void updateUserIconAsync(long uid, String icon, IAsyncCallback<Void> callback) {
        // Touches only the icon column of the row with this uid; an unknown uid changes no row.
        execSQLAsync("update [User] set icon=? where uid = ?", new Object[]{icon, uid}, callback);
    }

    public void updateUserNameAsync(long uid, String userName, IAsyncCallback<Void> callback) {
        execSQLAsync("update [User] set userName=? where uid = ?", new Object[]{userName, uid}, callback);
    }

    public void deleteUserbyUidsAsync(IAsyncCallback<Void> complete, List<Long> uids) {
        // Same comma-joined in list as getUsersByUidsAsync, so uids 4 and 9 delete with "uid in
        // (4,9)".
        execSQLAsync(String.format("delete from [User] where uid in (%s)", TextUtils.join(",", uids)), new Object[]{}, complete);
    }

    // group

    public void getGroupListAsync(IAsyncCallback<List<Group>> callback) {
        // Group rows sorted by nickName; [Group] is bracketed because GROUP is an SQL keyword.
        queryAsync(Group.class, "select * from [Group] order by nickName", null, callback);
    }

    public void getGroupIdListAsync(IAsyncCallback<List<Long>> callback) {
        // Only gid, mapped to Long, in the same nickName order as getGroupListAsync.
        queryAsync(Long.class, "select gid from [Group] order by nickName", null, callback);
    }

    public void getGroupListByGroupTypeAsync(int groupType, IAsyncCallback<List<Group>> callback) {
        queryAsync(Group.class, "select * from [Group] where groupType = ? order by nickName", new Object[]{groupType}, callback);
    }

    public void updateGroupAvatarAsync(long id, String avatar, IAsyncCallback<Void> callback) {
        execSQLAsync("update [Group] set avatar=? where gid = ?", new Object[]{avatar, id}, callback);
    }

    public void updateGroupNameAsync(long id, String nickName, IAsyncCallback<Void> callback) {
        execSQLAsync("update [Group] set nickName=? where gid = ?", new Object[]{nickName, id}, callback);
    }

    public void updateGroupSignAsync(long id, String sign, IAsyncCallback<Void> callback) {
        execSQLAsync("update [Group] set sign=? where gid = ?", new Object[]{sign, id}, callback);
    }

    public void updateGroupPoemAsync(long id, String poemName, String poemContent, IAsyncCallback<Void> callback) {
        // Updates poemName and poemContent together in one statement; bind order is name, content,
        // then the gid.
        execSQLAsync("update [Group] set poemName=?,poemContent=? where gid = ?", new Object[]{poemName, poemContent, id}, callback);
    }

    public void updateGroupPromiseAsync(long id, String vow, IAsyncCallback<Void> callback) {
        execSQLAsync("update [Group] set vow=? where gid = ?", new Object[]{vow, id}, callback);
    }

    // message list.

    public void getNewMessageCountAsync(IAsyncCallback<Integer> callback) {
        // Sums newMessageCount over every RecentContact row, so it counts unread across private,
        // publish and group conversations alike.
        firstOrDefaultAsync(Integer.class, "select sum(newMessageCount) from [RecentContact]", null, callback);
    }

    public void getRecentContactListAsync(IAsyncCallback<List<RecentContact>> callback) {
        queryAsync(RecentContact.class, "select * from [RecentContact] order by lastContactedTime desc", null, callback);
    }

    public void getRecentContactListInMainPageAsync(IAsyncCallback<List<RecentContact>> callback) {
        // Home-page variant capped at ten rows.
        getRecentContactListInMainPageAsync(callback, 10);
    }

    public void getRecentContactListInMainPageAsync(IAsyncCallback<List<RecentContact>> callback, int limit) {
        // Puts contacts with unread messages first and read ones after, each part newest first,
        // then applies the limit to the joined result. With limit 10, three unread contacts and
        // twenty read ones give the three unread plus the seven most recent read ones.
        queryAsync(RecentContact.class, "select * from (select * from [RecentContact] where newMessageCount > 0 order by lastContactedTime desc) " +
                "union all " +
                "select * from (select * from [RecentContact] where newMessageCount = 0 order by lastContactedTime desc) limit " + limit, null, callback);
    }

    public void getRecentContactUnreadUidsAsync(IAsyncCallback<List<Long>> callback) {
        // contactId of each row with unread messages, of any contactType.
        queryAsync(Long.class, "select contactId from [RecentContact] where newMessageCount > 0", null, callback);
    }

    public void getRecentContactByContactIdAsync(final String contactId, IAsyncCallback<RecentContact> callback) {
        // Runs the private lookup inside startAsync; it matches contactId alone, so if two contact
        // types share an id the first row found is returned.
        startAsync(new ISyncWrapper<RecentContact>() {
            @Override
            public RecentContact run() {
                return getRecentContactByContactId(contactId);
            }
        }, callback);
    }

    public void updateRecentContactNameAsync(RecentContact entity, IAsyncCallback<Void> callback) {
        // Renames every RecentContact row with this contactId, whatever its contactType.
        execSQLAsync("update RecentContact set contactName=? where contactId=?", new Object[]{entity.contactName, entity.contactId}, callback);
    }

    public void updateRecentContactIconAsync(RecentContact entity, IAsyncCallback<Void> callback) {
        // Same contactId-only match as the name update, here for the icon.
        execSQLAsync("update RecentContact set icon=? where contactId=?", new Object[]{entity.icon, entity.contactId}, callback);
    }

    public void deleteRecentContactAsync(final int contactType, final String contactId, IAsyncCallback<Void> callback) {
        // Removes the contact row and then that conversation's messages in one background task,
        // picking the message table from contactType as elsewhere in this class: 0 private, 2
        // group, 1 publish.
        startAsync(new ISyncWrapper<Void>() {
            @Override
            public Void run() {
                execSQL("delete from [RecentContact] where contactType = ? and contactId = ?", contactType, contactId);
                if (contactType == 0) {
                    // For a private chat, removes the messages the contact sent and then those the
                    // logged-in user sent to the contact; the current user is read when the task
                    // runs, so a login must still exist then.
                    execSQL("delete from [PrivateChatMessage] where fromid = ?", contactId);
                    long meId = ((LoginUser) AppService.getInstance().getCurrentUser()).uid;
                    execSQL("delete from [PrivateChatMessage] where fromid = ? and toid = ?", meId, contactId);
                } else if (contactType == 2) {
                    // Group messages are keyed by the group in toid.
                    execSQL("delete from [GroupChatMessage] where toid = ?", contactId);
                } else if (contactType == 1) {
                    // Publish messages are keyed by the account in fromid; any other contactType
                    // removes only the RecentContact row.
                    execSQL("delete from [PublishMessage] where fromid = ?", contactId);
                }
                return null;
            }
        }, callback);
    }

    public void updateRecentContactNewMessageCountAsync(int contactType, String contactId, int newMessageCount, IAsyncCallback<Void> callback) {
        // Sets the unread count to an absolute value rather than adjusting it; matching needs both
        // contactType and contactId.
        execSQLAsync("update [RecentContact] set newMessageCount=? where contactType = ? and contactId = ?", new Object[]{newMessageCount, contactType, contactId}, callback);
    }

    public void updateRecentContactNewMessageCountSync(int contactType, String contactId, int newMessageCount) {
        // Same statement as updateRecentContactNewMessageCountAsync, issued through execSQL with
        // no callback.
        execSQL("update [RecentContact] set newMessageCount=? where contactType = ? and contactId = ?", newMessageCount, contactType, contactId);
    }

    public void getContactTypeFromRecentContactAsync(long contactId, IAsyncCallback<List<Integer>> callback) {
        // Returns a list because one contactId may appear under several contact types; the unique
        // index covers only the pair.
        queryAsync(Integer.class, "select contactType from [RecentContact] where contactId = ?", new Object[]{contactId}, callback);
    }

    // 清除所有用户未读

    public void clearUnread() {
        // Treats stats 0 as unread, the same value getUnreadIdsAsync filters on, and flips it to 1
        // in all three message tables before zeroing every contact's counter, so counters and rows
        // agree afterwards. It takes no callback and is made of direct execSQL calls.
        execSQL("update [PrivateChatMessage] set stats = 1 where stats = 0");
        execSQL("update [GroupChatMessage] set stats = 1 where stats = 0");
        execSQL("update [PublishMessage] set stats = 1 where stats = 0");

        execSQL("update [RecentContact] set newMessageCount=0");
    }

    // privateMessage

    public void getUMSGByIdAsync(long id, IAsyncCallback<PrivateChatMessage> callback) throws DbException {
        // id is the message id stored on the row, separate from the sid used by the lookups and
        // overloads below.
        firstOrDefaultAsync(PrivateChatMessage.class, "select * from [PrivateChatMessage] where id = ?", new Object[]{id}, callback);
    }


    public void getUMSGBySidAsync(long sid, IAsyncCallback<PrivateChatMessage> callback) throws DbException {
        firstOrDefaultAsync(PrivateChatMessage.class, "select * from [PrivateChatMessage] where sid = ?", new Object[]{sid}, callback);
    }

    public PrivateChatMessage getUMSGBySid(long sid) {
        // Returns the row itself instead of passing it to a callback.
        return firstOrDefault(PrivateChatMessage.class, "select * from [PrivateChatMessage] where sid = ?", sid);
    }

    public void updateUMSG(long id, int stats, IAsyncCallback<Void> callback) {
        // Sets stats, the column that clearUnread and the unread queries read, on the row found by
        // id.
        execSQLAsync("update [PrivateChatMessage] set stats = ? where id = ?", new Object[]{stats, id}, callback);
    }

    public void updateUMSG(long sid, long id, long ts, IAsyncCallback<Void> callback) {
        // Finds the row by sid and writes the id and ts given for it; bind order is id, ts, sid,
        // unlike the parameter order.
        execSQLAsync("update [PrivateChatMessage] set id = ?,ts = ? where sid = ?", new Object[]{id, ts, sid}, callback);
    }

    public void updateUMSGStats(long sid, int stats, IAsyncCallback<Void> callback) {
        // Writes localStats, a column apart from stats, so the unread state is left alone.
        execSQLAsync("update [PrivateChatMessage] set localStats = ? where sid = ?", new Object[]{stats, sid}, callback);
    }

    /**
     * Merges a private message into RecentContact without storing the message itself;
     * insertUMSGAsync runs the same merge after saving the row, so a change to one merge rule
     * belongs in both.
     */
    public void updateUMSGRecentContact(final PrivateChatMessage newMsg, final boolean isSend, final boolean isUpdateNewMessageCount, IAsyncCallback<Void> callback) {
        startAsync(new ISyncWrapper<Void>() {
            @Override
            public Void run() {
                String text = MessageHelper.getImMessageText(newMsg);
                String contactId, name = null, image = null;
                User contactUser = null;
                if (isSend) {
                    // The contact is the other party: the recipient when sending, the sender when
                    // receiving.
                    contactId = newMsg.to;
                    contactUser = newMsg.toUser;
                } else {
                    contactId = newMsg.from;
                    contactUser = newMsg.fromUser;
                }
                // Without a user object the name and icon stay null and are written as null.
                if (contactUser != null) {
                    name = contactUser.userName;
                    image = contactUser.icon;
                }

                synchronized (mUpdateRecentContactLock) {
                    // Count, decision and write all happen under the lock so concurrent merges for
                    // one contact run one after another.
                    int numberOfRecords = firstOrDefault(Integer.class, "select count(*) from [RecentContact] where contactType = ? and contactId = ?", 0, contactId).intValue();
                    boolean hasRecentContact = numberOfRecords > 0;

                    if (!hasRecentContact) {
                        RecentContact recentContact = new RecentContact();
                        recentContact.contactName = name;
                        recentContact.icon = image;
                        recentContact.lastMessage = text;
                        // A new row starts at one unread only for a received message that should
                        // count; sent messages start at zero.
                        recentContact.newMessageCount = (!isSend && isUpdateNewMessageCount) ? 1 : 0;
                        // ts is in seconds and stored times in milliseconds: ts 1700000000 becomes
                        // 1700000000000, and a ts of 0 or less falls back to the current time.
                        recentContact.lastContactedTime = (newMsg.ts > 0) ? newMsg.ts * 1000 : new Date().getTime();
                        recentContact.contactType = 0;
                        recentContact.contactId = contactId;
                        recentContact.lastMsgId = newMsg.id;
                        recentContact.lastMsgSid = newMsg.sid;

                        replaceModel(recentContact);
                    } else {
                        int lastRecordId = 0;
                        long lastRecordTs = 0;
                        // Messages with a server id are ordered by id; those without one (id 0)
                        // are ordered by time.
                        if (newMsg.id != 0) {
                            lastRecordId = firstOrDefault(Integer.class,
                                    "select max(lastMsgId) from [RecentContact] where contactType = ? and contactId = ?",
                                    0, contactId).intValue();
                        } else {
                            lastRecordTs = firstOrDefault(Long.class,
                                    "select max(lastContactedTime) from [RecentContact] where contactType = ? and contactId = ?",
                                    0, contactId).longValue();
                        }

                        // the stored record is newer: only the unread count may change
                        boolean onlyUpdateIcon = newMsg.id != 0 ? lastRecordId > newMsg.id : lastRecordTs > newMsg.ts * 1000;
                        // Example: stored lastMsgId 120 with a new id 125 rewrites the row; a new
                        // id 118 leaves name, text and time as they are.
                        if (!onlyUpdateIcon) {
                            String template = "update [RecentContact] set contactName=?, icon=?, lastMessage=?";
                            // The counter increment is a literal clause with no placeholder, so
                            // the seven bound values keep the same order in both forms.
                            template += (!isSend && isUpdateNewMessageCount) ? ", newMessageCount=newMessageCount+1" : "";
                            // With an id the row records lastMsgId; without one it records the sid
                            // in lastMsgSid instead, leaving the other column as it was.
                            template += (newMsg.id != 0) ? ", lastMsgId = ?" : ", lastMsgSid = ?";
                            template += ", lastContactedTime = ? where contactType = ? and contactId = ?";

                            // Binds name, icon, text, id or sid, time in milliseconds, contact
                            // type 0 and the contact id, in template order.
                            execSQL(template, name, image, text, newMsg.id != 0 ? newMsg.id : newMsg.sid, (newMsg.ts > 0) ? newMsg.ts * 1000 : new Date().getTime(), 0, contactId);
                        } else if (!isSend && isUpdateNewMessageCount) {
                            execSQL("update [RecentContact] set newMessageCount=newMessageCount+1 where contactType = ? and contactId = ?", 0, contactId);
                        }
                    }

                    return null;
                }
            }
        }, callback);
    }

    /**
     * Saves the message row through replaceModel, then applies the same RecentContact merge as
     * updateUMSGRecentContact with contact type 0.
     */
    public void insertUMSGAsync(final PrivateChatMessage newMsg, final boolean isSend, final boolean isUpdateNewMessageCount, IAsyncCallback<Void> callback) {
        startAsync(new ISyncWrapper<Void>() {
            @Override
            public Void run() {
                // The message is stored before the lock is taken, so only the contact merge is
                // serialised.
                replaceModel(newMsg);

                String text = MessageHelper.getImMessageText(newMsg);
                String contactId, name = null, image = null;
                User contactUser = null;
                if (isSend) {
                    contactId = newMsg.to;
                    contactUser = newMsg.toUser;
                } else {
                    contactId = newMsg.from;
                    contactUser = newMsg.fromUser;
                }
                if (contactUser != null) {
                    name = contactUser.userName;
                    image = contactUser.icon;
                }

                synchronized (mUpdateRecentContactLock) {
                    int numberOfRecords = firstOrDefault(Integer.class, "select count(*) from [RecentContact] where contactType = ? and contactId = ?", 0, contactId).intValue();
                    boolean hasRecentContact = numberOfRecords > 0;

                    if (!hasRecentContact) {
                        RecentContact recentContact = new RecentContact();
                        recentContact.contactName = name;
                        recentContact.icon = image;
                        recentContact.lastMessage = text;
                        recentContact.newMessageCount = (!isSend && isUpdateNewMessageCount) ? 1 : 0;
                        recentContact.lastContactedTime = (newMsg.ts > 0) ? newMsg.ts * 1000 : new Date().getTime();
                        recentContact.contactType = 0;
                        recentContact.contactId = contactId;
                        recentContact.lastMsgId = newMsg.id;
                        recentContact.lastMsgSid = newMsg.sid;

                        replaceModel(recentContact);
                    } else {
                        int lastRecordId = 0;
                        long lastRecordTs = 0;
                        if (newMsg.id != 0) {
                            lastRecordId = firstOrDefault(Integer.class,
                                    "select max(lastMsgId) from [RecentContact] where contactType = ? and contactId = ?",
                                    0, contactId).intValue();
                        } else {
                            lastRecordTs = firstOrDefault(Long.class,
                                    "select max(lastContactedTime) from [RecentContact] where contactType = ? and contactId = ?",
                                    0, contactId).longValue();
                        }

                        // the stored record is newer: only the unread count may change
                        boolean onlyUpdateIcon = newMsg.id != 0 ? lastRecordId > newMsg.id : lastRecordTs > newMsg.ts * 1000;
                        // Same id-or-time ordering and seconds-to-milliseconds rule as
                        // updateUMSGRecentContact apply here.
                        if (!onlyUpdateIcon) {
                            String template = "update [RecentContact] set contactName=?, icon=?, lastMessage=?";
                            template += (!isSend && isUpdateNewMessageCount) ? ", newMessageCount=newMessageCount+1" : "";
                            template += (newMsg.id != 0) ? ", lastMsgId = ?" : ", lastMsgSid = ?";
                            template += ", lastContactedTime = ? where contactType = ? and contactId = ?";

                            execSQL(template, name, image, text, newMsg.id != 0 ? newMsg.id : newMsg.sid, (newMsg.ts > 0) ? newMsg.ts * 1000 : new Date().getTime(), 0, contactId);
                        } else if (!isSend && isUpdateNewMessageCount) {
                            execSQL("update [RecentContact] set newMessageCount=newMessageCount+1 where contactType = ? and contactId = ?", 0, contactId);
                        }
                    }

                    return null;
                }
            }
        }, callback);
    }

    /**
     * Loads the whole conversation with a user in ts order, then attaches sender and recipient
     * users from a uid map built once rather than one lookup per message.
     */
    public void getUMSGListByUidAsync(final long uid, IAsyncCallback<List<PrivateChatMessage>> callback) {
        startAsync(new ISyncWrapper<List<PrivateChatMessage>>() {
            @Override
            public List<PrivateChatMessage> run() {
                // Matches uid on either side, so both directions of the conversation are included.
                List<PrivateChatMessage> list = query(PrivateChatMessage.class, User.class, "select * from [PrivateChatMessage] where fromid = ? or toid = ? order by ts", uid, uid);
                if (list != null && list.size() > 0) {
                    HashMap<Long, User> userDics = getAllUserDict();

                    for (PrivateChatMessage msg : list) {
                        // from and to are parsed with Long.valueOf, so each must be a decimal
                        // number; values of 0 or below get no user, and a uid missing from [User]
                        // leaves the field null.
                        if (Long.valueOf(msg.from) > 0) {
                            msg.fromUser = userDics.get(Long.valueOf(msg.from));
                        }

                        if (Long.valueOf(msg.to) > 0) {
                            msg.toUser = userDics.get(Long.valueOf(msg.to));
                        }
                    }
                }

                return list;
            }
        }, callback);
    }

    // group message

    public void getGMSGByIdAsync(long id, IAsyncCallback<GroupChatMessage> callback) throws DbException {
        // Looks up a group message by its id column.
        firstOrDefaultAsync(GroupChatMessage.class, "select * from [GroupChatMessage] where id = ?", new Object[]{id}, callback);
    }

    public void getGMSGBySidAsync(long sid, IAsyncCallback<GroupChatMessage> callback) throws DbException {
        firstOrDefaultAsync(GroupChatMessage.class, "select * from [GroupChatMessage] where sid = ?", new Object[]{sid}, callback);
    }

    public GroupChatMessage getGMSGBySid(long sid) {
        return firstOrDefault(GroupChatMessage.class, "select * from [GroupChatMessage] where sid = ?", sid);
    }

    public void updateGMSG(long id, int stats, IAsyncCallback<Void> callback) {
        execSQLAsync("update [GroupChatMessage] set stats = ? where id = ?", new Object[]{stats, id}, callback);
    }

    public void updateGMSG(long sid, long id, long ts, IAsyncCallback<Void> callback) {
        execSQLAsync("update [GroupChatMessage] set id = ?,ts = ? where sid = ?", new Object[]{id, ts, sid}, callback);
    }

    public void updateGMSGStats(long sid, int stats, IAsyncCallback<Void> callback) {
        // localStats again, apart from the stats unread flag.
        execSQLAsync("update [GroupChatMessage] set localStats = ? where sid = ?", new Object[]{stats, sid}, callback);
    }

    /**
     * Merges a group message into RecentContact under contact type 2, keyed by the group id held
     * in to; name and icon come from the attached ChatGroup when present.
     */
    public void updateGMSGRecentContact(final GroupChatMessage newMsg, final boolean isSend, final boolean isUpdateNewMessageCount, IAsyncCallback<Void> callback) {
        startAsync(new ISyncWrapper<Void>() {
            @Override
            public Void run() {
                String contactId = newMsg.to, name = null, image = null;
                String text = MessageHelper.getImMessageText(newMsg);

                ChatGroup chatGroup = newMsg.group;
                if (chatGroup != null) {
                    name = chatGroup.name;
                    image = chatGroup.image;
                }

                if (!isSend) {
                    // For received messages the preview is prefixed with the sender's name, as
                    // "name: text"; fromUser must be set whenever isSend is false.
                    text = newMsg.fromUser.userName + ": " + text;
                }

                synchronized (mUpdateRecentContactLock) {
                    // Same locked count-then-insert-or-update merge as the private path, with
                    // contact type 2 in every query and binding.
                    int numberOfRecords = firstOrDefault(Integer.class, "select count(*) from [RecentContact] where contactType = ? and contactId = ?", 2, contactId).intValue();
                    boolean hasRecentContact = numberOfRecords > 0;

                    if (!hasRecentContact) {
                        RecentContact recentContact = new RecentContact();
                        recentContact.contactName = name;
                        recentContact.icon = image;
                        recentContact.lastMessage = text;
                        recentContact.newMessageCount = (!isSend && isUpdateNewMessageCount) ? 1 : 0;
                        recentContact.lastContactedTime = (newMsg.ts > 0) ? newMsg.ts * 1000 : new Date().getTime();
                        recentContact.contactType = 2;
                        recentContact.contactId = contactId;
                        recentContact.lastMsgId = newMsg.id;
                        recentContact.lastMsgSid = newMsg.sid;

                        replaceModel(recentContact);
                    } else {
                        int lastRecordId = 0;
                        long lastRecordTs = 0;
                        if (newMsg.id != 0) {
                            lastRecordId = firstOrDefault(Integer.class,
                                    "select max(lastMsgId) from [RecentContact] where contactType = ? and contactId = ?",
                                    2, contactId).intValue();
                        } else {
                            lastRecordTs = firstOrDefault(Long.class,
                                    "select max(lastContactedTime) from [RecentContact] where contactType = ? and contactId = ?",
                                    2, contactId).longValue();
                        }

                        // the stored record is newer: only the unread count may change
                        boolean onlyUpdateIcon = newMsg.id != 0 ? lastRecordId > newMsg.id : lastRecordTs > newMsg.ts * 1000;
                        if (!onlyUpdateIcon) {
                            String template = "update [RecentContact] set contactName=?, icon=?, lastMessage=?";
                            template += (!isSend && isUpdateNewMessageCount) ? ", newMessageCount=newMessageCount+1" : "";
                            template += (newMsg.id != 0) ? ", lastMsgId = ?" : ", lastMsgSid = ?";
                            template += ", lastContactedTime = ? where contactType = ? and contactId = ?";

                            execSQL(template, name, image, text, newMsg.id != 0 ? newMsg.id : newMsg.sid, (newMsg.ts > 0) ? newMsg.ts * 1000 : new Date().getTime(), 2, contactId);
                        } else if (!isSend && isUpdateNewMessageCount) {
                            execSQL("update [RecentContact] set newMessageCount=newMessageCount+1 where contactType = ? and contactId = ?", 2, contactId);
                        }
                    }

                    return null;
                }
            }
        }, callback);
    }

    /**
     * Stores the group message row, then runs the same group merge as updateGMSGRecentContact.
     */
    public void insertGMSGAsync(final GroupChatMessage newMsg, final boolean isSend, final boolean isUpdateNewMessageCount, IAsyncCallback<Void> callback) {
        startAsync(new ISyncWrapper<Void>() {
            @Override
            public Void run() {
                replaceModel(newMsg);
                String contactId = newMsg.to, name = null, image = null;
                String text = MessageHelper.getImMessageText(newMsg);

                ChatGroup chatGroup = newMsg.group;
                if (chatGroup != null) {
                    name = chatGroup.name;
                    image = chatGroup.image;
                }

                if (!isSend) {
                    text = newMsg.fromUser.userName + ": " + text;
                }

                synchronized (mUpdateRecentContactLock) {
                    int numberOfRecords = firstOrDefault(Integer.class, "select count(*) from [RecentContact] where contactType = ? and contactId = ?", 2, contactId).intValue();
                    boolean hasRecentContact = numberOfRecords > 0;

                    if (!hasRecentContact) {
                        RecentContact recentContact = new RecentContact();
                        recentContact.contactName = name;
                        recentContact.icon = image;
                        recentContact.lastMessage = text;
                        recentContact.newMessageCount = (!isSend && isUpdateNewMessageCount) ? 1 : 0;
                        recentContact.lastContactedTime = (newMsg.ts > 0) ? newMsg.ts * 1000 : new Date().getTime();
                        recentContact.contactType = 2;
                        recentContact.contactId = contactId;
                        recentContact.lastMsgId = newMsg.id;
                        recentContact.lastMsgSid = newMsg.sid;

                        replaceModel(recentContact);
                    } else {
                        int lastRecordId = 0;
                        long lastRecordTs = 0;
                        if (newMsg.id != 0) {
                            lastRecordId = firstOrDefault(Integer.class,
                                    "select max(lastMsgId) from [RecentContact] where contactType = ? and contactId = ?",
                                    2, contactId).intValue();
                        } else {
                            lastRecordTs = firstOrDefault(Long.class,
                                    "select max(lastContactedTime) from [RecentContact] where contactType = ? and contactId = ?",
                                    2, contactId).longValue();
                        }

                        // the stored record is newer: only the unread count may change
                        boolean onlyUpdateIcon = newMsg.id != 0 ? lastRecordId > newMsg.id : lastRecordTs > newMsg.ts * 1000;
                        if (!onlyUpdateIcon) {
                            String template = "update [RecentContact] set contactName=?, icon=?, lastMessage=?";
                            template += (!isSend && isUpdateNewMessageCount) ? ", newMessageCount=newMessageCount+1" : "";
                            template += (newMsg.id != 0) ? ", lastMsgId = ?" : ", lastMsgSid = ?";
                            template += ", lastContactedTime = ? where contactType = ? and contactId = ?";

                            execSQL(template, name, image, text, newMsg.id != 0 ? newMsg.id : newMsg.sid, (newMsg.ts > 0) ? newMsg.ts * 1000 : new Date().getTime(), 2, contactId);
                        } else if (!isSend && isUpdateNewMessageCount) {
                            execSQL("update [RecentContact] set newMessageCount=newMessageCount+1 where contactType = ? and contactId = ?", 2, contactId);
                        }
                    }

                    return null;
                }
            }
        }, callback);
    }

    public void getGMSGListByGidAsync(String gid, IAsyncCallback<List<GroupChatMessage>> callback) {
        // The inner join keeps only messages whose sender uid has a [User] row, and each result
        // row maps to a message plus a User.
        queryAsync(GroupChatMessage.class, User.class,
                "select cm.*,u.* from [GroupChatMessage] as cm inner join [User] as u on cm.toid = ? and cm.fromid = u.uid order by ts",
                new Object[]{gid}, callback);
    }

    // publish msg

    public void updatePMSG(long pmsgId, int stats, IAsyncCallback<Void> callback) {
        // PublishMessage rows are found by id; stats is the same unread flag as in the chat
        // tables.
        execSQLAsync("update [PublishMessage] set stats = ? where id = ?", new Object[]{stats, pmsgId}, callback);
    }

    public void getPMSGByIdAsync(long id, IAsyncCallback<PublishMessage> callback) throws DbException {
        firstOrDefaultAsync(PublishMessage.class, "select * from [PublishMessage] where id = ?", new Object[]{id}, callback);
    }

    public void insertPMSGAsync(final PublishMessage newMsg, IAsyncCallback<Void> callback) {
        startAsync(new ISyncWrapper<Void>() {
            @Override
            public Void run() {
                // Stores the publish message only; RecentContact is left untouched.
                replaceModel(newMsg);

                return null;
            }
        }, callback);
    }

    /**
     * Stores a service message and merges it into the type 1 RecentContact row of its sender;
     * pmsgid is the value compared against and stored as lastMsgId.
     */
    public void insertRealPMSGAsync(final ServiceChatMessage newMsg, final boolean isSend, final boolean isUpdateNewMessageCount, final long pmsgid, IAsyncCallback<Void> callback) {
        startAsync(new ISyncWrapper<Void>() {
            @Override
            public Void run() {
                replaceModel(newMsg);

                String text = MessageHelper.getImMessageText(newMsg);
                // The sender id becomes the contact id as text, e.g. 88 becomes "88", matching how
                // contactId is bound elsewhere.
                String contactId = "" + newMsg.fromUserId, name = null, image = null;

                if (newMsg.fromUser != null) {
                    name = newMsg.fromUser.userName;
                    image = newMsg.fromUser.icon;
                }

                synchronized (mUpdateRecentContactLock) {
                    int numberOfRecords = firstOrDefault(Integer.class, "select count(*) from [RecentContact] where contactType = ? and contactId = ?", 1, contactId).intValue();
                    boolean hasRecentContact = numberOfRecords > 0;

                    if (!hasRecentContact) {
                        RecentContact recentContact = new RecentContact();
                        recentContact.contactName = name;
                        recentContact.icon = image;
                        recentContact.lastMessage = text;
                        recentContact.newMessageCount = (!isSend && isUpdateNewMessageCount) ? 1 : 0;
                        // createTime is in seconds, e.g. 1700000000 becomes 1700000000000 ms; 0 or
                        // less uses the current time.
                        recentContact.lastContactedTime = (newMsg.createTime > 0) ? newMsg.createTime * 1000 : new Date().getTime();
                        recentContact.contactType = 1;
                        recentContact.contactId = contactId;
                        recentContact.lastMsgId = pmsgid;

                        replaceModel(recentContact);
                    } else {
                        // the stored record is newer: only the unread count may change
                        boolean onlyUpdateIcon = firstOrDefault(Integer.class,
                                "select max(lastMsgId) from [RecentContact] where contactType = ? and contactId = ?",
                                1, contactId).intValue() > pmsgid;
                        // Unlike the chat paths, ordering uses only pmsgid against the stored
                        // maximum lastMsgId; there is no time fallback and lastMsgSid is not
                        // written.
                        if (!onlyUpdateIcon) {
                            String template = "update [RecentContact] set contactName=?, icon=?, lastMessage=?";
                            template += (!isSend && isUpdateNewMessageCount) ? ", newMessageCount=newMessageCount+1" : "";
                            template += ", lastMsgId = ?";
                            template += ", lastContactedTime = ? where contactType = ? and contactId = ?";

                            execSQL(template, name, image, text, pmsgid, (newMsg.createTime > 0) ? newMsg.createTime * 1000 : new Date().getTime(), 1, contactId);
                        } else if (!isSend && isUpdateNewMessageCount) {
                            execSQL("update [RecentContact] set newMessageCount=newMessageCount+1 where contactType = ? and contactId = ?", 1, contactId);
                        }
                    }

                    return null;
                }
            }
        }, callback);
    }


    // group

    public void getChatGroupByGidAsync(long gid, IAsyncCallback<ChatGroup> callback) throws DbException {
        // Single chat group by gid.
        firstOrDefaultAsync(ChatGroup.class, "select * from [ChatGroup] where gid = ?", new Object[]{gid}, callback);
    }

    public void getChatGroupsByGidsAsync(IAsyncCallback<List<ChatGroup>> callback, Long... ids) throws DbException {
        // Comma-joined Long ids, as in getUsersByUidsAsync.
        String sql = String.format("select * from [ChatGroup] where gid in (%s)", TextUtils.join(",", ids));
        queryAsync(ChatGroup.class, sql, null, callback);
    }

    public void deleteChatGroupByGidAsync(final long gid, final IAsyncCallback<Void> complete) {
        // Deletes the group, then its members. If the group delete fails, complete still gets
        // onComplete(null) and no member delete runs; on success complete receives the member
        // delete's result.
        execSQLAsync("delete from [ChatGroup] where gid = ?", new Object[]{gid}, new IAsyncCallback<Void>() {
            @Override
            public void onError(ErrorInfo info) {
                complete.onComplete(null);
            }

            @Override
            public void onComplete(Void result) {
                deleteChatGroupMemberByGidAsync(gid, complete);
            }
        });
    }

    public void deleteChatGroupsByGidsAsync(final IAsyncCallback<Void> complete, final Long... gids) {
        // Batch form of deleteChatGroupByGidAsync with the same chaining: members are deleted only
        // after the groups' statement succeeds.
        execSQLAsync(String.format("delete from [ChatGroup] where gid in (%s)", TextUtils.join(",", gids)), new Object[]{}, new IAsyncCallback<Void>() {
            @Override
            public void onError(ErrorInfo info) {
                complete.onComplete(null);
            }

            @Override
            public void onComplete(Void result) {
                // Passes the original gids on, so the member delete uses the same id list.
                deleteChatGroupMembersByGidsAsync(complete, gids);
            }
        });
    }

    public void deleteChatGroupAndMsgByGidAsync(final long gid, final IAsyncCallback<Void> callback) {
        // Clears one chat group in a single background task: its messages, its type 2
        // RecentContact row, the group and its members, in that order.
        startAsync(new ISyncWrapper<Void>() {
            @Override
            public Void run() {
                execSQL("delete from [GroupChatMessage] where toid = ?", gid);
                execSQL("delete from [RecentContact] where contactType = ? and contactId = ?", 2, gid);
                execSQL("delete from [ChatGroup] where gid = ?", gid);
                execSQL("delete from [ChatGroupMember] where gid = ?", gid);

                return null;
            }
        }, callback);
    }

    public void deleteChatGroupAndMsgByGidsAsync(final IAsyncCallback<Void> callback, final Long... gids) {
        startAsync(new ISyncWrapper<Void>() {
            @Override
            public Void run() {
                // The Long ids are joined once and reused in four in lists; contact type 2 is the
                // only bound value.
                String ids = TextUtils.join(",", gids);
                execSQL(String.format("delete from [GroupChatMessage] where toid in (%s)", ids));
                execSQL(String.format("delete from [RecentContact] where contactType = ? and contactId in (%s)", ids), 2);
                execSQL(String.format("delete from [ChatGroup] where gid in (%s)", ids));
                execSQL(String.format("delete from [ChatGroupMember] where gid in (%s)", ids));

                return null;
            }
        }, callback);
    }

    // group member

    public void getChatGroupMemberListAsync(long gid, IAsyncCallback<List<ChatGroup.ChatGroupMember>> callback) {
        queryAsync(ChatGroup.ChatGroupMember.class, "select * from [ChatGroupMember] where gid = ?", new Object[]{gid}, callback);
    }

    public List<ChatGroup.ChatGroupMember> getChatGroupMemberList(long gid) {
        // Returns the member list directly instead of through a callback.
        return query(ChatGroup.ChatGroupMember.class, "select * from [ChatGroupMember] where gid = ?", gid);
    }

    public void deleteChatGroupMemberByGidAsync(long gid, IAsyncCallback<Void> complete) {
        // Removes members only; the ChatGroup row stays.
        execSQLAsync("delete from [ChatGroupMember] where gid = ?", new Object[]{gid}, complete);
    }

    public void deleteChatGroupMembersByGidsAsync(final IAsyncCallback<Void> complete, final Long... gids) {
        execSQLAsync(String.format("delete from [ChatGroupMember] where gid in (%s)", TextUtils.join(",", gids)), new Object[]{}, complete);
    }

    public void getChatGroupListAsync(IAsyncCallback<List<ChatGroup>> callback) {
        // Left join so groups with no RecentContact row are still listed, sorted by name; a recent
        // row matches only with contactType 2. Each result row maps to a ChatGroup plus a
        // RecentContact.
        queryAsync(ChatGroup.class, RecentContact.class, "select dg.*,rc.* from [ChatGroup] as dg left join [RecentContact] as rc on dg.gid = rc.contactId and rc.contactType = 2 order by dg.name",
                null, callback);
    }

    // PublishAccount

    public void getPublishAccountByPidAsync(long pid, IAsyncCallback<PublishAccount> callback) throws DbException {
        firstOrDefaultAsync(PublishAccount.class, "select * from [PublishAccount] where pid = ?", new Object[]{pid}, callback);
    }

    public void getPublishAccountAsync(IAsyncCallback<List<PublishAccount>> callback) throws DbException {
        queryAsync(PublishAccount.class, "select * from [PublishAccount]", null, callback);
    }

    public void getPublishAccountsByPidsAsync(IAsyncCallback<List<PublishAccount>> callback, Long... ids) throws DbException {
        // Same comma-joined id list as the other batch lookups.
        String sql = String.format("select * from [PublishAccount] where pid in (%s)", TextUtils.join(",", ids));
        queryAsync(PublishAccount.class, sql, null, callback);
    }

    public void updateChatMessageContentReadedAsync(final ChatMessage msg, IAsyncCallback<Void> callback) {
        // Picks the message table from the runtime type of msg; any other type is reported through
        // the crash reporter as a caught exception rather than thrown.
        String table = null;
        if (msg instanceof PrivateChatMessage) {
            table = "PrivateChatMessage";
        } else if (msg instanceof GroupChatMessage) {
            table = "GroupChatMessage";
        } else {
            String message = "不支持的msg type";
            CrashReport.postCatchedException(new CrashReportException(message, new RuntimeException()));
        }

        // Writes the raw content and isReaded to the row matching msg.id.
        execSQLAsync(String.format("update [%s] set content = ?,isReaded=? where id = ?", table), new Object[]{msg.getRawContent(), msg.isReaded, msg.id}, callback);
    }

    public void getUnreadIdsAsync(int sessionType, String contactId, int count, IAsyncCallback<List<Long>> callback) throws DbException {
        // Picks table and key column from the session type (0 private by sender, 2 group by group
        // id, 1 publish by sender) and returns ids of unread rows, newest first. With count 20,
        // limit 0,20 keeps the newest twenty. For any other type no query runs and the callback is
        // not invoked.
        String table = null;
        String key = null;

        if (sessionType == 0) {
            table = "PrivateChatMessage";
            key = "fromid";
        } else if (sessionType == 2) {
            table = "GroupChatMessage";
            key = "toid";
        } else if (sessionType == 1) {
            table = "PublishMessage";
            key = "fromid";
        }

        if (table != null) {
            // contactId and the stats value 0 are bound; table, key and count are written into the
            // text from the fixed choices above and the int argument.
            queryAsync(Long.class, "select id from [" + table + "] where " + key + " = ? and stats = ? order by id desc limit 0," + count, new Object[]{contactId, 0}, callback);
        }
    }

    /**
     * 获取某个联系人的所有未读消息id
     */
    public void getUnreadIdsSimpleAsync(int sessionType, String contactId, int count, IAsyncCallback<List<Long>> callback) throws DbException {
        // Same table and key choice as getUnreadIdsAsync, but returns every unread id with no cap.
        String table = null;
        String key = null;

        if (sessionType == 0) {
            table = "PrivateChatMessage";
            key = "fromid";
        } else if (sessionType == 2) {
            table = "GroupChatMessage";
            key = "toid";
        } else if (sessionType == 1) {
            table = "PublishMessage";
            key = "fromid";
        }

        if (table != null) {
            queryAsync(Long.class, "select id from [" + table + "] where " + key + " = ? and stats = ? order by id desc", new Object[]{contactId, 0}, callback);
        }
    }

    public void getUnreadCountAsync(String contactId, IAsyncCallback<Integer> callback) {
        // Reads the counter kept in RecentContact rather than counting message rows; matches
        // contactId only, so the first row across contact types is used.
        firstOrDefaultAsync(Integer.class, "select newMessageCount from RecentContact where contactId = ?", new Object[]{contactId}, callback);
    }

    public int getUnreadCountSync(String contactId) {
        // A null result becomes 0, so an unknown contact reads as zero unread.
        Integer integer = firstOrDefault(int.class, "select newMessageCount from RecentContact where contactId = ?", contactId);
        return integer == null ? 0 : integer;
    }

    /**
     * Renames and re-icons one contact under the merge lock so it cannot interleave with a merge's
     * count-then-write sequence.
     */
    public void updateRecentContactNameIcon(final int contactType, final long contactId, final String name, final String icon, IAsyncCallback<Void> callback) {
        startAsync(new ISyncWrapper<Void>() {
            @Override
            public Void run() {
                synchronized (mUpdateRecentContactLock) {
                    execSQL("update [RecentContact] set contactName=?, icon=? where contactType = ? and contactId = ?", name, icon, contactType, contactId);
                }
                return null;
            }
        }, callback);
    }


    @Override
    protected int getDbVersion() {
        // Reports DbVersion to the base class.
        return DbVersion;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LinkedList<String> sqls = getSqlsByAssets("db_user_create.sql");

        // Runs every statement getSqlsByAssets returns for the db_user_create.sql asset in one
        // transaction: if any throws, endTransaction runs without setTransactionSuccessful and
        // none are kept.
        db.beginTransaction();
        try {
            for (String item : sqls) {
                db.execSQL(item);
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // Applies one migration per loop pass and advances oldVersion each time, so a database
            // at 16 opened with newVersion 20 runs 16 to 17, 17 to 18, 18 to 19 and 19 to 20.
            while (oldVersion < newVersion) {
                switch (oldVersion) {
                    case 12:
                        upgradeDbFromV12ToV13(db);
                        oldVersion = 13;
                        break;
                    case 13:
                        upgradeDbFromV13ToV14(db);
                        oldVersion = 14;
                        break;
                    case 14:
                        upgradeDbFromV14ToV15(db);
                        oldVersion = 15;
                        break;
                    case 15:
                        upgradeDbFromV15ToV16(db);
                        oldVersion = 16;
                        break;
                    case 16:
                        upgradeDbFromV16ToV17(db);
                        oldVersion = 17;
                        break;
                    case 17:
                        upgradeDbFromV17ToV18(db);
                        oldVersion = 18;
                        break;
                    case 18:
                        upgradeDbFromV18ToV19(db);
                        oldVersion = 19;
                        break;
                    case 19:
                        upgradeDbFromV19ToV20(db);
                        // Version 20 is the last step, so the method returns straight away.
                        return;
                    default:
                        // Versions without a case, such as any below 12, leave without changes.
                        return;
                }
            }
        } catch (Throwable e) {
            // A failure in any step stops the remaining steps and is not rethrown; the stack trace
            // is printed and a short toast is posted to the main thread, where Toast has to run.
            e.printStackTrace();

            App.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(App.getAppContext(), "升级数据库失败，您可能无法正常使用APP！", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void upgradeDbFromV12ToV13(SQLiteDatabase db) {
        // Adds VIP flags to users and topic authors; the NOT NULL columns need DEFAULT 0 so
        // existing rows get a value.
        db.execSQL("ALTER TABLE User ADD COLUMN isVipp INT NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE Topic ADD COLUMN honorIconUrl VARCHAR(300)");
        db.execSQL("ALTER TABLE Topic ADD COLUMN authorIsVipp  INT NOT NULL DEFAULT 0");
    }

    private void upgradeDbFromV13ToV14(SQLiteDatabase db) {
        // 'Group' is quoted because GROUP is an SQL keyword; each new NOT NULL column carries a
        // default for existing rows.
        db.execSQL("ALTER TABLE 'Group' ADD COLUMN banji INT NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE 'Group' ADD COLUMN nianji INT NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE 'Group' ADD COLUMN avatar VARCHAR(300)");
        db.execSQL("ALTER TABLE 'Group' ADD COLUMN banner VARCHAR(300)");
        db.execSQL("ALTER TABLE 'Group' ADD COLUMN sign NVARCHAR(100)");
    }

    private void upgradeDbFromV14ToV15(SQLiteDatabase db) {
        // Class poem, vow and song columns; all are nullable, so old rows read as null.
        db.execSQL("ALTER TABLE 'Group' ADD COLUMN poemName NVARCHAR(100)");
        db.execSQL("ALTER TABLE 'Group' ADD COLUMN poemContent NVARCHAR(600)");
        db.execSQL("ALTER TABLE 'Group' ADD COLUMN vow NVARCHAR(600)");
        db.execSQL("ALTER TABLE 'Group' ADD COLUMN songName NVARCHAR(100)");
        db.execSQL("ALTER TABLE 'Group' ADD COLUMN songLyric NVARCHAR(600)");
        db.execSQL("ALTER TABLE 'Group' ADD COLUMN songContent VARCHAR(300)");
    }

    private void upgradeDbFromV15ToV16(SQLiteDatabase db) {
        // VIP levels for users and topic authors, defaulting to 0.
        db.execSQL("ALTER TABLE 'User' ADD COLUMN vipLevel INT NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE 'User' ADD COLUMN vippLevel INT NOT NULL DEFAULT 0");

        db.execSQL("ALTER TABLE 'Topic' ADD COLUMN authorVipLevel INT NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE 'Topic' ADD COLUMN authorVippLevel INT NOT NULL DEFAULT 0");
    }

    private void upgradeDbFromV16ToV17(SQLiteDatabase db) {
        // Teacher uid defaults to 0 for existing groups; the name stays null.
        db.execSQL("ALTER TABLE 'Group' ADD COLUMN teacherUid BIGINT NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE 'Group' ADD COLUMN teacherUserName NVARCHAR(50)");
    }

    private void upgradeDbFromV17ToV18(SQLiteDatabase db) {
        // Creates the IM tables: chat groups, members unique per gid and uid, publish accounts,
        // and the private, group and publish message tables, each with a unique message id.
        db.execSQL("CREATE TABLE [ChatGroup] ([gid] BIGINT NOT NULL,[name] NVARCHAR(50) NOT NULL,[image] VARCHAR(255),[max_members] INT NOT NULL,[setting] BIGINT,[version] INT NOT NULL)");
        db.execSQL("CREATE UNIQUE INDEX [im_group_gid] ON [ChatGroup] ([gid])");
        db.execSQL("CREATE TABLE [ChatGroupMember] ([id] INTEGER PRIMARY KEY,[gid] BIGINT NOT NULL,[uid] BIGINT NOT NULL,[nickname] NVARCHAR(128) NOT NULL,[permission] BIGINT)");
        db.execSQL("CREATE UNIQUE INDEX [im_group_member] ON [ChatGroupMember] ([gid],[uid])");
        db.execSQL("CREATE INDEX [im_group_members] ON [ChatGroupMember] ([gid])");
        db.execSQL("CREATE TABLE [PublishAccount] ([pid] BIGINT NOT NULL,[name] NVARCHAR(128) NOT NULL,[logo] VARCHAR(255),[introduction] TEXT)");
        db.execSQL("CREATE UNIQUE INDEX [im_publish_id] ON [PublishAccount] ([pid])");

        db.execSQL("CREATE TABLE [PrivateChatMessage] ([rawid] INTEGER PRIMARY KEY,[fromid] VARCHAR(128) NOT NULL,[toid] VARCHAR(128) NOT NULL,[id] BIGINT,[sid] BIGINT,[ts] INT NOT NULL,[stats] INT NOT NULL,[msg] TEXT,[isReaded] INT NOT NULL,[contentType] INT NOT NULL,[content] TEXT,[localStats] INT NOT NULL)");
        db.execSQL("CREATE UNIQUE INDEX [im_private_message_id] ON [PrivateChatMessage] ([id])");
        db.execSQL("CREATE TABLE [GroupChatMessage] ([rawid] INTEGER PRIMARY KEY,[fromid] VARCHAR(128) NOT NULL,[toid] VARCHAR(128) NOT NULL,[id] BIGINT,[sid] BIGINT,[ts] INT NOT NULL,[stats] INT NOT NULL,[msg] TEXT,[gver] INT,[isReaded] INT NOT NULL,[contentType] INT NOT NULL,[content] TEXT,[localStats] INT NOT NULL)");
        db.execSQL("CREATE UNIQUE INDEX [im_group_message_id] ON [GroupChatMessage] ([id])");
        db.execSQL("CREATE TABLE [PublishMessage] ([fromid] VARCHAR(128) NOT NULL,[id] BIGINT NOT NULL,[ts] INT NOT NULL,[stats] INT NOT NULL,[pmsgid] VARCHAR(255) NOT NULL)");
        db.execSQL("CREATE UNIQUE INDEX [im_publish_message_id] ON [PublishMessage] ([id])");

        // The old recent list and discussion tables are dropped with their rows; RecentContact is
        // rebuilt with a unique index on (contactType, contactId), so at most one row exists per
        // contact of a given type.
        db.execSQL("DROP TABLE [RecentContact]");
        db.execSQL("DROP TABLE [DiscussGroup]");
        db.execSQL("DROP TABLE [SingleChatMessage]");
        db.execSQL("DROP TABLE [DiscussGroupChatMessage]");

        db.execSQL("CREATE TABLE [RecentContact] ([id] INTEGER PRIMARY KEY,[contactName] NVARCHAR(50),[icon] VARCHAR(300),[lastMessage] TEXT,[newMessageCount] INT NOT NULL,[lastContactedTime] BIGINT NOT NULL,[contactType] INT NOT NULL,[contactId] BIGINT NOT NULL, [lastMsgId] BIGINT NOT NULL, [lastMsgSid] BIGINT NOT NULL)");
        db.execSQL("CREATE UNIQUE INDEX [i_recentcontact_contact] ON [RecentContact] ([contactType],[contactId])");
    }

    private void upgradeDbFromV18ToV19(SQLiteDatabase db) {
        // Nullable column, so existing groups read null.
        db.execSQL("ALTER TABLE 'Group' ADD COLUMN defaultChatGroup BIGINT");
    }
    private void upgradeDbFromV19ToV20(SQLiteDatabase db) {
        // Two nullable BIGINT columns added to existing groups.
        db.execSQL("ALTER TABLE 'Group' ADD COLUMN upstreamid BIGINT");
        db.execSQL("ALTER TABLE 'Group' ADD COLUMN schoolid BIGINT");
    }
    private HashMap<Long, User> getAllUserDict() {
        // Builds a uid to User map from every stored user; if a uid repeats, the later row wins.
        List<User> userList = query(User.class, "select * from [User]");
        HashMap<Long, User> ret = new HashMap<Long, User>();
        for (User user : userList) {
            ret.put(user.uid, user);
        }

        return ret;
    }

    private void deleteOldTopics(long gid, int limit) {
        // Finds the createTime of the limit-th newest topic in the group: the offset is limit - 1,
        // so limit 50 reads the 50th row. Only a time above 0 leads to the delete.
        long minTime = firstOrDefault(long.class,
                "select createTime from [Topic] where groupId = ? order by createTime desc limit ?,1", gid, limit - 1)
                .longValue();
        if (minTime > 0)
            execSQL("delete from [Topic] where createTime < ?", minTime);
    }

    private DiscussGroup getDiscussGroupByJid(String jid) {
        // Looks up one DiscussGroup row by jid.
        return firstOrDefault(DiscussGroup.class, "select * from [DiscussGroup] where jid = ?", jid);
    }

    private RecentContact getRecentContactByContactId(String contactId) {
        // Matches contactId alone; the first row found is returned, whatever its contactType.
        return firstOrDefault(RecentContact.class, "select * from [RecentContact] where contactId = ?", contactId);
    }
}
