/*
 * Wraps an SQLCipher-encrypted SQLite database for subclasses, offering synchronous and
 * thread-pool-backed query, insert-or-replace, update, delete and table-clearing helpers that map
 * cursor rows to model objects through TableMapping. The constructor first moves a legacy database
 * file into a new encrypted file, then builds an OrmSQLiteHelper and opens the connection. Every
 * operation brackets its work with openDatabase and closeDatabase, which share a reference counter
 * so the physical handle opens for the first user and closes when the last one leaves. Read
 * failures go to the crash reporter and yield empty, partial or null results, while write failures
 * reach the caller or the async callback.
 */
package com.welnoto.ischool.db;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;

import com.tencent.bugly.crashreport.CrashReport;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackHelper;
import com.welnoto.ischool.common.CachedThreadPool;
import com.welnoto.ischool.common.CrashReportException;
import com.welnoto.ischool.common.Environment;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.ISyncWrapper;
import com.welnoto.ischool.model.LoginUser;
import com.welnoto.ischool.util.CoderHelper;
import com.welnoto.ischool.util.StringHelper;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

/**
 * <p>SQLite数据库服务</p>
 */
public abstract class SQLiteDbService implements IDbInitialize, Closeable {

    protected SQLiteDbService(Context context, String oldName,String newName, SQLiteDatabase.CursorFactory factory,
                    int version) {

        // The SQLCipher native libraries must be loaded before any database call below, including
        // the migration.
        SQLiteDatabase.loadLibs(context);

        //数据迁移
        File oldFile = context.getDatabasePath(oldName);
        File newFile = context.getDatabasePath(newName);
        // Migration runs only when the old file exists and the new one does not; because the old
        // file is deleted afterwards, it runs at most once per device.
        if(oldFile.exists() && !newFile.exists()) {
            //创建加密文件
            SQLiteDatabase plainDB = SQLiteDatabase.openOrCreateDatabase(oldFile,
                    "" , null);
            // Attaches the new file as an encrypted database keyed by getKey, so sqlcipher_export
            // can copy the old schema and data into it.
            plainDB.rawExecSQL(String.format("ATTACH DATABASE '%s' AS encrypted KEY '%s';",
                    newFile.getAbsolutePath(), this.getKey()));
            plainDB.rawExecSQL("SELECT sqlcipher_export('encrypted');");
            plainDB.rawExecSQL("DETACH DATABASE encrypted;");
            // The version is read before the old handle closes and is written to the new file, so
            // the encrypted copy keeps the old schema version.
            int oldVersion = plainDB.getVersion();
            plainDB.close();
            // 复制版本
            SQLiteDatabase encDB = SQLiteDatabase.openDatabase(newFile.getAbsolutePath(),
                    this.getKey(), null, 0);
            encDB.setVersion(oldVersion);
            encDB.close();
            // 删除老文件
            oldFile.delete();
        }

        // Passes this service to the helper as its IDbInitialize, and the database is created or
        // upgraded under the new name only.
        this.mDbContext = new OrmSQLiteHelper(context, this, newName, factory, version);

        // This open is never matched by a per-call close, so the counter stays at least 1 and the
        // handle remains open until close() is called.
        openDatabase();
    }

    static private final String KEY = "ischool";

    /**
     * Derives the database key as the MD5 of the logged-in user's uid in decimal text, for example
     * uid 42 hashes "42". It falls back to KEY when no user is logged in or the uid is 0.
     */
    private String getKey() {
        long uid = 0;
        if(AppService.getInstance().isLogined()) {
            uid = ((LoginUser) AppService.getInstance().getCurrentUser()).uid;
        }
        String key = StringHelper.getMD5String(uid!=0 ? uid+"" : KEY);
        return key;
    }

    /**
     * Counts the current users of mDatabase; it is changed only inside the synchronized
     * openDatabase and closeDatabase.
     */
    private AtomicInteger mOpenCounter = new AtomicInteger();

    protected OrmSQLiteHelper mDbContext = null;
    /**
     * Holds the shared handle while the counter is above zero, and is null after the last
     * closeDatabase.
     */
    SQLiteDatabase mDatabase;

    protected abstract int getDbVersion();

