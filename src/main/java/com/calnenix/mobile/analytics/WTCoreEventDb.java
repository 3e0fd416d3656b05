/*
 * Stores analytics events in one SQLite table, with one row for each name/value pair, keyed by a
 * numeric event id that is indexed. insertEvent writes all pairs of one event inside a single
 * transaction, so an event is stored whole or not at all. getEvents reads back an inclusive id
 * range and regroups the rows into one key-value set per event. removeEvents deletes an inclusive
 * id range. getEventIdRange reports the lowest and highest stored ids, or null when the table is
 * empty. Every method shares the one writable database handle opened in the constructor.
 */
package com.calnenix.mobile.analytics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

class WTCoreEventDb extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "Calnenix.db";
    private static final String PARAM_TABLE_NAME = "Param";
    private static final String PARAM_TABLE_NAME_COL_NAME = "Name";
    private static final String PARAM_TABLE_VALUE_COL_NAME = "Value";
    private static final String PARAM_TABLE_EVENTID_COL_NAME = "EventId";
    private static final String PARAM_TABLE_EVENT_ID_INDEX_NAME = "EventIdIndex";
    /**
     * An event spans several rows that share one EventId. The table has no primary key, so a
     * repeated name under the same id is not rejected.
     */
    private static final String PARAM_TABLE_CREATE = String.format(
                    "CREATE TABLE IF NOT EXISTS %s (%s BIGINT,%s VARCHAR,%s VARCHAR);",
                    PARAM_TABLE_NAME,
                    PARAM_TABLE_EVENTID_COL_NAME,
                    PARAM_TABLE_NAME_COL_NAME,
                    PARAM_TABLE_VALUE_COL_NAME
            );
    private static final String PARAM_TABLE_CREATE_EVENT_ID_INDEX = String.format(
            "CREATE INDEX IF NOT EXISTS %s ON %s (%s);",
            PARAM_TABLE_EVENT_ID_INDEX_NAME,
            PARAM_TABLE_NAME,
            PARAM_TABLE_EVENTID_COL_NAME);

    private static final String MIN_COL_NAME = "minValue";
    private static final String MAX_COL_NAME = "maxValue";
    /**
     * MIN and MAX over an empty table still return one row, holding nulls, and getEventIdRange
     * checks for that case.
     */
    private static final String EVENT_ID_RANGE_QUERY = String.format("SELECT MIN(%s) AS %s, MAX(%s) AS %s FROM %s;",
            PARAM_TABLE_EVENTID_COL_NAME,
            MIN_COL_NAME,
            PARAM_TABLE_EVENTID_COL_NAME,
            MAX_COL_NAME,
            PARAM_TABLE_NAME);

    private SQLiteDatabase db;

    protected WTCoreEventDb(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Opening the writable database here runs onCreate on first use, so the table and index
        // exist before any other method touches them.
        db = getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS makes both statements harmless if they run again. A failure is only
        // logged, so later queries would then hit a missing table.
        try {
            db.execSQL(PARAM_TABLE_CREATE);
            db.execSQL(PARAM_TABLE_CREATE_EVENT_ID_INDEX);

        } catch (SQLException e) {
            WTCoreLog.e("Create event param table failed: " + e.getMessage());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Do nothing
    }

    protected boolean insertEvent(WTCoreKeyValuePairs eventParams, long eventId) throws IllegalStateException {
        boolean status = false;
        // One ContentValues is reused for every row. Each pass overwrites all three keys, so no
        // value carries over from the previous pair.
        ContentValues paramsCV = new ContentValues();

        try {
            // Package up the parameters for a batch insert.
            db.beginTransaction();

            Set<Map.Entry<String, Object>> parameterSet = eventParams.entrySet();

            // Make sure all entries are inserted, then set the success flag and commit the transaction
            for (Map.Entry<String, Object> pair : parameterSet) {
                paramsCV.put(PARAM_TABLE_EVENTID_COL_NAME, eventId);
                paramsCV.put(PARAM_TABLE_NAME_COL_NAME, pair.getKey());
                // A null value is stored as an empty string, so getEvents returns "" for it rather
                // than null.
                paramsCV.put(PARAM_TABLE_VALUE_COL_NAME, (pair.getValue() != null) ? pair.getValue().toString() : "");

                if (db.insert(PARAM_TABLE_NAME, null, paramsCV) == -1) {
                    // This indicates an error, so break out, which will roll back the
                    // transaction. The error message has already been logged in the insert catch block.
                    return status;
                }
            }
            // An empty eventParams skips the loop and still commits and returns true, leaving no
            // rows for that id.
            db.setTransactionSuccessful();
            status = true;
        } catch (SQLException e) {
            WTCoreLog.e("Insert event parameter failed: " + e.getMessage());
        } finally {
            // Always be sure to end the transaction, regardless of an error
            db.endTransaction();
        }

        return status;
    }

    protected WTCoreEventBatch getEvent(long eventId) {
        return getEvents(eventId, eventId);
    }

    protected WTCoreEventBatch getEvents(long minEventId, long maxEventId) {
        Cursor c = null;
        WTCoreKeyValuePairs nextEvent = null;
        WTCoreEventBatch eventBatch = new WTCoreEventBatch();
        try {
            String whereArgs[] = {
                    String.valueOf(minEventId),
                    String.valueOf(maxEventId)
            };

            // Both bounds are inclusive. Ordering by EventId keeps each event's rows adjacent, and
            // the grouping loop below depends on that.
            c = db.query(PARAM_TABLE_NAME,
                    null,
                    PARAM_TABLE_EVENTID_COL_NAME + " BETWEEN ? AND ?",
                    whereArgs,
                    null,
                    null,
                    PARAM_TABLE_EVENTID_COL_NAME,
                    null
            );

            // Get the column index values
            int nameIndex = c.getColumnIndex(PARAM_TABLE_NAME_COL_NAME);
            int valueIndex = c.getColumnIndex(PARAM_TABLE_VALUE_COL_NAME);
            int eventIdCol = c.getColumnIndex(PARAM_TABLE_EVENTID_COL_NAME);
            // A new event starts whenever the id differs from the previous row. For example, rows
            // with ids 5, 5, 6 make event 5 with two pairs, added when 6 appears; event 6 is added
            // after the loop.
            long curEventId = 0;
            long id;

            while (c.moveToNext()) {
                id = c.getLong(eventIdCol);
                if (curEventId != id) {
                    // If this isn't the first row for this event,
                    // go ahead and add the eventId
                    if (nextEvent != null) {
                        eventBatch.addEvent(curEventId, nextEvent);
                    }

                    // Reset for the next event id
                    curEventId = id;
                    nextEvent = new WTCoreKeyValuePairs();
                }
                if (nextEvent != null) {
                    nextEvent.put(c.getString(nameIndex), c.getString(valueIndex));
                }
            }
            // Add the last event
            if (nextEvent != null) {
                eventBatch.addEvent(curEventId, nextEvent);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // A range that matches no rows yields an empty batch, not null.
        return eventBatch;
    }

    protected void removeEvent(long eventId) {
        // The boolean from removeEvents is dropped, so callers cannot tell whether anything was
        // deleted.
        removeEvents(eventId, eventId);
    }

    protected boolean removeEvents(long firstEventId, long lastEventId) {
        String whereArgs[] = {
                String.valueOf(firstEventId),
                String.valueOf(lastEventId)
        };
        try {
            // Returns true only if at least one row was deleted. A range holding no stored ids
            // gives false.
            return db.delete(PARAM_TABLE_NAME, PARAM_TABLE_EVENTID_COL_NAME + " BETWEEN ? AND ?", whereArgs) > 0;
        } catch (SQLException e) {
            WTCoreLog.e("Delete eventId failed: " + e.getMessage());
        }

        return false;
    }

    protected void reset() {
        try {
            // The where clause "1" matches every row, so all parameters are deleted while the
            // table and index remain.
            db.delete(PARAM_TABLE_NAME, "1", null);
        } catch (SQLException e) {
            WTCoreLog.e("Reset event failed:" + e.getMessage());
        }

    }

    protected List<Long> getEventIdRange() {
        Cursor c = null;
        List<Long> result = null;
        try {
            c = db.rawQuery(EVENT_ID_RANGE_QUERY, null);

            // Get the column index values
            int minColIndex = c.getColumnIndex(MIN_COL_NAME);
            int maxColIndex = c.getColumnIndex(MAX_COL_NAME);

            // The aggregate query returns a single row even when nothing is stored, so the null
            // check below is what detects an empty table.
            if (c.getCount() > 0) {
                c.moveToFirst();
                // MIN is null only when the table is empty, and then result stays null. Otherwise
                // the list holds [min, max]; for example, stored ids 3 through 7 give [3, 7].
                if (c.getString(minColIndex) != null) {
                    result = new LinkedList<Long>();
                    result.add(c.getLong(minColIndex));
                    result.add(c.getLong(maxColIndex));
                }
            }

        } finally {
            if (c != null) {
                c.close();
            }
        }

        return result;
    }
}
