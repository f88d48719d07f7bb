/*
 * Owns the location, network, external storage, orientation, screen event and sensor monitors as
 * one group that is started and stopped together. reload builds a fresh instance of each and
 * starts the network, storage and orientation ones; the other three are only constructed here.
 * destroy asks each of the six to stop, and a later reload replaces them with new objects rather
 * than restarting the stopped ones. The getters return whatever the last reload built.
 */
package com.garvevo.mobilesdk.commons.monitors;

import android.content.Context;

import com.garvevo.mobilesdk.commons.log.SDKLogger;

public class DeviceMonitors
{
    private LocationMonitor locationMonitor;
    private NetworkMonitor networkMonitor;
    private ExternalStorageMonitor externalStorageMonitor;
    private OrientationChangeMonitor orientationChangeMonitor;
    private ScreenEventsMonitor screenEventsMonitor;
    private SensorMonitor sensorMonitor;
    private static final SDKLogger LOGGER = SDKLogger.getInstance(DeviceMonitors.class);

    /**
     * Starts true so that the constructor's reload call builds the monitors; while it is false
     * reload does nothing, so repeated reload calls without a destroy in between keep the existing
     * monitors.
     */
    private boolean isDestroyed = true;


    public DeviceMonitors(Context context)
    {
        reload(context);
    }


    public void reload(Context context)
    {
        if (isDestroyed)
        {
            try
            {
                // Cleared before construction begins, so if one monitor throws, the error is
                // logged, the flag stays false and a further reload has no effect until destroy
                // runs.
                isDestroyed = false;
                LOGGER.d("All monitors initializing.");
                networkMonitor = new NetworkMonitor(context);
                networkMonitor.startListeningNetworkState();

                externalStorageMonitor = new ExternalStorageMonitor(context);
                externalStorageMonitor.startWatchingExternalStorage();

                orientationChangeMonitor = new OrientationChangeMonitor(context);
                orientationChangeMonitor.startMonitor();

                screenEventsMonitor = new ScreenEventsMonitor(context);
                sensorMonitor = new SensorMonitor(context);
                locationMonitor = new LocationMonitor(context);
                LOGGER.d("All monitors initialized.");
            }
            catch (Exception exception)
            {
                LOGGER.e("Failed to initialize monitors.", exception);
            }
        }
    }


    public LocationMonitor getLocationMonitor()
    {
        return locationMonitor;
    }


    public NetworkMonitor getNetworkMonitor()
    {
        return networkMonitor;
    }


    public ExternalStorageMonitor getExternalStorageMonitor()
    {
        return externalStorageMonitor;
    }


    public OrientationChangeMonitor getOrientationChangeMonitor()
    {
        return orientationChangeMonitor;
    }


    public ScreenEventsMonitor getScreenEventsMonitor()
    {
        return screenEventsMonitor;
    }


    public SensorMonitor getSensorMonitor()
    {
        return sensorMonitor;
    }


    public void destroy()
    {
        try
        {
            isDestroyed = true;
            LOGGER.d("All monitors stopping.");

            networkMonitor.stopListeningNetworkState();
            externalStorageMonitor.stopWatchingExternalStorage();
            orientationChangeMonitor.stopMonitor();
            screenEventsMonitor.stopMonitor();
            sensorMonitor.stopMonitors();
            locationMonitor.stopMonitor();

            LOGGER.d("All monitors stopped.");
        }
        catch (Exception exception)
        {
            LOGGER.e("Failed to destroy monitors.", exception);
        }
    }
}
