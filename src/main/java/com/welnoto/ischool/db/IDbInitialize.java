/*
 * Schema callbacks for creating and upgrading a SQLCipher database, called from OrmSQLiteHelper.
 */
package com.welnoto.ischool.db;

import net.sqlcipher.database.SQLiteDatabase;

public interface IDbInitialize {
    void onCreate(SQLiteDatabase db);

    void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
