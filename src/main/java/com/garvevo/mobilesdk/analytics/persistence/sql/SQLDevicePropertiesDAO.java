/*
 * Writes, reads and deletes the deviceProperties row holding the app version and operating system
 * recorded with an analytics event. Rows are tied to their event only by the eventId column, which
 * holds the parent's _id. Reads return the first matching row mapped back into a DeviceProperties,
 * or null when there is none.
 */
package com.garvevo.mobilesdk.analytics.persistence.sql;

import android.content.ContentValues;
import android.database.Cursor;

import com.garvevo.mobilesdk.analytics.deviceinfo.DeviceProperties;
import com.garvevo.mobilesdk.analytics.persistence.AbstractAnalyticsDAO;
import com.garvevo.mobilesdk.analytics.persistence.DevicePropertiesDAO;
import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garvevo.mobilesdk.commons.persistence.DAOException;

/**
 * {@link DevicePropertiesDAO} implementation using an {@link SQLiteDatabase} as
 * storage.
 *
 */
public class SQLDevicePropertiesDAO extends AbstractAnalyticsDAO implements
        DevicePropertiesDAO {

    private static final SDKLogger LOGGER = SDKLogger.getInstance(SQLDevicePropertiesDAO.class);

    /**
     * Default constructor.
     *
     * @param database DatabaseOpenHelper for {@link SQLiteDatabase} creation.
     */
    public SQLDevicePropertiesDAO(final AnalyticsDatabase database) {
        super(database);
    }

    @Override
    public synchronized void createProperties(final DeviceProperties properties,
            final long eventId) throws DAOException {

        // A null properties object throws NullPointerException below, which becomes DAOException;
        // inside createEvent that rolls back the whole event.
        try {
            ContentValues values = new ContentValues();
            values.put("eventId", eventId);
            values.put("appVersion",
                    properties.getAppVersion());
            values.put("os", properties.getDeviceOS());
            // getWritableDatabase returns the helper's cached database, the same one createEvent
            // began its transaction on, so this insert commits or rolls back with the event.
            database.getWritableDatabase().insertOrThrow(
                    "deviceProperties", null, values);
        } catch (Throwable e) {
            throw new DAOException("Could not create device properties.", e);
        }
    }

    @Override
    public synchronized void deleteProperties(final long eventId) throws DAOException {
        try {
            // Removes every row with this eventId; zero matches is not an error.
            database.getWritableDatabase()
                    .delete("deviceProperties",
                            "eventId=" + eventId, null);
            LOGGER.d("Device properties for event with id: " + eventId + " has been deleted");
        } catch (Exception e) {
           throw new DAOException("Failed to delete device properties.", e);
        }
    }

    @Override
    public DeviceProperties getProperties(final long eventId) throws DAOException {
        DeviceProperties properties = null;
        Cursor cursor = null;
        try {
            try {
                // Only the first matching row is mapped; any further rows for the same event are
                // ignored.
                cursor = database.getReadableDatabase().query(true,
                        "deviceProperties", null,
                        "eventId=" + eventId, null, null, null,
                        null, null);

                if (cursor.moveToFirst()) {
                    properties = mapDeviceProperties(cursor);
                }
            } finally {
                if(cursor != null) {
                    cursor.close();
                }
            }
            return properties;
        } catch (Throwable e) {
            throw new DAOException("Could not read device properties.", e);
        }
    }

    private DeviceProperties mapDeviceProperties(final Cursor cursor) {

        String os = cursor.getString(cursor
                .getColumnIndex("os"));
        String appVersion = cursor.getString(cursor
                .getColumnIndex("appVersion"));

        // The stored values are set on the object returned by DeviceProperties.getProperties()
        // rather than passed to a constructor.
        DeviceProperties dp = DeviceProperties.getProperties();
        dp.setAppVersion(appVersion);
        dp.setDeviceOS(os);

        return dp;
    }

}
