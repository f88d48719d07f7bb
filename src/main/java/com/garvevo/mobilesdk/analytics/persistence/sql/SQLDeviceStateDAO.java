/*
 * Writes, reads and deletes the deviceState row that records carrier, network, coordinates and a
 * location flag for an analytics event, linked by eventId to the event's _id. The location flag is
 * written inverted and mapDeviceState inverts it back, so the two methods must change together.
 * Reads map the first matching row or return null when the event has none.
 */
package com.garvevo.mobilesdk.analytics.persistence.sql;

import android.content.ContentValues;
import android.database.Cursor;

import com.garvevo.mobilesdk.analytics.deviceinfo.DeviceState;
import com.garvevo.mobilesdk.analytics.persistence.AbstractAnalyticsDAO;
import com.garvevo.mobilesdk.analytics.persistence.DeviceStateDAO;
import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garvevo.mobilesdk.commons.persistence.DAOException;

/**
 * {@link DeviceStateDAO} implementation using an {@link SQLiteDatabase} as
 * storage.
 *
 *
 */
public class SQLDeviceStateDAO extends AbstractAnalyticsDAO implements
        DeviceStateDAO {

    private static final SDKLogger LOGGER = SDKLogger.getInstance(SQLDeviceStateDAO.class);

    /**
     * Default constructor.
     *
     * @param database DatabaseOpenHelper for {@link SQLiteDatabase} creation.
     */
    public SQLDeviceStateDAO(final AnalyticsDatabase database) {
        super(database);
    }

    @Override
    public synchronized void createDeviceState(final DeviceState deviceState, final long eventId) throws DAOException {
        try {
            ContentValues values = new ContentValues();
            values.put("eventId", eventId);
            values.put("carrier", deviceState.getCarrier());
            values.put("network", deviceState.getNetwork());
            // Coordinates are written whatever hasLocation() returns; the flag is stored alongside
            // them.
            values.put("latitude", deviceState.getLatitude());
            values.put("longitude", deviceState.getLongitude());
            // Stored as 0 when a location is present, 1 otherwise.
            values.put("hasLocation",
                    (deviceState.hasLocation()) ? 0 : 1);

            // Joins createEvent's transaction when called from there, because the helper hands
            // back the same cached database.
            database.getWritableDatabase().insertOrThrow(
                    "deviceState", null, values);
        } catch (Throwable e) {
           throw new DAOException("Could not create device state.", e);
        }
    }

    @Override
    public synchronized void deleteDeviceState(final long eventId) throws DAOException {
        try {
            // Removes every row with this eventId; zero matches is not an error.
            database.getWritableDatabase().delete("deviceState",
                    "eventId=" + eventId, null);
            LOGGER.d("Device state for event with id: " + eventId + " has been deleted");
        } catch (Exception e) {
            throw new DAOException("Failed to delete device state.", e);
        }
    }

    @Override
    public DeviceState getDeviceState(final long eventId) throws DAOException {
        DeviceState deviceState = null;
        Cursor cursor = null;
        try {
            try {

                // Only the first matching row is mapped; null is returned when the event has no
                // state row.
                cursor = database.getReadableDatabase().query(true,
                        "deviceState", null,
                        "eventId=" + eventId, null, null, null,
                        null, null);

                if (cursor.moveToFirst()) {
                    deviceState = mapDeviceState(cursor);
                }
            } finally {
                if(cursor != null) {
                    cursor.close();
                }
            }
            return deviceState;
        } catch (Throwable e) {
            throw new DAOException("Could not read device state.", e);
        }
    }

    private DeviceState mapDeviceState(final Cursor cursor) {

        int hasLocationColumn = cursor.getInt(cursor
                .getColumnIndex("hasLocation"));
        String carrier = cursor.getString(cursor
                .getColumnIndex("carrier"));
        String network = cursor.getString(cursor
                .getColumnIndex("network"));
        double latitude = cursor.getDouble(cursor
                .getColumnIndex("latitude"));
        double longitude = cursor.getDouble(cursor
                .getColumnIndex("longitude"));

        // Reverses the stored flag: a state saved with hasLocation() true is written as 0 and
        // reads back true. The arguments go in the order network, carrier, flag, longitude,
        // latitude, which has to match the DeviceState constructor.
        return new DeviceState(network, carrier,
                hasLocationColumn == 0, longitude, latitude);
    }

}
