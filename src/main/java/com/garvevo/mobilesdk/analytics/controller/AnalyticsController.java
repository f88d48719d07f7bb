package com.garvevo.mobilesdk.analytics.controller;

import android.content.Context;

import com.garvevo.mobilesdk.analytics.configuration.GarvevoMobileAnalyticsConfiguration;
import com.garvevo.mobilesdk.analytics.delivery.EventDelivery;
import com.garvevo.mobilesdk.analytics.deviceinfo.DeviceProperties;
import com.garvevo.mobilesdk.analytics.deviceinfo.DeviceStateProvider;
import com.garvevo.mobilesdk.analytics.events.AnalyticsEvent;
import com.garvevo.mobilesdk.analytics.events.AnalyticsEventType;
import com.garvevo.mobilesdk.analytics.persistence.AnalyticsPersistenceClient;
import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garvevo.mobilesdk.commons.monitors.DeviceMonitors;

import java.util.Map;

/**
 * A controller of the {@link AnalyticsEvent}s, used for logging and delivering them.
 */
public class AnalyticsController {

    private static final SDKLogger LOGGER = SDKLogger.getInstance(AnalyticsController.class);

    /**
     * An event delivery instance.
     */
    private EventDelivery eventDelivery;
    private DeviceStateProvider deviceStateProvider;
    private GarvevoMobileAnalyticsConfiguration configuration;
    private final DeviceMonitors deviceMonitors;
    private Context context;

    /**
     * Creates the {@link AnalyticsController} instance.
     *
     * @param configuration Analytics configuration.
     * @param context       Context instance.
     */
    public AnalyticsController(GarvevoMobileAnalyticsConfiguration configuration, Context context) {
        this.context = context;
        // At this point deviceStateProvider is still null, so only the field is set. The provider
        // receives the configuration through its constructor a few lines below.
        setConfiguration(configuration);
        // The monitors must exist before DeviceProperties, the state provider and the delivery,
        // since all of them take the network monitor or the monitors from here.
        deviceMonitors = new DeviceMonitors(context);
        AnalyticsPersistenceClient.connect(context);
        DeviceProperties.init(context, deviceMonitors.getNetworkMonitor());
        deviceStateProvider = new DeviceStateProvider(context, configuration, deviceMonitors);
        eventDelivery = new EventDelivery(deviceMonitors.getNetworkMonitor());
        LOGGER.i(AnalyticsController.class.getSimpleName() + " has been initialized.");
    }

    /**
     * Creates an {@link AnalyticsEvent} with given type.
     *
     * @param type       Event type.
     * @param parameters Map of event parameters.
     * @return Event instance.
     */
    private AnalyticsEvent createEvent(AnalyticsEventType type, Map<String, String> parameters) {
        AnalyticsEvent event = new AnalyticsEvent(type);
        event.setParameters(parameters);
        // The device state and properties are read when the event is created, not when it is sent.
        event.setDeviceState(deviceStateProvider.getCurrentState());
        event.setDeviceData(DeviceProperties.getProperties());
        event.setConfiguration(configuration);
        LOGGER.v("Event created: " + event);
        LOGGER.d("Event created: " + event.getType());
        return event;
    }

    /**
     * Log event. An {@link AnalyticsEventType#APP_CRASH} event is only persisted, other events are
     * delivered. {@link AnalyticsEventType#APP_START} reloads the device monitors and the event delivery
     * first, {@link AnalyticsEventType#APP_CLOSE} destroys the monitors and stops the delivery timer afterwards.
     *
     * @param type       Event type.
     * @param parameters Map of event parameters.
     */
    public void logEvent(AnalyticsEventType type, Map<String, String> parameters) {
        AnalyticsEvent event = createEvent(type, parameters);
        LOGGER.v("Trying to deliver event: " + event);
        LOGGER.d("Trying to deliver event: " + event.getType());
        // Crash events are only persisted. No delivery is attempted and the monitors are left
        // untouched.
        if (AnalyticsEventType.APP_CRASH.equals(type)) {
            eventDelivery.persistEvent(event);
        } else {
            if (AnalyticsEventType.APP_START.equals(type)) {
                // APP_START reloads the monitors and replaces the delivery with one bound to the
                // reloaded network monitor. The previous delivery's timer was stopped at the last
                // APP_CLOSE.
                deviceMonitors.reload(context);
                eventDelivery = new EventDelivery(deviceMonitors.getNetworkMonitor());
            }
            eventDelivery.deliver(event, configuration);
            // The close event is delivered before the monitors are destroyed and the timer is
            // stopped, so sending it can still use the network monitor.
            if (AnalyticsEventType.APP_CLOSE.equals(type)) {
                deviceMonitors.destroy();
                eventDelivery.stopTimer();
            }
        }
    }

    /**
     * Set configuration and set it for {@link DeviceStateProvider} instance.
     *
     * @param configuration Configuration instance.
     */
    public void setConfiguration(GarvevoMobileAnalyticsConfiguration configuration) {
        this.configuration = configuration;
        // This is null while the constructor runs, which is why the check is needed.
        if (deviceStateProvider != null)
            deviceStateProvider.setConfiguration(configuration);
    }
}
