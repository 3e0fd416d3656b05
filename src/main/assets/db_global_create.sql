-- The database shared by all users (GlobalDbService) at version 3: the shape upgrade 2 to 3 leads
-- to, with a column for every field the ORM maps (TableMapping). One statement per ';'-ended line group.

-- ads by type (login, discover, class): model.Ad, keyed by aid
CREATE TABLE [Ad] ([aid] BIGINT NOT NULL,[type] INT NOT NULL,[title] NVARCHAR(100),[url] VARCHAR(300),[image] VARCHAR(300),[orderNo] INT NOT NULL);
CREATE UNIQUE INDEX [i_ad_uid] ON [Ad] ([aid]);

-- the discover page's services: model.DiscoverService (an Ad with isNew), keyed by aid
CREATE TABLE [DiscoverService] ([aid] BIGINT NOT NULL,[type] INT NOT NULL,[title] NVARCHAR(100),[url] VARCHAR(300),[image] VARCHAR(300),[orderNo] INT NOT NULL,[isNew] INT NOT NULL);
CREATE UNIQUE INDEX [i_discoverservice_uid] ON [DiscoverService] ([aid]);

-- the discover page's rotating banner (model.Banner also maps title)
CREATE TABLE [Banner] ([bid] BIGINT NOT NULL,[uri] VARCHAR(300),[image] VARCHAR(300),[title] NVARCHAR(100));
CREATE UNIQUE INDEX [i_banner_uid] ON [Banner] ([bid]);

-- the discover page's scrolling ads
CREATE TABLE [DiscoverAd] ([aid] BIGINT NOT NULL,[type] INT NOT NULL,[uri] VARCHAR(300),[image] VARCHAR(300),[title] NVARCHAR(100),[subTitle] NVARCHAR(100),[adNum] INT NOT NULL);
CREATE UNIQUE INDEX [i_discoverad_uid] ON [DiscoverAd] ([aid]);

-- the ten-cell service grid
CREATE TABLE [DiscoverServiceNew] ([sid] BIGINT NOT NULL,[uri] VARCHAR(300),[image] VARCHAR(300),[title] NVARCHAR(100),[subTitle] NVARCHAR(100),[isNew] INT NOT NULL,[groupNum] INT NOT NULL);
CREATE UNIQUE INDEX [i_discoverservicenew_uid] ON [DiscoverServiceNew] ([sid]);
