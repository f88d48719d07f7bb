/*
 * Writes, reads and deletes the eventConfigurations row that stores the scheme, domain, port and
 * location setting attached to an analytics event, linked by eventId to the event's _id. The
 * location setting is written inverted and read back through the same inversion. Reading rebuilds
 * a configuration through its Builder from the first matching row, or returns null when there is
 * none.
 */
package com.garvevo.mobilesdk.analytics.persistence.sql;

import android.content.ContentValues;
import android.database.Cursor;

import com.garvevo.mobilesdk.analytics.configuration.GarvevoMobileAnalyticsConfiguration;
import com.garvevo.mobilesdk.analytics.persistence.AbstractAnalyticsDAO;
import com.garvevo.mobilesdk.analytics.persistence.EventConfigurationDAO;
import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garvevo.mobilesdk.commons.persistence.DAOException;

/**
 * {@link EventConfigurationDAO} implementation using an {@link SQLiteDatabase}
 * as storage.
 *
 *
 */
public class SQLEventsConfigurationDAO extends AbstractAnalyticsDAO implements
        EventConfigurationDAO {

    private static final SDKLogger LOGGER = SDKLogger.getInstance(SQLEventsConfigurationDAO.class);


    /**
     * Default constructor.
     *
     * @param database DatabaseOpenHelper for {@link SQLiteDatabase} creation.
     */
    public SQLEventsConfigurationDAO(final AnalyticsDatabase database) {
        super(database);
    }

    @Override
    public void createEventConfiguration(
            final GarvevoMobileAnalyticsConfiguration config, final long eventId) throws DAOException {
        try {
            ContentValues values = new ContentValues();
            // 0 is written when location is enabled and 1 when disabled; mapEventConfiguration
            // reverses this, so both sides must change together.
            values.put("allowLocation", (config.isLocationEnabled()) ? 0 : 1);
            values.put("domain", config.getDomain());
            values.put("eventId", eventId);
            // Stored in an INTEGER column and read back with getInt.
            values.put("port", config.getPort());
            values.put("scheme", config.getScheme());

            // Called from createEvent, this insert joins that transaction on the shared cached
            // database, so a failure here rolls back the event row too.
            database.getWritableDatabase().insertOrThrow(
                    "eventConfigurations", null, values);
        } catch (Throwable e) {
            throw new DAOException("Could not create event configuration.", e);
        }

    }

    @Override
    public void deleteEventConfiguration(final long eventId) throws DAOException {
        try {
            // Removes every row with this eventId; zero matches is not an error.
            database.getWritableDatabase().delete(
                    "eventConfigurations",
                    "eventId=" + eventId, null);
            LOGGER.d("Event configuration for event with id: " + eventId + " has been deleted");
        } catch (Exception e) {
            throw new DAOException("Failed to delete event configuration.", e);
        }

    }

    @Override
    public GarvevoMobileAnalyticsConfiguration getEventConfiguration(
            final long eventId) throws DAOException {
        GarvevoMobileAnalyticsConfiguration configuration = null;
        Cursor cursor = null;
        try {
            try {

                // Only the first matching row is mapped; null is returned when the event has no
                // configuration row.
                cursor = database.getReadableDatabase().query(true,
                        "eventConfigurations", null,
                        "eventId=" + eventId, null,
                        null, null, null, null);
                if (cursor.moveToFirst()) {
                    configuration = mapEventConfiguration(cursor);
                }
            } finally {
                if(cursor != null) {
                    cursor.close();
                }
            }
            return configuration;
        } catch (Throwable e) {
            throw new DAOException("Could not read event configuration.", e);
        }
    }

    private GarvevoMobileAnalyticsConfiguration mapEventConfiguration(
            final Cursor cursor) {

        // Each stored column is copied into a fresh builder, so the result carries only scheme,
        // domain, port and the location setting.
        GarvevoMobileAnalyticsConfiguration.Builder builder = new GarvevoMobileAnalyticsConfiguration.Builder();

        String domain = cursor.getString(cursor
                .getColumnIndex("domain"));
        builder.setDomain(domain);

        int locationEnabledInt = cursor.getInt(cursor
                .getColumnIndex("allowLocation"));
        // 0 reads back as enabled and any other value as disabled; a configuration saved with
        // location enabled is written as 0 and returns true here.
        boolean locationEnabled = (locationEnabledInt == 0) ? true : false;
        builder.setLocationEnabled(locationEnabled);

        int port = cursor.getInt(cursor
                .getColumnIndex("port"));
        builder.setPort(port);

        String scheme = cursor.getString(cursor
                .getColumnIndex("scheme"));
        builder.setScheme(scheme);

        return builder.build();
    }

}
