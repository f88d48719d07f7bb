/*
 * Defines the SQLite schema for stored analytics events: one analyticsEvents parent table and four
 * child tables that each point back to an event through an eventId column holding the parent's
 * _id. SQLiteOpenHelper calls onCreate to build all five tables the first time the database file
 * is opened. The DAO classes in this package share an instance of this helper to reach the same
 * database. No foreign keys, cascades or indexes are declared, so keeping parent and child rows in
 * step is left to the DAOs.
 */
package com.garvevo.mobilesdk.analytics.persistence.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garvevo.mobilesdk.commons.log.SDKLogger;

/**
 * Implementation of an {@link SQLiteOpenHelper} for the analytics event
 * storage.
 */
public class AnalyticsDatabase extends SQLiteOpenHelper {

    private static final SDKLogger LOGGER = SDKLogger.getInstance(AnalyticsDatabase.class);

    /**
     * Passed to SQLiteOpenHelper, which compares it with the version stored in the file to decide
     * whether onCreate or onUpgrade runs.
     */
    private static final int    DATABASE_VERSION = 1;

    private static final String DATABASE_NAME = "analytics_events.db";

    private static final String SQL_CREATE_ANALYTICS_EVENTS_TABLE = "CREATE TABLE "
            + "analyticsEvents"
            + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "type" + " TEXT, "
            + "creationDate" + " INTEGER, "
            + "expirationDate" + " INTEGER);";

    /**
     * LONG is not a SQLite type name, so under SQLite's affinity rules these eventId columns get
     * NUMERIC affinity; that still stores the long ids as integers, so the eventId= comparisons in
     * the DAOs match.
     */
    private static final String SQL_CREATE_DEVICE_PROPERTIES_TABLE = "CREATE TABLE "
            + "deviceProperties"
            + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "appVersion" + " TEXT, "
            + "os"  + " TEXT, "
            + "eventId" + " LONG);";

    private static final String SQL_CREATE_DEVICE_STATE_TABLE = "CREATE TABLE "
            + "deviceState"
            + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "carrier" + " TEXT, "
            + "network" + " TEXT, "
            + "latitude" + " REAL, "
            + "longitude" + " REAL, "
            + "hasLocation" + " INTEGER, "
            + "eventId" + " LONG);";

    private static final String SQL_CREATE_KEY_VALUE_PAIRS_TABLE = "CREATE TABLE "
            + "keyValuePairs"
            + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "key" + " TEXT, "
            + "value" + " TEXT, "
            + "eventId" + " LONG);";

    private static final String SQL_CREATE_EVENT_CONFIGURATIONS_TABLE = "CREATE TABLE "
            + "eventConfigurations"
            + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "scheme" + " TEXT, "
            + "domain" + " TEXT, "
            + "port" + " INTEGER, "
            + "allowLocation" + " INTEGER, "
            + "eventId" + " INTEGER);";

    /**
     * Handle received in onCreate and closed by close() together with the helper's own.
     */
    private SQLiteDatabase database;

    /**
     * Default constructor.
     *
     * @param context Context of the current application.
     */
    public AnalyticsDatabase(final Context context) {
        // The null CursorFactory makes the helper use default cursors; name and version together
        // fix which file is opened and which lifecycle callback runs.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(final SQLiteDatabase database) {
        this.database = database;
        LOGGER.d("onCreate() called.");
        // With no foreign keys between the tables, the order of these statements does not matter;
        // an exception from any of them propagates out of onCreate.
        database.execSQL(SQL_CREATE_ANALYTICS_EVENTS_TABLE);
        LOGGER.d("Created table: analyticsEvents");
        database.execSQL(SQL_CREATE_DEVICE_PROPERTIES_TABLE);
        LOGGER.d("Created table: deviceProperties");
        database.execSQL(SQL_CREATE_DEVICE_STATE_TABLE);
        LOGGER.d("Created table: deviceState");
        database.execSQL(SQL_CREATE_KEY_VALUE_PAIRS_TABLE);
        LOGGER.d("Created table: keyValuePairs");
        database.execSQL(SQL_CREATE_EVENT_CONFIGURATIONS_TABLE);
        LOGGER.d("Created table: eventConfigurations");

    }

    /**
     * With DATABASE_VERSION at 1 this is not called on a first install; after a version bump it
     * would run and, as written, leave the existing tables and rows as they are.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase database, final int oldVersion,
            final int newVersion) {
    }

    /**
     * Synchronized like the base close(); closes the handle kept by onCreate before
     * SQLiteOpenHelper closes its own.
     */
    @Override
    public synchronized void close() {
        // Only set when the tables were created in this process.
        if (database != null) {
            database.close();
        }
        super.close();
    }

}