    /**
     * Needs an open handle, which the constructor's reference provides until close() is called.
     */
    public boolean needUpgrade() {
        return this.mDatabase.needUpgrade(getDbVersion());
    }

    @Override
    public void close() {
        closeDatabase();
    }

    /**
     * Swallows close errors so that a failing cursor cannot hide the query result or stop the
     * closeDatabase that follows.
     */
    private void closeCursor(Cursor cursor) {
        if(cursor != null)
            try {
                cursor.close();
            }
            catch (Throwable e) {
                e.printStackTrace();
            }
    }

    /**
     * 查询
     */
    protected <M> List<M> query(Class<M> modelType,
                                             Class<?> foreignType,
                                             String sql,
                                             Object ... args) {
        // Rows are added in cursor order. If an exception occurs, it is reported and the rows read
        // so far are returned, so callers never get null.
        List<M> result = new LinkedList<M>();

        openDatabase();

        Cursor cursor = null;
        try {
            // A fresh helper is built for each call because it caches the column layout of this
            // particular cursor.
            QueryHelper queryHelper = new QueryHelper(mDbContext,
                    modelType, foreignType);

            String[] str_args = QueryHelper.convertQueryArgs(args);

            cursor = mDatabase.rawQuery(sql, str_args);
            while (cursor.moveToNext()) {
                @SuppressWarnings("unchecked")
                M model = (M) queryHelper.getModelByCursor(cursor);

                result.add(model);
            }
        }
        catch (Exception e) {
            CrashReport.postCatchedException(new CrashReportException(e));
        }
        finally {
            closeCursor(cursor);

            // Runs in finally so that every openDatabase at the top is balanced even when mapping
            // fails.
            closeDatabase();
        }

        return result;
    }

    protected <M> List<M> query(Class<M> modelType, String sql, Object ... args) {
        return query(modelType, null, sql, args);
    }

    /**
     * Runs query on the thread pool. Because query catches its own exceptions, query failures
     * reach the callback as an empty or partial list through completion, not through the error
     * path.
     */
    protected <M> void queryAsync(final Class<M> modelType,
                                  final Class<?> foreignType,
                                  final String sql,
                                  final Object[] args,
                                  IAsyncCallback<List<M>> callback) {

        ISyncWrapper<List<M>> task = new ISyncWrapper<List<M>>() {
            @Override
            public List<M> run() {
                return query(modelType, foreignType, sql, args);
            }
        };

        this.<List<M>>startAsync(task, callback);
    }

    protected <M> void queryAsync(final Class<M> modelType,
                                  final String sql,
                                  final Object[] args,
                                  IAsyncCallback<List<M>> callback) {

        ISyncWrapper<List<M>> task = new ISyncWrapper<List<M>>() {
            @Override
            public List<M> run() {
                return query(modelType, null, sql, args);
            }
        };

        this.<List<M>>startAsync(task, callback);
    }


    /**
     * 返回一个值
     * @return 不存在结果时返回null
     */
    protected <T> T firstOrDefault(Class<T> modelType, String sql, Object... args) {
        T firstValue = null;

        openDatabase();

        Cursor cursor = null;
        try {
            // IDbModel types are filled from the whole row. Any other type is read from column 0
            // and converted, for example Integer for a "select count(*)" statement.
            boolean isIDbModel = IDbModel.class.isAssignableFrom(modelType);
            QueryHelper queryHelper = isIDbModel
                    ? new QueryHelper(mDbContext, modelType, null)
                    : null;

            String[] str_args = QueryHelper.convertQueryArgs(args);

            cursor = mDatabase.rawQuery(sql, str_args);
            while (cursor.moveToNext()) {
                if(isIDbModel)
                    firstValue = (T) queryHelper.getModelByCursor(cursor);
                else
                    firstValue = (T) mDbContext.getColumnValue(cursor, 0, modelType);

                // Only the first row is used and any others are ignored, so null is returned only
                // when there are no rows or the read failed.
                break;
            }
        } catch (Exception e) {
            CrashReport.postCatchedException(new CrashReportException(e));
        } finally {
            closeCursor(cursor);

            closeDatabase();
        }

        return firstValue;
    }

