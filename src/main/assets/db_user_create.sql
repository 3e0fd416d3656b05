-- The per-user database (UserDbService) at version 20: the shape the upgrade steps 12..20 lead to,
-- with a column for every field the ORM maps (TableMapping). One statement per ';'-ended line group.

-- contacts: model.User, keyed by uid
CREATE TABLE [User] ([uid] BIGINT NOT NULL,[userName] NVARCHAR(50),[jid] VARCHAR(128),[gender] INT NOT NULL,[icon] VARCHAR(300),
[mobile] VARCHAR(20),[signature] NVARCHAR(100),[birthday] BIGINT,[cityId] INT NOT NULL,[cityName] NVARCHAR(50),[activated] INT NOT NULL,
[userType] INT NOT NULL,[userOrigin] INT NOT NULL,[groupsIdentity] TEXT,[maxClass] VARCHAR(50),[isVip] INT NOT NULL,
[isVipp] INT NOT NULL DEFAULT 0,[vipLevel] INT NOT NULL DEFAULT 0,[vippLevel] INT NOT NULL DEFAULT 0);
CREATE UNIQUE INDEX [i_user_uid] ON [User] ([uid]);

-- the user's classes and schools: model.Group, keyed by gid
CREATE TABLE [Group] ([gid] BIGINT NOT NULL,[nickName] NVARCHAR(50),[fullName] NVARCHAR(100),[school] NVARCHAR(100),[groupType] INT NOT NULL,
[memberType] INT NOT NULL,[gradeName] NVARCHAR(50),[openCid] VARCHAR(50),
[banji] INT NOT NULL DEFAULT 0,[nianji] INT NOT NULL DEFAULT 0,[avatar] VARCHAR(300),[banner] VARCHAR(300),[sign] NVARCHAR(100),
[poemName] NVARCHAR(100),[poemContent] NVARCHAR(600),[vow] NVARCHAR(600),[songName] NVARCHAR(100),[songLyric] NVARCHAR(600),[songContent] VARCHAR(300),
[teacherUid] BIGINT NOT NULL DEFAULT 0,[teacherUserName] NVARCHAR(50),[defaultChatGroup] BIGINT,[upstreamid] BIGINT,[schoolid] BIGINT);
CREATE UNIQUE INDEX [i_group_gid] ON [Group] ([gid]);

-- class circle topics: model.Topic, keyed by tid
CREATE TABLE [Topic] ([tid] BIGINT NOT NULL,[groupId] BIGINT NOT NULL,[authorId] BIGINT NOT NULL,[title] NVARCHAR(100),[content] TEXT,[attachRaw] TEXT,
[createTime] BIGINT NOT NULL,[topicType] INT NOT NULL,[topicSubType] INT NOT NULL,[showStyle] INT NOT NULL,[canComment] INT NOT NULL,[editable] INT NOT NULL,
[praiseCount] INT NOT NULL,[commentCount] INT NOT NULL,[isMyLike] INT NOT NULL,[recommended] INT NOT NULL,[recommendToGroups] INT NOT NULL,
[recommendToHomepage] INT NOT NULL,[recommendToUpGroup] INT NOT NULL,[award] INT NOT NULL,[authorIsVip] INT NOT NULL,
[honorIconUrl] VARCHAR(300),[authorIsVipp] INT NOT NULL DEFAULT 0,[authorVipLevel] INT NOT NULL DEFAULT 0,[authorVippLevel] INT NOT NULL DEFAULT 0);
CREATE UNIQUE INDEX [i_topic_tid] ON [Topic] ([tid]);

-- service (publish account) messages: model.ServiceChatMessage, row id id
CREATE TABLE [ServiceChatMessage] ([id] INTEGER PRIMARY KEY,[fromUserId] BIGINT NOT NULL,[toUserId] BIGINT NOT NULL,[createTime] BIGINT NOT NULL,
[state] INT NOT NULL,[messages] TEXT,[isReaded] INT NOT NULL,[mid] VARCHAR(64));

-- IM groups and their members (as upgrade 17 to 18 creates them)
CREATE TABLE [ChatGroup] ([gid] BIGINT NOT NULL,[name] NVARCHAR(50) NOT NULL,[image] VARCHAR(255),[max_members] INT NOT NULL,[setting] BIGINT,[version] INT NOT NULL);
CREATE UNIQUE INDEX [im_group_gid] ON [ChatGroup] ([gid]);
CREATE TABLE [ChatGroupMember] ([id] INTEGER PRIMARY KEY,[gid] BIGINT NOT NULL,[uid] BIGINT NOT NULL,[nickname] NVARCHAR(128) NOT NULL,[permission] BIGINT);
CREATE UNIQUE INDEX [im_group_member] ON [ChatGroupMember] ([gid],[uid]);
CREATE INDEX [im_group_members] ON [ChatGroupMember] ([gid]);
CREATE TABLE [PublishAccount] ([pid] BIGINT NOT NULL,[name] NVARCHAR(128) NOT NULL,[logo] VARCHAR(255),[introduction] TEXT);
CREATE UNIQUE INDEX [im_publish_id] ON [PublishAccount] ([pid]);

-- IM messages
CREATE TABLE [PrivateChatMessage] ([rawid] INTEGER PRIMARY KEY,[fromid] VARCHAR(128) NOT NULL,[toid] VARCHAR(128) NOT NULL,[id] BIGINT,[sid] BIGINT,[ts] INT NOT NULL,
[stats] INT NOT NULL,[msg] TEXT,[isReaded] INT NOT NULL,[contentType] INT NOT NULL,[content] TEXT,[localStats] INT NOT NULL);
CREATE UNIQUE INDEX [im_private_message_id] ON [PrivateChatMessage] ([id]);
CREATE TABLE [GroupChatMessage] ([rawid] INTEGER PRIMARY KEY,[fromid] VARCHAR(128) NOT NULL,[toid] VARCHAR(128) NOT NULL,[id] BIGINT,[sid] BIGINT,[ts] INT NOT NULL,
[stats] INT NOT NULL,[msg] TEXT,[gver] INT,[isReaded] INT NOT NULL,[contentType] INT NOT NULL,[content] TEXT,[localStats] INT NOT NULL);
CREATE UNIQUE INDEX [im_group_message_id] ON [GroupChatMessage] ([id]);
CREATE TABLE [PublishMessage] ([fromid] VARCHAR(128) NOT NULL,[id] BIGINT NOT NULL,[ts] INT NOT NULL,[stats] INT NOT NULL,[pmsgid] VARCHAR(255) NOT NULL);
CREATE UNIQUE INDEX [im_publish_message_id] ON [PublishMessage] ([id]);

-- the message list: one row per (contactType, contactId)
CREATE TABLE [RecentContact] ([id] INTEGER PRIMARY KEY,[contactName] NVARCHAR(50),[icon] VARCHAR(300),[lastMessage] TEXT,[newMessageCount] INT NOT NULL,
[lastContactedTime] BIGINT NOT NULL,[contactType] INT NOT NULL,[contactId] BIGINT NOT NULL,[lastMsgId] BIGINT NOT NULL,[lastMsgSid] BIGINT NOT NULL);
CREATE UNIQUE INDEX [i_recentcontact_contact] ON [RecentContact] ([contactType],[contactId]);
