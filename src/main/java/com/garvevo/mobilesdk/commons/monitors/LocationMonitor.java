/*
 * Tracks device location through the GPS and network providers, chosen by which location
 * permissions the app holds, and fans updates out to any number of listeners. The constructor
 * decides which providers to use; registerListener starts them and adds the listener. Each
 * provider callback goes through a LocListener into the proxy, which forwards it to every listener
 * in the set. The latest fix is kept in a static field shared by all instances, and once
 * stopMonitor has run the instance accepts no new listeners.
 */
package com.garvevo.mobilesdk.commons.monitors;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import com.garvevo.mobilesdk.commons.location.LocationProviderType;
import com.garvevo.mobilesdk.commons.log.SDKLogger;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class LocationMonitor
{
    private static final SDKLogger LOGGER = SDKLogger.getInstance(LocationMonitor.class);
    /**
     * Static, so a fix received through any instance is returned by getLastKnownLocation on every
     * instance; it is null until a provider reports or the network provider's cached fix is read.
     */
    private static Location lastKnownLocation = null;
    private LocationManager locationManager;
    private LocListener gpsLocationProvider;
    private LocListener networkLocationProvider;
    final int INTERVAL = 1000;


    /**
     * True when at least one of the two location permissions was granted, even if neither provider
     * exists on the device.
     */
    private boolean allowLocationServices = false;

    private boolean isRegistered = false;

    /**
     * Set by stopMonitor and never cleared, so after a stop registerListener ignores new
     * listeners.
     */
    private boolean isDestroyed = false;

    /**
     * Copy-on-write set: adding a listener twice has no effect, and the proxy can loop over it
     * while listeners are added or removed from other threads, seeing the set as it was when the
     * loop began.
     */
    private Set<LocationMonitorListener> listeners = new CopyOnWriteArraySet<LocationMonitorListener>();


    public LocationMonitor(Context context)
    {
    	
        if (!(isRegistered || isDestroyed))
        {
            boolean hasFineLocationPermission = hasFineLocationPermission(context);
            boolean hasCoarseLocationPermission = hasCoarseLocationPermission(context);

            // Example: with both permissions denied, locationManager and both listeners stay null,
            // so startMonitor does nothing; with fine granted and coarse denied, only the GPS
            // listener is created.
            if (!hasFineLocationPermission && !hasCoarseLocationPermission)
            {
                allowLocationServices = false;
                LOGGER.w("Locations can not be provided to the ad container without the ACCESS_FINE_LOCATION permission.");
            }
            else
            {
                // The GPS listener needs the fine permission and a GPS provider on the device; the
                // network listener needs the coarse permission and a network provider.
                locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

                // getting GPS status
                if (hasFineLocationPermission && locationManager.getProvider(LocationManager.GPS_PROVIDER) != null)
                {
                    gpsLocationProvider = new LocListener(android.location.LocationManager.GPS_PROVIDER);
                }

                // getting network status
                if (hasCoarseLocationPermission && locationManager.getProvider(LocationManager.NETWORK_PROVIDER) != null)
                {
                    networkLocationProvider = new LocListener(android.location.LocationManager.NETWORK_PROVIDER);
                }
                allowLocationServices = true;
            }
        }
    }

    private boolean hasFineLocationPermission(Context context)
    {
        String packageName = context.getPackageName();
        int perm = context.getPackageManager().checkPermission(android.Manifest.permission.ACCESS_FINE_LOCATION, packageName);
        return perm == PackageManager.PERMISSION_GRANTED;
    }

    private boolean hasCoarseLocationPermission(Context context)
    {
        String packageName = context.getPackageName();
        int perm = context.getPackageManager().checkPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION, packageName);
        return perm == PackageManager.PERMISSION_GRANTED;
    }

    public void registerListener(LocationMonitorListener listener)
    {
        if (!isDestroyed)
        {
            // startMonitor runs on every registration, not only the first, so updates are
            // requested again for each existing provider.
            startMonitor();
            listeners.add(listener);
        }
    }


    public boolean areLocationServicesAvailable()
    {
        return allowLocationServices;
    }


    /**
     * Removing the last listener does not stop the providers; only stopMonitor removes their
     * updates.
     */
    public void removeListener(LocationMonitorListener listener)
    {
        listeners.remove(listener);
    }


    public synchronized void startMonitor()
    {
        try
        {
            if (gpsLocationProvider != null)
            {
                gpsLocationProvider.start();
                isRegistered = true;
            }


            if (networkLocationProvider != null)
            {
                networkLocationProvider.start();
                isRegistered = true;
            }

            if (isRegistered)
            {
                LOGGER.d("LocationMonitor started.");
            }
        }
        catch (Exception exception)
        {
            LOGGER.w("Exception in LocationMonitor.", exception);
        }
    }


    public synchronized void stopMonitor()
    {
        try
        {
            // Marks the instance stopped even when nothing was registered, so a stop before any
            // start still blocks later registrations.
            isDestroyed = true;
            if (isRegistered)
            {
                isRegistered = false;
                if (gpsLocationProvider != null)
                {
                    gpsLocationProvider.stop();
                }

                if (networkLocationProvider != null)
                {
                    networkLocationProvider.stop();
                }
                LOGGER.d("LocationMonitor stopped.");
            }
        }
        catch (Exception exception)
        {
            LOGGER.w("Exception in LocationMonitor.", exception);
        }
    }

    public Location getLastKnownLocation()
    {
        // The network provider's cached fix is read only while nothing is stored; once a fix is
        // stored it is returned until onLocationChanged replaces it. If the cached fix is itself
        // null, the next call reads it again.
        if (lastKnownLocation == null)
        {
            // initial location from default NETWORK_PROVIDER, this value updates as soon as an update comes from any provider
            if (locationManager != null && locationManager.getProvider(LocationManager.NETWORK_PROVIDER) != null)
            {
                lastKnownLocation = locationManager.getLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER);
            }
        }

        return lastKnownLocation;
    }

    /**
     * This does not check permissions or isDestroyed. start does nothing when locationManager is
     * null, which happens when neither permission was granted. Otherwise the provider counts as
     * registered, so stopMonitor removes its updates.
     */
    public synchronized void startNetworkLocation()
    {
        if (networkLocationProvider == null)
        {
            networkLocationProvider = new LocListener(android.location.LocationManager.NETWORK_PROVIDER);
        }
        networkLocationProvider.start();
        if (locationManager != null)
        {
            isRegistered = true;
        }
    }


    public interface LocationMonitorListener
    {
        void onLocationReceived(Location location);

        void onLocationFailed();

        void onProviderStateChanged(LocationProviderType providerType, boolean newState);
    }


    /**
     * The one internal listener that LocListener calls; each method forwards to every registered
     * listener, synchronously on the thread that delivered the provider callback.
     */
    private LocationMonitorListener proxy = new LocationMonitorListener()
    {
        @Override
        public void onLocationFailed()
        {
            for (LocationMonitorListener listener : listeners)
            {
                listener.onLocationFailed();
            }
        }


        @Override
        public void onLocationReceived(Location location)
        {
            for (LocationMonitorListener listener : listeners)
            {
                listener.onLocationReceived(location);
            }
        }


        @Override
        public void onProviderStateChanged(LocationProviderType providerType, boolean newState)
        {
            for (LocationMonitorListener listener : listeners)
            {
                listener.onProviderStateChanged(providerType, newState);
            }
        }
    };

    private class LocListener implements LocationListener
    {
        private String provider;

        private LocListener(String provider)
        {
            this.provider = provider;
        }


        /**
         * Listeners are notified before the stored fix is updated, so a listener calling
         * getLastKnownLocation inside the callback gets the previous value.
         */
        public void onLocationChanged(Location location)
        {
            proxy.onLocationReceived(location);
            lastKnownLocation = location;
        }


        /**
         * The name passed in, which hides the field, decides the type: any name containing gps
         * maps to GPS and every other name to NETWORK.
         */
        public void onProviderDisabled(String provider)
        {
            if (provider.contains("gps"))
            {
                proxy.onProviderStateChanged(LocationProviderType.GPS, false);
            }
            else
            {
                proxy.onProviderStateChanged(LocationProviderType.NETWORK, false);
            }
        }


        public void onProviderEnabled(String provider)
        {
            if (provider.contains("gps"))
            {
                proxy.onProviderStateChanged(LocationProviderType.GPS, true);
            }
            else
            {
                proxy.onProviderStateChanged(LocationProviderType.NETWORK, true);
            }
        }


        /**
         * Only OUT_OF_SERVICE is reported, as a failure; TEMPORARILY_UNAVAILABLE and AVAILABLE are
         * ignored.
         */
        public void onStatusChanged(String providerName, int status, Bundle extras)
        {
            if (status == LocationProvider.OUT_OF_SERVICE)
            {
                proxy.onLocationFailed();
            }
        }

		public void start()
		{
			try
			{
				if (locationManager != null)
				{
					// Zero minimum time and zero minimum distance ask for every update the
					// provider produces.
					locationManager.requestLocationUpdates(provider, 0, 0, this);
				}
			}
			catch (IllegalArgumentException ex)
			{
				// An unknown provider name makes requestLocationUpdates throw
				// IllegalArgumentException, which is logged here; other exceptions go on to the
				// caller.
				LOGGER.w("Provider " + provider + " not existent on this device.");
			}
		}

		public void stop()
		{
			locationManager.removeUpdates(this);
		}
    }
}
