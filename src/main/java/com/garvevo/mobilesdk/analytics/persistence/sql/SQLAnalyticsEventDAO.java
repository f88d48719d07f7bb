/*
 * Stores, reads and removes analytics events, splitting each event across a row in analyticsEvents
 * and child rows written by four injected DAOs keyed by the parent's _id. createEvent writes the
 * parent first and then the children inside one transaction. getEvents reads unexpired parents and
 * then asks each child DAO for its part. The two delete methods remove child rows and parent rows
 * by id or by expiry cutoff. The four public methods are synchronized on this DAO, and the child
 * DAOs need the same AnalyticsDatabase helper so their statements run on the same connection and
 * transaction.
 */
package com.garvevo.mobilesdk.analytics.persistence.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garvevo.mobilesdk.analytics.configuration.GarvevoMobileAnalyticsConfiguration;
import com.garvevo.mobilesdk.analytics.deviceinfo.DeviceProperties;
import com.garvevo.mobilesdk.analytics.deviceinfo.DeviceState;
import com.garvevo.mobilesdk.analytics.events.AnalyticsEvent;
import com.garvevo.mobilesdk.analytics.events.AnalyticsEventType;
import com.garvevo.mobilesdk.analytics.persistence.AbstractAnalyticsDAO;
import com.garvevo.mobilesdk.analytics.persistence.AnalyticsEventDAO;
import com.garvevo.mobilesdk.analytics.persistence.DevicePropertiesDAO;
import com.garvevo.mobilesdk.analytics.persistence.DeviceStateDAO;
import com.garvevo.mobilesdk.analytics.persistence.EventConfigurationDAO;
import com.garvevo.mobilesdk.analytics.persistence.KeyValuePairsDAO;
import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garvevo.mobilesdk.commons.persistence.DAOException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * {@link AnalyticsEventDAO} implementation using an {@link SQLiteDatabase} as
 * storage.
 *
 *
 */
