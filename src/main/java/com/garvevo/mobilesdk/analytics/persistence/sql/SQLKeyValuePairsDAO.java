/*
 * Stores an analytics event's string parameters as rows of the keyValuePairs table, one row per
 * map entry tagged with the event's _id in eventId. Reading collects all rows for an event back
 * into a HashMap, and deleting removes them all by eventId. When called from createEvent, the
 * inserts take part in its transaction.
 */
package com.garvevo.mobilesdk.analytics.persistence.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garvevo.mobilesdk.analytics.persistence.AbstractAnalyticsDAO;
import com.garvevo.mobilesdk.analytics.persistence.KeyValuePairsDAO;
import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garvevo.mobilesdk.commons.persistence.DAOException;

import java.util.HashMap;
import java.util.Map;

/**
 * {@link KeyValuePairsDAO} implementation using an {@link SQLiteDatabase} as
 * storage.
 *
 *
 */
public class SQLKeyValuePairsDAO extends AbstractAnalyticsDAO implements
        KeyValuePairsDAO {

    private static final SDKLogger LOGGER = SDKLogger.getInstance(SQLKeyValuePairsDAO.class);

    /**
     * Default constructor.
     *
     * @param database DatabaseOpenHelper for {@link SQLiteDatabase} creation.
     */
    public SQLKeyValuePairsDAO(final AnalyticsDatabase database) {
        super(database);
    }

    @Override
    public void createKeyValuePairs(final Map<String, String> keyValuePairs,
            final long eventId) throws DAOException {
        try {
            // The local SQLiteDatabase shadows the inherited helper field, hence this.database on
            // the right; it is fetched once for all inserts.
            SQLiteDatabase database = this.database.getWritableDatabase();
            // One row per entry; an empty map writes nothing, and a null map throws
            // NullPointerException, which becomes DAOException.
            for (String key : keyValuePairs.keySet()) {
                ContentValues values = new ContentValues();
                values.put("eventId", eventId);
                values.put("key", key);
                values.put("value", keyValuePairs.get(key));
                // A failed insert leaves earlier pairs in place unless the caller's transaction
                // rolls back, as createEvent's does.
                database.insertOrThrow("keyValuePairs",
                        null, values);
            }
        } catch (Throwable e) {
           throw new DAOException("Could not create key value pairs.", e);
        }

    }

    @Override
    public void deleteKeyValuePairs(final long eventId) throws DAOException {
        try {
            // Removes every pair for the event in one statement; zero matches is not an error.
            database.getWritableDatabase().delete("keyValuePairs",
                    "eventId=" + eventId, null);
            LOGGER.d("Event properties for event with id: " + eventId + " has been deleted");
        } catch (Exception e) {
            throw new DAOException("Failed to delete key value pairs.", e);
        }
    }

    @Override
    public Map<String, String> getKeyValuePairs(final long eventId) throws DAOException {
        try {
            // Starts empty, so an event without parameters yields an empty map rather than null.
            Map<String, String> keyValuePairs = new HashMap<String, String>();
            Cursor cursor = null;
            try {
                cursor = database.getReadableDatabase().query(true,
                        "keyValuePairs", null,
                        "eventId=" + eventId, null, null,
                        null, null, null);
                if (cursor.moveToFirst()) {
                    do {
                        // Rows are put in read order, so if two rows share a key for this event,
                        // the one read last wins.
                        keyValuePairs
                                .put(cursor.getString(cursor
                                        .getColumnIndex("key")),
                                        cursor.getString(cursor
                                                .getColumnIndex("value")));

                    } while (cursor.moveToNext());
                }
            } finally {
                if(cursor != null) {
                    cursor.close();
                }
            }
            return keyValuePairs;
        } catch (Throwable e) {
          throw new DAOException("Could not read key value pairs.", e);
        }
    }

}
