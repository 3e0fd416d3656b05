/*
 * Has one test per database: the user database after the teacher logs in, and the global database,
 * which needs no login. Each test first uses assertColumns to check that every column the mapping
 * writes exists in its table. It then writes models through the services' replace and insert calls
 * and reads them back through their getters, including values joined from other tables. Each write
 * is followed by reading its Result, so later reads see the rows.
 */
package com.welnoto.ischool.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welnoto.ischool.AppTest;
import com.welnoto.ischool.im.model.ChatGroup;
import com.welnoto.ischool.im.model.GroupChatMessage;
import com.welnoto.ischool.im.model.PrivateChatMessage;
import com.welnoto.ischool.im.model.PublishAccount;
import com.welnoto.ischool.im.model.PublishMessage;
import com.welnoto.ischool.im.model.RecentContact;
import com.welnoto.ischool.model.Ad;
import com.welnoto.ischool.model.Banner;
import com.welnoto.ischool.model.DiscoverAd;
import com.welnoto.ischool.model.DiscoverService;
import com.welnoto.ischool.model.DiscoverServiceNew;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.model.ServiceChatMessage;
import com.welnoto.ischool.model.Topic;
import com.welnoto.ischool.model.User;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;

/**
 * The create scripts (assets db_user_create.sql, db_global_create.sql) make a table for each stored
 * model with a column for each mapped field, and data goes in and comes back through the services.
 */
public class SchemaTest extends AppTest {

    @Before
    public void showSqliteErrors() {
        // Routes Robolectric's log to standard output so SQLite errors show in the test output.
        ShadowLog.stream = System.out;
    }

    @Test
    public void userDataIsStoredAndReadBack() {
        // The user database belongs to the logged-in account, so login comes first.
        login("teacher", "teach1234");
        UserDbService db = UserDbService.getCurrentUserInstance();
        assertColumns(db, User.class, Group.class, Topic.class, ServiceChatMessage.class, ChatGroup.class,
                ChatGroup.ChatGroupMember.class, PublishAccount.class, PrivateChatMessage.class,
                GroupChatMessage.class, PublishMessage.class, RecentContact.class);

        Group group = new Group();
        group.gid = 301;
        group.nickName = "三年级1班";
        group.teacherUid = 11;
        group.schoolid = 300;
        User parent = user(12, "李家长");
        ChatGroup chat = new ChatGroup();
        chat.gid = 501;
        chat.name = "三年级1班家长群";
        chat.max_members = 100;
        ChatGroup.ChatGroupMember member = new ChatGroup.ChatGroupMember();
        member.gid = 501;
        member.uid = 12;
        member.nickname = "李家长";
        store(db, group);
        store(db, user(11, "王"));
        // A second store of uid 11 replaces the row. The users table ends with two rows, and uid
        // 11 carries the later name.
        store(db, user(11, "王老师"), parent);   // by uid: replaces
        store(db, chat);
        store(db, member);

        GroupChatMessage gm = new GroupChatMessage();
        gm.from = "12";
        gm.to = "501";
        gm.id = 9001;
        gm.setContent("大家好", 0, true);
        gm.fromUser = parent;
        gm.group = chat;
        Result<Void> stored = new Result<>();
        db.insertGMSGAsync(gm, false, true, stored);
        // The test reads the insert's Result before going on, so the next insert and the reads see
        // this row.
        stored.get();
        PrivateChatMessage pm = new PrivateChatMessage();
        pm.from = "11";
        pm.to = "12";
        pm.sid = 77;
        pm.setContent("明天见", 0, true);
        pm.toUser = parent;
        stored = new Result<>();
        db.insertUMSGAsync(pm, true, false, stored);
        stored.get();

        Result<List<Group>> groups = new Result<>();
        db.getGroupListAsync(groups);
        assertEquals(1, groups.get().size());
        assertEquals("三年级1班", groups.get().get(0).nickName);
        assertEquals(300, groups.get().get(0).schoolid);
        Result<List<User>> users = new Result<>();
        db.getUserListAsync(users);
        // Two users, not three, because uid 11 was replaced rather than added.
        assertEquals(2, users.get().size());
        Result<User> teacher = new Result<>();
        db.getUserByUidAsync(11, teacher);
        assertEquals("王老师", teacher.get().userName);

        Result<List<GroupChatMessage>> gms = new Result<>();
        db.getGMSGListByGidAsync("501", gms);
        assertEquals("大家好", gms.get().get(0).getContent());
        assertEquals("李家长", gms.get().get(0).fromUser.userName);   // joined from User
        Result<List<PrivateChatMessage>> pms = new Result<>();
        db.getUMSGListByUidAsync(12, pms);
        assertEquals("明天见", pms.get().get(0).msg);
        assertEquals("李家长", pms.get().get(0).toUser.userName);

        Result<List<ChatGroup>> chats = new Result<>();
        db.getChatGroupListAsync(chats);
        ChatGroup read = chats.get().get(0);
        // The member stored apart from the chat group is attached when the group is read.
        assertEquals(1, read.members.size());
        // No RecentContact was stored directly, so this row comes from the group message insert.
        // Its text is the sender's name, a colon and the message.
        assertEquals("李家长: 大家好", read.lastContactRecord.lastMessage);   // joined from RecentContact
        Result<List<RecentContact>> contacts = new Result<>();
        db.getRecentContactListAsync(contacts);
        // One recent contact for each of the two inserted messages: the group chat and the private
        // chat.
        assertEquals(2, contacts.get().size());
        Result<Integer> unread = new Result<>();
        db.getNewMessageCountAsync(unread);
        // Of the two stored messages, one counts as new.
        assertEquals(1, (int) unread.get());
    }