public class SQLAnalyticsEventDAO extends AbstractAnalyticsDAO implements
        AnalyticsEventDAO {

    private static final SDKLogger LOGGER = SDKLogger.getInstance(SQLAnalyticsEventDAO.class);

    /**
     * Child-table DAOs; each writes, reads or deletes the rows whose eventId equals an event's
     * _id.
     */
    private DevicePropertiesDAO devicePropertiesDAO;
    private DeviceStateDAO deviceStateDAO;
    private KeyValuePairsDAO keyValuePairsDAO;
    private EventConfigurationDAO eventConfigurationDAO;

    /**
     * Default constructor.
     *
     * @param database DatabaseOpenHelper for {@link SQLiteDatabase} creation.
     * @param devicePropertiesDAO DevicePropertiesDAO to map events to
     *            deviceProperties.
     * @param deviceStateDAO DeviceStateDAO to map events to deviceState.
     * @param keyValuePairsDAO KeyValuePairsDAO to map events to parameters.
     * @param eventConfigurationDAO EventConfigurationDAO to map events to
     *            configurations.
     */
    public SQLAnalyticsEventDAO(final AnalyticsDatabase database,
            final DevicePropertiesDAO devicePropertiesDAO,
            final DeviceStateDAO deviceStateDAO,
            final KeyValuePairsDAO keyValuePairsDAO,
            final EventConfigurationDAO eventConfigurationDAO) {
        super(database);
        this.devicePropertiesDAO = devicePropertiesDAO;
        this.deviceStateDAO = deviceStateDAO;
        this.keyValuePairsDAO = keyValuePairsDAO;
        this.eventConfigurationDAO = eventConfigurationDAO;
    }

    /**
     * The event row is written first because its generated _id becomes the eventId of every child
     * row. All inserts run in one transaction on the shared database, so a failure part way through
     * rolls back the rows already written. Any failure, including a null field, is thrown as
     * DAOException.
     */
    @Override
    public synchronized AnalyticsEvent createEvent(final AnalyticsEvent event) throws DAOException {
        try {
            ContentValues values = new ContentValues();

            // The enum constant's name is stored and mapEvent turns it back with valueOf, so
            // renaming a constant makes reads of rows stored under the old name fail with
            // DAOException.
            values.put("type", event.getType().name());
            // getTimeStamp() has to be milliseconds since the epoch, since getEvents and
            // deleteExpiredEvents compare against System.currentTimeMillis(); 604800000 is 7 × 24
            // × 3600 × 1000, so a timestamp of 1,000,000 gives an expirationDate of 605,800,000.
            values.put("creationDate", event.getTimeStamp());
            // Events expire one week after creation.
            values.put("expirationDate",
                    event.getTimeStamp() + 604800000L);
            SQLiteDatabase writableDatabase = database.getWritableDatabase();
            writableDatabase.beginTransaction();
            try {
                // insertOrThrow throws instead of returning -1, so eventId here is a real row id
                // that the child rows can reference.
                long eventId = writableDatabase.insertOrThrow(
                        "analyticsEvents", null, values);
                // The id is set on the caller's event before the child inserts; if they fail, the
                // rollback removes the row but the event keeps this id.
                event.setId(eventId);
                // Device data, device state and configuration are required. If one of them is
                // null, the child DAO throws and the event row is rolled back.
                devicePropertiesDAO.createProperties(event.getDeviceData(), eventId);
                deviceStateDAO.createDeviceState(event.getDeviceState(), eventId);
                // Parameters are optional: null writes no key-value rows, and getEvents later
                // returns an empty map for them.
                if (event.getParameters() != null) {
                    keyValuePairsDAO.createKeyValuePairs(event.getParameters(),
                            eventId);
                }
                eventConfigurationDAO.createEventConfiguration(event.getConfiguration(), eventId);
                // Without this call endTransaction rolls back, which is how an exception from any
                // child DAO undoes the whole event.
                writableDatabase.setTransactionSuccessful();
            } finally {
                writableDatabase.endTransaction();
            }
            return event;
        } catch (Throwable e) {
            // Throwable is caught so that null pointers and SQLite errors alike reach the caller
            // as DAOException; the inner finally has already ended the transaction.
            throw new DAOException("Could not create analytics event.", e);
        }
    }

    @Override
    public synchronized void deleteEvent(final AnalyticsEvent event) throws DAOException {
        try {
            // The parent is deleted first, then each child table by eventId; these are separate
            // statements, so a failure part way leaves the earlier deletes applied and surfaces as
            // DAOException. An id with no rows changes nothing.
            database.getWritableDatabase()
                    .delete("analyticsEvents",
                            "_id=" + event.getId(), null);
            devicePropertiesDAO.deleteProperties(event.getId());
            deviceStateDAO.deleteDeviceState(event.getId());
            keyValuePairsDAO.deleteKeyValuePairs(event.getId());
            eventConfigurationDAO.deleteEventConfiguration(event.getId());
            LOGGER.d("Analytics event with id: " + event.getId() + " has been deleted");
        } catch (Exception e) {
            throw new DAOException("Failed to delete analytics event.", e);
        }
    }

    @Override
    public synchronized void deleteExpiredEvents() throws DAOException {
        try {
            // One cutoff serves both the select and the delete so the children removed match the
            // parents then deleted. The comparison is strict: with now = 1000, expirationDate 999
            // is removed while 1000 stays and is still returned by getEvents, which uses >=.
            long now = System.currentTimeMillis();
            List<AnalyticsEvent> expiredEvents = new ArrayList<AnalyticsEvent>();
            Cursor cursor = null;
            try {
                // Expired rows are read only to learn their ids, but mapEvent also parses the
                // type, so a row with an unknown type name makes the whole cleanup fail before
                // anything is deleted.
                cursor = database.getReadableDatabase()
                        .query(true, "analyticsEvents", null,
                                "expirationDate<" + now, null, null,
                                null, null, null);
                if (cursor.moveToFirst()) {
                    do {
                        expiredEvents.add(mapEvent(cursor));
                    } while (cursor.moveToNext());
                }

                for (AnalyticsEvent e : expiredEvents) {
                    devicePropertiesDAO.deleteProperties(e.getId());
                    deviceStateDAO.deleteDeviceState(e.getId());
                    keyValuePairsDAO.deleteKeyValuePairs(e.getId());
                    eventConfigurationDAO.deleteEventConfiguration(e.getId());
                }

                // Parents go last, after their children; rowCount counts only analyticsEvents
                // rows.
                int rowCount = database.getWritableDatabase()
                        .delete("analyticsEvents",
                                "expirationDate<" + now,
                                null);

                LOGGER.d(rowCount + " analytics events have been deleted.");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            throw new DAOException("Failed to delete expired analytics events.", e);
        }
    }

    @Override
    public synchronized List<AnalyticsEvent> getEvents() throws DAOException {
        try {
            long now = System.currentTimeMillis();
            List<AnalyticsEvent> events = new ArrayList<AnalyticsEvent>();
            Cursor cursor = null;
            try {

                // Only rows with expirationDate at or after now are returned, in whatever order
                // SQLite yields since no ORDER BY is given.
                cursor = database.getReadableDatabase().query(true,
                        "analyticsEvents",
                        null, "expirationDate>=" + now, null,
                        null, null, null, null);

                if (cursor.moveToFirst()) {
                    do {

                        events.add(mapEvent(cursor));
                    } while (cursor.moveToNext());
                }

                // Each event costs four more queries, one per child table. With the SQL DAOs in
                // this package a missing child row gives null, and missing parameters an empty
                // map, which are set on the event as they are.
                for (AnalyticsEvent e : events) {
                    DeviceProperties properties = devicePropertiesDAO.getProperties(e.getId());
                    e.setDeviceData(properties);
                    DeviceState deviceState = deviceStateDAO.getDeviceState(e.getId());
                    e.setDeviceState(deviceState);
                    Map<String, String> parameters = keyValuePairsDAO
                            .getKeyValuePairs(e.getId());
                    e.setParameters(parameters);
                    GarvevoMobileAnalyticsConfiguration eventConfiguration = eventConfigurationDAO
                            .getEventConfiguration(e.getId());
                    e.setConfiguration(eventConfiguration);
                }
            } finally {
                if(cursor != null) {
                    cursor.close();
                }
            }
            return events;
        } catch (Throwable e) {
            // A failure in any child read discards the whole list rather than returning partial
            // events.
            throw new DAOException("Could not read analytics events.", e);
        }

    }

    /**
     * Builds an event from the current row with only type, id and creationDate; expirationDate is
     * not read back and child data is attached by the callers.
     */
    private AnalyticsEvent mapEvent(final Cursor cursor) {
        String type = cursor.getString(cursor
                .getColumnIndex("type"));
        // valueOf throws IllegalArgumentException for a name that is not an AnalyticsEventType
        // constant and NullPointerException for a NULL type column.
        AnalyticsEventType eventType = AnalyticsEventType
                .valueOf(type);

        AnalyticsEvent event = new AnalyticsEvent(eventType);
        long id = cursor.getLong(cursor
                .getColumnIndex("_id"));
        event.setId(id);
        long timeStamp = cursor.getLong(cursor
                .getColumnIndex("creationDate"));
        event.setTimeStamp(timeStamp);
        return event;
    }
}
