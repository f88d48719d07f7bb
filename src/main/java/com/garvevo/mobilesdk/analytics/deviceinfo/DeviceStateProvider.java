package com.garvevo.mobilesdk.analytics.deviceinfo;

import android.content.Context;
import android.location.Location;

import com.garvevo.mobilesdk.analytics.configuration.GarvevoMobileAnalyticsConfiguration;
import com.garvevo.mobilesdk.analytics.location.LocationProvider;
import com.garvevo.mobilesdk.commons.deviceinfo.DeviceInformationProvider;
import com.garvevo.mobilesdk.commons.monitors.DeviceMonitors;

/**
 * Builds a new DeviceState on each call, with the location and network data read at that moment.
 */
public class DeviceStateProvider {

    private final LocationProvider locationProvider;
    private final DeviceInformationProvider deviceInformationProvider;

    public DeviceStateProvider(Context context, GarvevoMobileAnalyticsConfiguration configuration,
            DeviceMonitors deviceMonitors) {
        locationProvider = new LocationProvider(configuration, deviceMonitors.getLocationMonitor());
        deviceInformationProvider = new DeviceInformationProvider(context, deviceMonitors.getNetworkMonitor());
    }

    /**
     * Must be called in order to get dynamic device information at the current moment.
     * 
     * @return The dynamic device information
     */
    public DeviceState getCurrentState() {
        Location location = locationProvider.getLocation();

        // With no location the flag is false and both coordinates are 999. That is outside the
        // valid ranges of ±90 latitude and ±180 longitude, so it cannot pass for a real position.
        if (location != null) {
            // DeviceState takes longitude before latitude, the same order as the fallback call
            // below.
            return new DeviceState(deviceInformationProvider.getNetworkType(),
                    deviceInformationProvider.getCarrier(), true,
                    location.getLongitude(), location.getLatitude());
        } else {
            // No location available: 999 is used for both coordinates
            return new DeviceState(deviceInformationProvider.getNetworkType(),
                    deviceInformationProvider.getCarrier(),
                    false, 999, 999);
        }
    }

    /**
     * Passes the configuration on to the location provider.
     * 
     * @param configuration The current configuration
     */
    public void setConfiguration(GarvevoMobileAnalyticsConfiguration configuration) {
        // Only the location provider uses the configuration; the device information provider does
        // not take one.
        locationProvider.setConfiguration(configuration);
    }

}
