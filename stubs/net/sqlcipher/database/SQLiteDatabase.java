/*
 * Stand-in for SQLCipher (net.zetetic android-database-sqlcipher), whose native library cannot load
 * on the JVM; it hands on to android.database.sqlite.SQLiteDatabase. Passwords are accepted but no
 * encryption is done: every database file is plain SQLite.
 */
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.CursorWrapper;

import net.sqlcipher.Cursor;

import java.io.Closeable;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SQLiteDatabase implements Closeable {

    public interface CursorFactory extends android.database.sqlite.SQLiteDatabase.CursorFactory {
    }

    private static final Pattern EXPORT = Pattern.compile(
            "\\s*SELECT\\s+sqlcipher_export\\s*\\(\\s*'([^']+)'\\s*\\)\\s*;?\\s*", Pattern.CASE_INSENSITIVE);
    private static final Pattern CREATE = Pattern.compile(
            "^(\\s*CREATE\\s+(?:UNIQUE\\s+)?(?:TABLE|INDEX|VIEW|TRIGGER)\\s+(?:IF\\s+NOT\\s+EXISTS\\s+)?)",
            Pattern.CASE_INSENSITIVE);

    private final android.database.sqlite.SQLiteDatabase mDb;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        mDb = db;
    }

    /**
     * SQLCipher loads its native library here; the stand-in has none to load.
     */
    public static void loadLibs(Context context) {
    }

    /**
     * The password is ignored, so a file that SQLCipher encrypted is not readable through this
     * class.
     */
    public static SQLiteDatabase openOrCreateDatabase(File file, String password, CursorFactory factory) {
        return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, factory));
    }

    public static SQLiteDatabase openDatabase(String path, String password, CursorFactory factory, int flags) {
        return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openDatabase(path, factory, flags));
    }

    /**
     * Runs one statement. SQLCipher's sqlcipher_export('db') copies the schema and rows of main
     * into the attached database db; with no encryption that is a plain copy, done here with
     * CREATE and INSERT ... SELECT statements.
     */
    public void rawExecSQL(String sql) {
        // Only a whole statement of the form SELECT sqlcipher_export('name') is handled;
        // SQLCipher's export is a SQL function usable inside other statements, which plain SQLite
        // rejects.
        Matcher m = EXPORT.matcher(sql);
        if (!m.matches()) {
            mDb.execSQL(sql);
            return;
        }
        String target = m.group(1);
        List<String[]> objects = new ArrayList<String[]>();
        android.database.Cursor c = mDb.rawQuery("SELECT type, name, sql FROM main.sqlite_master"
                + " WHERE sql IS NOT NULL AND name NOT LIKE 'sqlite\\_%' ESCAPE '\\'"
                + " ORDER BY type = 'table' DESC", null);
        try {
            while (c.moveToNext()) {
                objects.add(new String[]{c.getString(0), c.getString(1), c.getString(2)});
            }
        } finally {
            c.close();
        }
        for (String[] object : objects) {
            mDb.execSQL(CREATE.matcher(object[2]).replaceFirst("$1[" + target + "]."));
            if ("table".equals(object[0])) {
                mDb.execSQL("INSERT INTO [" + target + "].[" + object[1] + "] SELECT * FROM main.[" + object[1] + "]");
            }
        }
    }

    public int getVersion() {
        return mDb.getVersion();
    }

    public void setVersion(int version) {
        mDb.setVersion(version);
    }

    public boolean needUpgrade(int newVersion) {
        return mDb.needUpgrade(newVersion);
    }

    public boolean enableWriteAheadLogging() {
        return mDb.enableWriteAheadLogging();
    }

    public void beginTransaction() {
        mDb.beginTransaction();
    }

    public void setTransactionSuccessful() {
        mDb.setTransactionSuccessful();
    }

    public void endTransaction() {
        mDb.endTransaction();
    }

    public void execSQL(String sql) {
        mDb.execSQL(sql);
    }

    public void execSQL(String sql, Object[] bindArgs) {
        mDb.execSQL(sql, bindArgs);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return new QueryCursor(mDb.rawQuery(sql, selectionArgs));
    }

    public long replace(String table, String nullColumnHack, ContentValues initialValues) {
        return mDb.replace(table, nullColumnHack, initialValues);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return mDb.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return mDb.delete(table, whereClause, whereArgs);
    }

    @Override
    public void close() {
        mDb.close();
    }

    private static class QueryCursor extends CursorWrapper implements Cursor {
        QueryCursor(android.database.Cursor cursor) {
            super(cursor);
        }
    }
}