    protected <T> void firstOrDefaultAsync(final Class<T> modelType,
                                           final String sql,
                                           final Object[] args,
                                           IAsyncCallback<T> callback) {

        ISyncWrapper<T> task = new ISyncWrapper<T>() {
            @Override
            public T run() {
                return firstOrDefault(modelType, sql, args);
            }
        };

        this.<T> startAsync(task, callback);
    }

    /**
     * 执行sql
     */
    protected void execSQL(String sql, Object ... args) {
        // Unlike query, this lets SQL errors reach the caller, while finally still releases the
        // handle.
        openDatabase();

        try {
            mDatabase.execSQL(sql, args);
        }
        finally {
            closeDatabase();
        }
    }

    /**
     * Because execSQL rethrows, a failed statement reaches the callback through onError.
     */
    protected void execSQLAsync(final String sql,
                                final Object[] args,
                                IAsyncCallback<Void> callback) {
        ISyncWrapper<Void> task = new ISyncWrapper<Void>() {
            @Override
            public Void run() {
                execSQL(sql, args);
                return null;
            }
        };

        startAsync(task, callback);
    }

    /**
     * 替换(插入或更新)数据模型
     */
    protected void replaceModel(IDbModel... models) {
        // All models must share the class of the first one, since a single mapping taken from
        // models[0] is used for every model.
        if (models == null || models.length < 1)
            throw new IllegalArgumentException(
                    "model is null");

        TableMapping mapping = TableMapping.get(models[0].getClass());
        openDatabase();
        try {
            for (IDbModel model : models) {
                ContentValues cvs = new ContentValues();
                for (TableMapping.Column column : mapping.columns) {
                    // The rowid column is left out so SQLite assigns it, and REPLACE then deletes
                    // any row that clashes on a unique key before inserting.
                    if (column.isRowId)
                        continue;
                    Object value = column.getProperty(model);
                    ContentValuesExtensions.put(cvs, column.name, value);
                }

                // The table name is wrapped in brackets so that names that are reserved words
                // still parse. replace returns the new row id, or -1 on failure.
                long newId = mDatabase.replace("[" + mapping.tableName + "]",
                        null, cvs);
                if (newId == -1)
                {
                    CrashReport.postCatchedException(new CrashReportException
                            ("插入或替换数据失败！" + mapping.tableName,
                                    new RuntimeException()));
                }
                // Writes the returned id back into the model, for example 7 after a successful
                // insert. After a failed insert the written value is -1.
                if (mapping.rowId != null) {
                    mapping.rowId.setProperty(model, newId);
                }
            }
        }
        finally {
            closeDatabase();
        }
    }

    public void replaceModelAsync(IAsyncCallback<Void> callback, final IDbModel... models) {
        ISyncWrapper<Void> task = new ISyncWrapper<Void>() {
            @Override
            public Void run() {
                replaceModel(models);
                return null;
            }
        };

        startAsync(task, callback);
    }

    /**
     * 根据id更新数据模型
     */
    protected void  updateModel(IDbModel... models) {
        if (models == null || models.length < 1)
            throw new IllegalArgumentException(
                    "model is null");

        TableMapping mapping = TableMapping.get(models[0].getClass());

        openDatabase();
        try {
            for (IDbModel model : models) {
                ContentValues cvs = new ContentValues();

                for (TableMapping.Column column : mapping.columns) {
                    // Every primary key column is skipped, not only the rowid, so key values are
                    // never rewritten by an update.
                    if (column.isPrimaryKey)
                        continue;
                    Object value = column.getProperty(model);
                    ContentValuesExtensions.put(cvs, column.name, value);
                }

                String whereClause = null;
                String[] whereArgs = null;
                // The WHERE clause uses the rowid when it is positive, otherwise the data primary
                // key. For example, a rowid of 0 and a key column code="A1" gives "code = ?" with
                // the argument "A1". Models with neither key are reported and skipped.
                if (mapping.rowId != null
                        && (Long)mapping.rowId.getProperty(model) > 0) {
                    whereClause = mapping.rowId.name + " = ?";
                    whereArgs = new String[]{((Long) mapping.rowId
                            .getProperty(model)).toString()};
                } else if(mapping.dataPrimaryKey != null) {
                    whereClause = mapping.dataPrimaryKey.name + " = ?";
                    whereArgs = new String[]{(mapping.dataPrimaryKey.getProperty(model)).toString()};
                } else {
                    CrashReport.postCatchedException(new CrashReportException
                            ("当前IDbModel没有指定rowid或主键：" + model.getClass().getName(),
                                    new RuntimeException()));
                    continue;
                }

                // Models are updated one at a time with no transaction, so a failure midway leaves
                // the earlier updates applied.
                mDatabase.update("[" + mapping.tableName + "]", cvs,
                        whereClause, whereArgs);
            }
        }finally {
            closeDatabase();
        }
    }

