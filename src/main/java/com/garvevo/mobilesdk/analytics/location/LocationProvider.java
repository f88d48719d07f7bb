/*
 * Returns the device's last known location only while the configuration allows location. Applying
 * a configuration either starts network location monitoring or stops the monitor.
 */
package com.garvevo.mobilesdk.analytics.location;

import android.location.Location;

import com.garvevo.mobilesdk.analytics.configuration.GarvevoMobileAnalyticsConfiguration;
import com.garvevo.mobilesdk.commons.monitors.LocationMonitor;

/**
 * Provides location abstraction.
 */
public class LocationProvider {
    
    /* Instance fields */
    private LocationMonitor locationMonitor;
    private GarvevoMobileAnalyticsConfiguration config;

    public LocationProvider(GarvevoMobileAnalyticsConfiguration config, LocationMonitor locationMonitor) {
        // Must be assigned before setConfiguration runs, because that call uses the monitor right
        // away.
        this.locationMonitor = locationMonitor;
        setConfiguration(config);
    }

    public void setConfiguration(GarvevoMobileAnalyticsConfiguration config) {
        this.config = config;
        if(config.isLocationEnabled()) {
            this.locationMonitor.startNetworkLocation();
        } else {
            this.locationMonitor.stopMonitor();
        }
    }

    public Location getLocation() {
        Location loc =  null;
        // Checks the most recently applied configuration, so turning location off later makes this
        // return null.
        if(config.isLocationEnabled()) {
            loc = this.locationMonitor.getLastKnownLocation();
        } else {
            loc = null;
        }
        return loc;
    }
}
