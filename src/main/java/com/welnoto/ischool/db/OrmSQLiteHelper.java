/*
 * Open helper for a SQLCipher database that hands schema creation and upgrades to an IDbInitialize
 * and turns cursor columns into the Java type that a mapped field expects.
 */
package com.welnoto.ischool.db;

import android.content.Context;

import com.welnoto.ischool.common.Convert;

import java.util.Date;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class OrmSQLiteHelper extends SQLiteOpenHelper {
    /**
     * Receives the create and upgrade callbacks; it is set once, in the constructor.
     */
    private IDbInitialize mDbInit;

    public OrmSQLiteHelper(Context context, IDbInitialize dbInit, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);

        mDbInit = dbInit;
    }




    @Override
    public void onCreate(SQLiteDatabase db) {
        // Creation and upgrades are delegated to mDbInit, so this helper holds no schema of its
        // own.
        mDbInit.onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        mDbInit.onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Boxed and primitive types are matched alike. Booleans are read as integers where any
     * non-zero value is true, so 2 becomes true, and dates are read from a long unix timestamp.
     * Any other type throws a RuntimeException that names the class.
     */
    public Object getColumnValue(Cursor cursor, int index, Class<?> columnType){
        Object value;
        if(columnType == String.class){
            value = cursor.getString(index);
        }
        else if(columnType == Boolean.class || columnType == boolean.class){
            value = cursor.getInt(index) != 0;
        }
        else if(columnType == Short.class || columnType == short.class){
            value = cursor.getShort(index);
        }
        else if(columnType == Integer.class || columnType == int.class){
            value = cursor.getInt(index);
        }
        else if(columnType == Long.class || columnType == long.class){
            value = cursor.getLong(index);
        }
        else if(columnType == Float.class || columnType == float.class){
            value = cursor.getFloat(index);
        }
        else if(columnType == Double.class || columnType == double.class){
            value = cursor.getDouble(index);
        }
        else if(columnType == Date.class){
            value = Convert.unixTimestampToDate(cursor.getLong(index));
        }
        else{
            throw new RuntimeException("不支持的类型：" + columnType.getName());
        }

        return value;
    }


}
