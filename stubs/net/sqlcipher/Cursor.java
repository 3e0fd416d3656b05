/*
 * Stand-in for SQLCipher (net.zetetic android-database-sqlcipher), whose native library cannot load
 * on the JVM; it hands on to android.database.sqlite. The cursor type of the stand-in's queries.
 */
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