    public void updateModelAsync(IAsyncCallback<Void> callback, final IDbModel... models) {
        ISyncWrapper<Void> task = new ISyncWrapper<Void>() {
            @Override
            public Void run() {
                updateModel(models);
                return null;
            }
        };

        startAsync(task, callback);
    }

    /**
     * 根据id删除数据
     */
    protected void deleteModel(IDbModel... models) {
        if (models == null || models.length < 1)
            throw new IllegalArgumentException(
                    "model is null");

        TableMapping mapping = TableMapping.get(models[0].getClass());

        openDatabase();
        try {
            for (IDbModel model : models) {
                String whereClause = null;
                String[] whereArgs = null;
                // Chooses the row the same way updateModel does: a positive rowid first, then the
                // data primary key, otherwise the model is reported and skipped.
                if (mapping.rowId != null
                        && (Long)mapping.rowId.getProperty(model) > 0) {
                    whereClause = mapping.rowId.name + " = ?";
                    whereArgs = new String[]{((Long) mapping.rowId
                            .getProperty(model)).toString()};
                } else if(mapping.dataPrimaryKey != null) {
                    whereClause = mapping.dataPrimaryKey.name + " = ?";
                    whereArgs = new String[]{(mapping.dataPrimaryKey.getProperty(model)).toString()};
                } else {
                    CrashReport.postCatchedException(new CrashReportException
                            ("当前IDbModel没有指定rowid或主键：" + model.getClass().getName(),
                                    new RuntimeException()));
                    continue;
                }
                mDatabase.delete("[" + mapping.tableName + "]", whereClause,
                        whereArgs);
            }
        } finally {
            closeDatabase();
        }
    }

    public void deleteModelAsync(IAsyncCallback<Void> callback, final IDbModel... models) {
        ISyncWrapper<Void> task = new ISyncWrapper<Void>() {
            @Override
            public Void run() {
                deleteModel(models);
                return null;
            }
        };

        startAsync(task, callback);
    }

    /**
     * 清空表
     * @param tableName
     */
    public void truncateTable(String tableName) {
        openDatabase();
        mDatabase.beginTransaction();
        try {
            // Deletes every row inside one transaction, so the delete and the sequence reset
            // commit or roll back together.
            mDatabase.execSQL(String.format("delete from [%s]", tableName));
            try {
                // sqlite_sequence exists only once some table uses AUTOINCREMENT, so an error here
                // is ignored to keep the delete. When the table exists, the next id restarts from
                // 1.
                mDatabase.execSQL("update sqlite_sequence set seq=0 where name=?", new Object[] { tableName });
            }
            catch (Exception e) {
            }
            // Without this mark, endTransaction rolls back and the rows stay.
            mDatabase.setTransactionSuccessful();
        }
        finally {
            mDatabase.endTransaction();
            closeDatabase();
        }
    }

    /**
     * 异步执行,结果通过回调返回
     */
    protected <T> void startAsync(final ISyncWrapper<T> task,
                                  final IAsyncCallback<T> callback) {
        // The result goes to onComplete. Exceptions go to onError, or are only printed when no
        // callback was given, so the callback may be null.
        Runnable mRunnable = new Runnable() {
            @Override
            public void run() {

                try {
                    T result = task.run();
                    if (callback != null)
                        AsyncCallbackHelper.setOnComplete(callback, result);
                }
                catch (Exception e) {
                    if (callback != null) {
                        AsyncCallbackHelper.setOnError(callback,
                                new IAsyncCallback.ErrorInfo(e));
                    } else {
                        e.printStackTrace();
                    }
                }
            }

        };
        CachedThreadPool.getInstance().execute(mRunnable);
    }

    //region ****************** 事务 ****************************

    protected void beginTransaction() {
        // These three methods use mDatabase directly without taking a reference, so they depend on
        // the constructor's open handle. Callers should pair begin with end in a finally block.
        mDatabase.beginTransaction();
    }

