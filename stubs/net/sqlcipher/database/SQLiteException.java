/*
 * Stand-in for SQLCipher (net.zetetic android-database-sqlcipher), whose native library cannot load
 * on the JVM; it hands on to android.database.sqlite. Thrown in place of
 * android.database.sqlite.SQLiteException when opening a database fails.
 */
package net.sqlcipher.database;

import android.database.SQLException;

public class SQLiteException extends SQLException {
    public SQLiteException(String error, Throwable cause) {
        super(error, cause);
    }
}
