/*
 * Shares accelerometer and magnetic field readings from the system sensor service among any number
 * of listeners. The register methods add a listener and start the matching sensor if it is not
 * running. One internal listener receives events from whichever sensors are started and forwards
 * each to every listener in one shared set, so a listener registered for one sensor also gets the
 * other sensor's events while both run. The sensors are stopped when that set empties or when
 * stopMonitors is called.
 */
package com.garvevo.mobilesdk.commons.monitors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.garvevo.mobilesdk.commons.log.SDKLogger;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class SensorMonitor
{

    private SensorManager sensorManager;
    /**
     * Set when the accelerometer is registered and cleared when it is unregistered; a non-null
     * value makes startAccelerometerMonitor return early.
     */
    private Sensor accelerometerSensor;
    private Sensor magneticSensor;

    private Set<SensorEventListener> listeners = new CopyOnWriteArraySet<SensorEventListener>();

    /**
     * Set once by stopMonitors and never cleared; afterwards register calls are ignored, while
     * remove calls still work.
     */
    private boolean isDestroyed = false;


    private static final SDKLogger LOGGER = SDKLogger.getInstance(SensorMonitor.class);

    private boolean isAccMonitorStarted = false;
    private boolean isMagneticMonitorStarted = false;


    SensorMonitor(Context context)
    {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    private synchronized void startAccelerometerMonitor(int samplingPeriod)
    {
        // While the sensor is running a new samplingPeriod is ignored, so the first registration's
        // rate stays in effect: registering with SENSOR_DELAY_GAME and then with SENSOR_DELAY_UI
        // keeps the game rate.
        if (accelerometerSensor == null)
        {
            List<Sensor> sensorList = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
            // On a device without an accelerometer the list is empty, nothing is registered and
            // the listener just stays in the set.
            if (sensorList.size() > 0)
            {
                accelerometerSensor = sensorList.get(0);
                sensorManager.registerListener(sensorEventListener, accelerometerSensor, samplingPeriod);
                isAccMonitorStarted = true;
                LOGGER.d("SensorMonitor Accelerometer monitoring started.");
            }
        }
    }

    private synchronized void stopAccelerometerMonitor()
    {
        if (isAccMonitorStarted)
        {
            sensorManager.unregisterListener(sensorEventListener, accelerometerSensor);
            accelerometerSensor = null;
            isAccMonitorStarted = false;
            LOGGER.d("SensorMonitor Accelerometer monitoring stopped.");
        }
    }

    private synchronized void startMagneticFieldMonitor(int samplingPeriod)
    {
        if (magneticSensor == null)
        {
            List<Sensor> sensorList = sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);

            if (sensorList.size() > 0)
            {
                magneticSensor = sensorList.get(0);
                sensorManager.registerListener(sensorEventListener, magneticSensor, samplingPeriod);
                isMagneticMonitorStarted = true;
                LOGGER.d("SensorMonitor Magnetic field monitoring started.");
            }
        }
    }

    private synchronized void stopMagneticFieldMonitor()
    {
        if (isMagneticMonitorStarted)
        {
            sensorManager.unregisterListener(sensorEventListener, magneticSensor);
            magneticSensor = null;
            isMagneticMonitorStarted = false;
            LOGGER.d("SensorMonitor Magnetic field monitoring stopped.");
        }
    }


    public void registerAccelerometerListener(SensorEventListener listener, int samplingPeriod)
    {
        if (!isDestroyed)
        {
            try
            {
                // The listener is added before the sensor is registered, so it is already in the
                // set when the first event is dispatched.
                listeners.add(listener);
                startAccelerometerMonitor(samplingPeriod);
            }
            catch (IllegalStateException ex)
            {
                LOGGER.w("Exception in SensorMonitor.", ex);
            }
            catch (Exception exception)
            {
                LOGGER.w("Exception in SensorMonitor.", exception);
            }
        }
    }


    public void removeAcclerometerListener(SensorEventListener listener)
    {
        try
        {
            listeners.remove(listener);
            // Both sensors stop only when no listener of either kind remains. Example: with
            // accelerometer listener A and magnetic listener B, removing A leaves B, so the
            // accelerometer keeps running until B is removed too.
            if (listeners.isEmpty())
            {
                stopAccelerometerMonitor();
                stopMagneticFieldMonitor();
            }
        }
        catch (IllegalStateException ex)
        {
            LOGGER.w("Exception in SensorMonitor.", ex);
        }
        catch (Exception exception)
        {
            LOGGER.w("Exception in SensorMonitor.", exception);
        }
    }

    public void registerMagneticFieldListener(SensorEventListener listener, int samplingPeriod)
    {
        if (!isDestroyed)
        {
            try
            {
                listeners.add(listener);
                startMagneticFieldMonitor(samplingPeriod);
            } catch (IllegalStateException ex)
            {
                LOGGER.w("Exception in SensorMonitor.", ex);
            } catch (Exception exception)
            {
                LOGGER.w("Exception in SensorMonitor.", exception);
            }
        }
    }


    public void removeMagneticFieldListener(SensorEventListener listener)
    {
        try
        {
            // Same rule as the accelerometer removal, except that the magnetic sensor is stopped
            // first.
            listeners.remove(listener);
            if (listeners.isEmpty())
            {
                stopMagneticFieldMonitor();
                stopAccelerometerMonitor();
            }
        } catch (IllegalStateException ex)
        {
            LOGGER.w("Exception in SensorMonitor.", ex);
        } catch (Exception exception)
        {
            LOGGER.w("Exception in SensorMonitor.", exception);
        }
    }

    /**
     * Registered with the sensor manager for both sensors; each callback loops over a snapshot of
     * the listener set on the thread the sensor manager delivers events on.
     */
    private SensorEventListener sensorEventListener = new SensorEventListener()
    {

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy)
        {
            for (SensorEventListener eventListener : listeners)
            {
                eventListener.onAccuracyChanged(sensor, accuracy);
            }
        }


        @Override
        public void onSensorChanged(SensorEvent event)
        {
            for (SensorEventListener eventListener : listeners)
            {
                eventListener.onSensorChanged(event);
            }
        }

    };

    public synchronized void stopMonitors()
    {
        // A second call does nothing. The listener set is left as it is, so listeners are not told
        // and stay in the set.
        if (!isDestroyed)
        {
            isDestroyed = true;
            stopAccelerometerMonitor();
            stopMagneticFieldMonitor();
        }
    }
}