    protected void setTransactionSuccessful() {
        mDatabase.setTransactionSuccessful();
    }

    protected void endTransaction() {
        mDatabase.endTransaction();
    }

    /**
     * Splits an asset SQL script into statements. Lines are trimmed, lines starting with "--" are
     * dropped, and lines are joined with no separator until one ends with ";". For example,
     * "create table t(" followed by "id int);" gives "create table t(id int);".
     */
    protected LinkedList<String> getSqlsByAssets(String dbFileName) {
        LinkedList<String> list = new LinkedList<String>();

        AssetManager assetManager = Environment.getAppContext().getAssets();

        InputStream is = null;
        BufferedReader reader = null;

        try {
            is = assetManager.open(dbFileName);
            reader = new BufferedReader(new InputStreamReader(is));

            String line = null;
            StringBuilder buffer = new StringBuilder();
            while ((line = reader.readLine()) != null) {

                line = line.trim();
                if (line.startsWith("--"))
                    continue;
                buffer = buffer.append(line);
                if (line.endsWith(";")) {
                    // Text after the last semicolon is never added. A read error is reported and
                    // the statements collected so far are returned.
                    list.add(buffer.toString());
                    buffer = new StringBuilder();
                }
            }
        }
        catch (Exception e) {
            CrashReport.postCatchedException(new CrashReportException(e));
        }
        finally {
            CoderHelper.close(reader);
            CoderHelper.close(is);
        }

        return list;
    }

    //endregion

    //region ****************** 内部类 ****************************

    private static class QueryData {
        /**
         * Pairs a cursor column index with the mapped column it fills, so later rows skip the name
         * lookups.
         */
        public int queryIndex;
        public TableMapping.Column column;
    }

    /**
     * Turns cursor rows into a model, optionally with one attached foreign model. Scalar types
     * bypass mapping and read column 0.
     */
    private static class QueryHelper {

        private Class<?> modelType, foreignType;
        OrmSQLiteHelper sqliteHelper;
        private boolean isModel;

        public TableMapping modelMapping, foreignMapping;
        public LinkedList<TableMapping.Column> modelForeigns;
        public boolean hasForeign;
        public QueryHelper(OrmSQLiteHelper sqliteHelper,
                           Class<?> modelType, Class<?> foreignType) {

            isModel = IDbModel.class.isAssignableFrom(modelType);
            this.modelType = modelType;
            this.foreignType = foreignType;
            this.sqliteHelper = sqliteHelper;

            this.hasForeign = foreignType != null;

            if(isModel) {
                modelMapping = TableMapping.get(modelType);
                foreignMapping = hasForeign ? TableMapping.get(foreignType) : null;
                if(hasForeign) {
                    modelForeigns = new LinkedList<TableMapping.Column>();
                    // Collects every foreign-model property whose declared type is exactly
                    // foreignType. All of them later receive the same foreign instance.
                    for (TableMapping.Column column : modelMapping.foreignModels) {
                        if(column.propertyType == foreignType) {
                            modelForeigns.add(column);
                        }
                    }
                }
            }
        }

        public LinkedList<QueryData> modelQueryColumns, foreignQueryColumns;
        private boolean isGenerateQueryColumns = false;
        /**
         * Scans the columns left to right. A name goes to the model until the first name that the
         * model lacks but the foreign mapping has; after that, every name goes to the foreign
         * model. For example, with columns id, name, title, id, a model (id, name) and a foreign
         * model (id, title), indexes 0 and 1 fill the model, and 2 and 3 fill the foreign model.
         * Names known to neither mapping are ignored.
         */
        private void generateQueryColumns(Cursor cursor) {
                 /*
                 * 缓存查询的列
                 */
            modelQueryColumns = new LinkedList<QueryData>();
            foreignQueryColumns = hasForeign ?
                    new LinkedList<QueryData>()
                    : null;

            //获取列名称
            int len = cursor.getColumnCount();
            boolean foreignBegin = false;
            for (int i = 0; i < len; i++) {
                String name = cursor.getColumnName(i);

                if(!foreignBegin) {
                    TableMapping.Column column = modelMapping.getColumnByName(name);
                    if (column != null) {
                        QueryData data = new QueryData();

                        data.column = column;
                        data.queryIndex = i;

                        modelQueryColumns.add(data);
                        continue;
                    }
                }

                if(hasForeign) {
                    TableMapping.Column column = foreignMapping.getColumnByName(name);
                    if (column != null) {
                        foreignBegin = true;

                        QueryData data = new QueryData();

                        data.column = column;
                        data.queryIndex = i;


                        foreignQueryColumns.add(data);
                    }
                }
            }
        }