    @Test
    public void globalDataIsStoredAndReadBack() {
        GlobalDbService db = GlobalDbService.getInstance();
        assertColumns(db, Ad.class, DiscoverService.class, Banner.class, DiscoverAd.class, DiscoverServiceNew.class);

        DiscoverServiceNew a = new DiscoverServiceNew(), b = new DiscoverServiceNew();
        a.sid = 1;
        a.title = "成绩";
        b.sid = 2;
        b.title = "作业";
        b.isNew = true;
        b.groupNum = 3;
        Result<Void> stored = new Result<>();
        // The whole list of services is written in one call.
        db.replaceDiscoverServicesNewAsync(Arrays.asList(a, b), stored);
        stored.get();
        Banner banner = new Banner();
        banner.bid = 5;
        banner.title = "开学";
        banner.image = "http://127.0.0.1/b.png";
        stored = new Result<>();
        db.replaceDiscoverBannerListAsync(Arrays.asList(banner), stored);
        stored.get();

        Result<List<DiscoverServiceNew>> services = new Result<>();
        db.getDiscoverServiceNewListAsync(services);
        assertEquals(2, services.get().size());
        // The service with sid 2 reads back first, so the order is not by ascending sid. The isNew
        // and groupNum values survive the round trip.
        assertEquals("作业", services.get().get(0).title);
        assertTrue(services.get().get(0).isNew);
        assertEquals(3, services.get().get(0).groupNum);
        Result<List<Banner>> banners = new Result<>();
        db.getDiscoverBannerListAsync(banners);
        assertEquals("开学", banners.get().get(0).title);
    }

    private static User user(long uid, String name) {
        User u = new User();
        u.uid = uid;
        u.userName = name;
        return u;
    }

    /**
     * Writes the models with replace semantics and waits for completion by reading the Result.
     */
    private static void store(SQLiteDbService db, IDbModel... models) {
        Result<Void> done = new Result<>();
        db.replaceModelAsync(done, models);
        done.get();
    }

    /** Every column the ORM writes for each type exists in its table. */
    private static void assertColumns(SQLiteDbService db, Class<?>... types) {
        for (Class<?> type : types) {
            TableMapping mapping = TableMapping.get(type);
            List<String> names = db.query(String.class, "select name from pragma_table_info(?)", mapping.tableName);
            for (TableMapping.Column column : mapping.columns) {
                // The message names table.column, so a failure shows which column is missing.
                assertTrue(mapping.tableName + "." + column.name, names.contains(column.name));
            }
        }
    }
}
