package com.garvevo.mobilesdk.analytics.persistence;

import android.content.Context;

import com.garvevo.mobilesdk.analytics.persistence.sql.AnalyticsDatabase;
import com.garvevo.mobilesdk.analytics.persistence.sql.SQLAnalyticsEventDAO;
import com.garvevo.mobilesdk.analytics.persistence.sql.SQLDevicePropertiesDAO;
import com.garvevo.mobilesdk.analytics.persistence.sql.SQLDeviceStateDAO;
import com.garvevo.mobilesdk.analytics.persistence.sql.SQLEventsConfigurationDAO;
import com.garvevo.mobilesdk.analytics.persistence.sql.SQLKeyValuePairsDAO;
import com.garvevo.mobilesdk.commons.log.SDKLogger;

/**
 * Establishes a connection with Analytics persistence database. Client has to call {@link AnalyticsPersistenceClient#connect(Context)} before
 * any database operation. {@link AnalyticsEventDAO} instance is retrieved with
 * {@link AnalyticsPersistenceClient#getAnalyticsEventDAO()}.
 *
 */
public class AnalyticsPersistenceClient {

    /** Logging */
    private static final SDKLogger LOGGER = SDKLogger.getInstance(AnalyticsPersistenceClient.class);

    /** Static singleton AnalyticsDatabase to be used to retrieve the DAOs. */
    private static AnalyticsDatabase database;

    /** Static singleton AnalyticsEventDAO instance to save analytics events into persistent storage. */
    private static AnalyticsEventDAO analyticsEventDAO;

    /** True once {@link AnalyticsPersistenceClient#connect(Context)} has been called. */
    private static boolean connected = false;

    /**
     * Connects the Analytics database and initializes necessary DAO instances. Should be called by the client once.
     */
    public static synchronized void connect(Context context) {

        // Later calls do nothing, even with another context; the database built from the first
        // context stays in use.
        if (!connected) {
            // All DAOs below share this single database instance.
            database = new AnalyticsDatabase(context);

            // Create inner DAOs
            SQLDevicePropertiesDAO devicePropertiesDAO = new SQLDevicePropertiesDAO(database);
            SQLDeviceStateDAO deviceStateDAO = new SQLDeviceStateDAO(database);
            SQLKeyValuePairsDAO keyValuePairsDAO = new SQLKeyValuePairsDAO(database);
            SQLEventsConfigurationDAO eventsConfigurationDAO = new SQLEventsConfigurationDAO(database);

            // Create main DAO
            analyticsEventDAO = new SQLAnalyticsEventDAO(database, devicePropertiesDAO, deviceStateDAO, keyValuePairsDAO, eventsConfigurationDAO);

            LOGGER.d("AnalyticsPersistenceClient connected.");
            // Set last, so if any construction above throws, connected stays false and the next
            // connect() tries again.
            connected = true;
        }
    }

    /**
     * Check if client is connected to database.
     */
    private static synchronized void checkConnected() {
        // Throws IllegalStateException until connect() has run; it returns nothing.
        if (!connected) {
            throw new IllegalStateException("Please call connect()!");
        }
    }

    /**
     * Gets the {@link AnalyticsEventDAO} instance.
     *
     * @return AnalyticsEventDAO singleton instance.
     */
    public static synchronized AnalyticsEventDAO getAnalyticsEventDAO() {
        // Fails fast here instead of handing out the still-null DAO. The class-level lock also
        // makes fields set by connect() on another thread visible here.
        checkConnected();
        return analyticsEventDAO;
    }


}