        public Object getModelByCursor(Cursor cursor)
                throws InstantiationException,
                IllegalAccessException {

            // The layout is built once, on the first row, because every row of one cursor shares
            // the same columns.
            if(isModel && !isGenerateQueryColumns) {
                isGenerateQueryColumns = true;
                generateQueryColumns(cursor);
            }

            if(isModel) {
                // newInstance needs an accessible no-argument constructor, and its failure ends
                // the whole query.
                Object model = modelType.newInstance();
                for (QueryData cache : modelQueryColumns) {
                    Object value = sqliteHelper.getColumnValue(cursor, cache.queryIndex,
                            cache.column.propertyType);
                    cache.column.setProperty(model, value);
                }
                // The custom fill runs after the mapped columns, with the cursor still on the
                // current row. Its errors are reported and the row is kept.
                if(modelMapping.customFill != null) {
                    try {
                        //调用自定义填充方法
                        modelMapping.customFill.invoke(model, cursor);
                    } catch (Exception e) {
                        CrashReport.postCatchedException(new CrashReportException
                                (modelMapping.mappedType.getName() + " 的DbCustomFill异常",
                                        e));
                    }
                }
                if(hasForeign) {
                    Object foreignModel = foreignType.newInstance();
                    for (QueryData cache : foreignQueryColumns) {
                        Object value = sqliteHelper.getColumnValue(cursor, cache.queryIndex,
                                cache.column.propertyType);
                        cache.column.setProperty(foreignModel, value);
                    }
                    // The foreign model is attached only after its columns are set, so the model
                    // never refers to a half-filled instance.
                    for(TableMapping.Column column : modelForeigns) {
                        column.setProperty(model, foreignModel);
                    }
                    if(foreignMapping.customFill != null) {
                        try {
                            //调用自定义填充方法
                            foreignMapping.customFill.invoke(foreignModel, cursor);
                        } catch (Exception e) {
                            CrashReport.postCatchedException(new CrashReportException
                                    (foreignMapping.mappedType.getName() + " 的DbCustomFill异常",
                                            e));
                        }
                    }
                }
                return model;
            } else
                return sqliteHelper.getColumnValue(cursor, 0, modelType);
        }

        /**
         * Returns null for null or empty input, which rawQuery takes as having no bind arguments.
         * Other values become their toString text, for example 5 becomes "5".
         */
        public static String[] convertQueryArgs(Object[] args) {
            String[] str_args = null;
            if (args != null && args.length > 0) {
                str_args = new String[args.length];
                for (int i = 0; i < args.length; i++) {
                    str_args[i] = args[i].toString();
                }
            }
            return str_args;
        }
    }

    //endregion

    //region ****************** 其他 ****************************
    @TargetApi(11)
    synchronized private void openDatabase() {
        // Only the first user opens the handle. If a writable handle cannot be opened, it falls
        // back to a read-only one with the same key, and write-ahead logging is enabled on each
        // fresh open.
        if (mOpenCounter.incrementAndGet() == 1) {
            // 首次打开时获取数据库,不可写时退回只读
            try {
                this.mDatabase = mDbContext.getWritableDatabase(this.getKey());
            } catch (SQLiteException e) {
                e.printStackTrace();
                this.mDatabase = mDbContext.getReadableDatabase(this.getKey());
            }
            this.mDatabase.enableWriteAheadLogging();
        }
    }
    synchronized private void closeDatabase() {
        // The last user closes the handle and sets it to null. Both methods are synchronized so
        // that the counter change and the handle swap happen together.
        if (mOpenCounter.decrementAndGet() == 0) {
            // Closing database
            if (null != this.mDatabase) {
                CoderHelper.close(this.mDatabase);
                this.mDatabase = null;
            }
        }
    }
    //endregion
}
