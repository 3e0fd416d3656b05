/*
 * Stores display data (ads, discover services, banners, scrolling ads and the grid of services) in
 * one SQLCipher database whose file name carries no user id, reached through a lazily created
 * singleton. Each table has a query method that returns its rows asynchronously and a replace
 * method that, in a background job, clears the table and writes the given list inside one
 * transaction. The schema is built from an asset script when the database is first created and is
 * brought forward one version at a time in onUpgrade, with version 3 as the current target.
 */
package com.welnoto.ischool.db;

import android.content.Context;
import android.widget.Toast;

import com.welnoto.ischool.App;
import com.welnoto.ischool.common.Environment;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.ISyncWrapper;
import com.welnoto.ischool.model.Ad;
import com.welnoto.ischool.model.Banner;
import com.welnoto.ischool.model.DiscoverAd;
import com.welnoto.ischool.model.DiscoverService;
import com.welnoto.ischool.model.DiscoverServiceNew;

import java.util.LinkedList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class GlobalDbService extends SQLiteDbService{

    private static final String TAG = GlobalDbService.class.getName();
    /**
     * Current schema version; raising it makes the helper call onUpgrade, which needs a matching
     * case for each step.
     */
    private static final int DbVersion = 3;
    static GlobalDbService mInstance;

    /**
     * Synchronized so that concurrent first calls build only one instance; the constructor passes
     * both a former and a current file name to the base class.
     */
    public static synchronized GlobalDbService getInstance(){
        if(mInstance == null){
            mInstance = new GlobalDbService(Environment.getAppContext(), "global.db", "global_v2.db", null, DbVersion);
        }
        return mInstance;
    }

    private GlobalDbService(Context context, String oldName, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, oldName, name, factory, version);
    }

    public void getAdListAsync(int type, IAsyncCallback<List<Ad>> callback){
        // The type is bound as a query argument, so only ads of that type come back.
        queryAsync(Ad.class, "select * from [Ad] where type = ?", new Object[]{type}, callback);
    }

    /**
     * 替换指定类型的广告
     *
     * @param adType                      广告类型
     * @param ads                         广告列表
     * @param replaceAdsAsyncResult 回调
     */
    public void replaceAdsAsync(final int adType, final List<Ad> ads, IAsyncCallback<Void> replaceAdsAsyncResult) {
        startAsync(new ISyncWrapper<Void>() {
            @Override
            public Void run() {
                // The delete and every replaceModel run in one transaction; if any step throws,
                // setTransactionSuccessful is skipped and endTransaction rolls back, so the
                // previous ads of this type stay in place.
                beginTransaction();
                try {
                    // Only rows of adType are cleared, so ads of other types survive the
                    // replacement.
                    execSQL("delete from [Ad] where type = ?", adType);
                    for (Ad ad : ads) {
                        replaceModel(ad);
                    }
                    setTransactionSuccessful();
                } finally {
                    endTransaction();
                }
                return null;
            }
        }, replaceAdsAsyncResult);
    }

    public void getDiscoverServiceListAsync(final IAsyncCallback<List<DiscoverService>> callback){
        queryAsync(DiscoverService.class, "select * from [DiscoverService] order by aid desc",null, callback);
    }

    public void replaceDiscoverServicesAsync(final List<DiscoverService> dservices, IAsyncCallback<Void> replaceAdsAsyncResult) {
        startAsync(new ISyncWrapper<Void>() {
            @Override
            public Void run() {
                beginTransaction();
                try {
                    // Unlike the ad table, the whole table is emptied here, so the given list
                    // becomes its entire content.
                    execSQL("delete from [DiscoverService]");
                    for (DiscoverService dservice : dservices) {
                        replaceModel(dservice);
                    }
                    setTransactionSuccessful();
                } finally {
                    endTransaction();
                }
                return null;
            }
        }, replaceAdsAsyncResult);
    }

    /**
     * 发现页轮转Banner
     */
    public void getDiscoverBannerListAsync(final IAsyncCallback<List<Banner>> callback){
        // Rows come back with the highest bid first; the other discover queries order by their own
        // id in the same way.
        queryAsync(Banner.class, "select * from [Banner] order by bid desc",null, callback);
    }

    public void replaceDiscoverBannerListAsync(final List<Banner> dbanners, IAsyncCallback<Void> callback) {
        startAsync(new ISyncWrapper<Void>() {
            @Override
            public Void run() {
                beginTransaction();
                try {
                    execSQL("delete from [Banner]");
                    for (Banner dbanner : dbanners) {
                        replaceModel(dbanner);
                    }
                    setTransactionSuccessful();
                } finally {
                    endTransaction();
                }
                return null;
            }
        }, callback);
    }

    /**
     * 滚动广告轮播
     */
    public void getDiscoverAdListAsync(final IAsyncCallback<List<DiscoverAd>> callback){
        queryAsync(DiscoverAd.class, "select * from [DiscoverAd] order by aid desc",null, callback);
    }

    public void replaceDiscoverAdAsync(final List<DiscoverAd> discoverads, IAsyncCallback<Void> callback) {
        startAsync(new ISyncWrapper<Void>() {
            @Override
            public Void run() {
                beginTransaction();
                try {
                    execSQL("delete from [DiscoverAd]");
                    for (DiscoverAd discoverad : discoverads) {
                        replaceModel(discoverad);
                    }
                    setTransactionSuccessful();
                } finally {
                    endTransaction();
                }
                return null;
            }
        }, callback);
    }

    /**
     * 十宫格数据表
     */
    public void getDiscoverServiceNewListAsync(final IAsyncCallback<List<DiscoverServiceNew>> callback){
        queryAsync(DiscoverServiceNew.class, "select * from [DiscoverServiceNew] order by sid desc",null, callback);
    }

    public void replaceDiscoverServicesNewAsync(final List<DiscoverServiceNew> dservices, IAsyncCallback<Void> replaceAdsAsyncResult) {
        startAsync(new ISyncWrapper<Void>() {
            @Override
            public Void run() {
                beginTransaction();
                try {
                    execSQL("delete from [DiscoverServiceNew]");
                    for (DiscoverServiceNew dservice : dservices) {
                        replaceModel(dservice);
                    }
                    setTransactionSuccessful();
                } finally {
                    endTransaction();
                }
                return null;
            }
        }, replaceAdsAsyncResult);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every statement from the asset script runs in one transaction, so a failing statement
        // leaves no partial schema behind.
        LinkedList<String> sqls = getSqlsByAssets("db_global_create.sql");

        db.beginTransaction();
        try {
            for(String sql: sqls) {
                db.execSQL(sql);
            }

            db.setTransactionSuccessful();
        }
        finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // Steps one version at a time, so a database several versions behind gets each
            // intermediate upgrade in order; with old 2 and new 3, upgradeDbFromV2ToV3 runs once
            // and the loop stops at 3.
            while (oldVersion < newVersion) {
                switch (oldVersion){
                    case 2:
                        upgradeDbFromV2ToV3(db);
                        break;
                    // A version with no case ends the upgrade at once; for example, an old version
                    // 1 applies nothing.
                    default:
                        return ;
                }
                ++oldVersion;
            }
        } catch (Throwable e) {
            // Errors are not rethrown: the stack trace is printed and a short warning toast is
            // posted to the main thread, because a toast has to be shown from the UI thread.
            e.printStackTrace();
            App.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(App.getAppContext(), "升级数据库失败，您可能无法正常使用APP！", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /***
     * 升级至3版本
     */
    private void upgradeDbFromV2ToV3(SQLiteDatabase db) {
        //轮播图
        String createTableSQl ="CREATE TABLE [Banner] ([bid] BIGINT NOT NULL,[uri] VARCHAR(300),[image] VARCHAR(300));";
        // Creates the three tables added in version 3; the unique index on each id column keeps
        // one row per id.
        db.execSQL(createTableSQl);
        String iSQL = "CREATE UNIQUE INDEX [i_banner_uid] ON [Banner] ([bid]);";
        db.execSQL(iSQL);

        //滚动广告轮播
        String createTableSQl1 ="CREATE TABLE [DiscoverAd] ([aid] BIGINT NOT NULL,[type] INT NOT NULL,[uri] VARCHAR(300),[image] VARCHAR(300),[title] NVARCHAR(100),[subTitle] NVARCHAR(100),[adNum] INT NOT NULL);";
        db.execSQL(createTableSQl1);
        String iSQL1 = "CREATE UNIQUE INDEX [i_discoverad_uid] ON [DiscoverAd] ([aid]);";
        db.execSQL(iSQL1);

        //十宫格
        String createTableSQl2 ="CREATE TABLE [DiscoverServiceNew] ([sid] BIGINT NOT NULL,[uri] VARCHAR(300),[image] VARCHAR(300),[title] NVARCHAR(100),[subTitle] NVARCHAR(100),[isNew] INT NOT NULL,[groupNum] INT NOT NULL);";
        db.execSQL(createTableSQl2);
        String iSQL2 = "CREATE UNIQUE INDEX [i_discoverservicenew_uid] ON [DiscoverServiceNew] ([sid]);";
        db.execSQL(iSQL2);

    }

    /**
     * Reports the same version that was passed to the constructor, so the base class sees the
     * current target.
     */
    @Override
    protected int getDbVersion() {
        return DbVersion;
    }
}
