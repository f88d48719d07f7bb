package com.garvevo.mobilesdk.analytics.net;

import com.garvevo.mobilesdk.analytics.events.AnalyticsEvent;
import com.garvevo.mobilesdk.commons.API;
import com.garvevo.mobilesdk.commons.utils.SDKVersionProvider;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Create {@link JSONObject} to be sent to the analytics server.
 */
public class RequestBodyFactory {

    /**
     * Each constant is a JSON key the server receives, so renaming one changes the payload. The
     * event's type name goes under "metric".
     */
    private static final String EVENT_TYPE = "metric";
    private static final String APPLICATION_ID = "appId";
    private static final String APPLICATION_ID_SOURCE = "appguidsource";
    private static final String APPLICATION_VERSION = "appVersion";
    private static final String DEVICE_ID = "deviceId";
    private static final String SDK_VERSION = "sdkVersion";
    private static final String OS_NAME = "osName";
    private static final String OS_VERSION = "osVersion";
    private static final String DEVICE_MANUFACTURER = "deviceManufacturer";
    private static final String DEVICE_MODEL = "deviceModel";
    private static final String NETWORK = "network";
    private static final String CARRIER = "carrier";
    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";
    private static final String SCREEN_WIDTH = "screenWidth";
    private static final String SCREEN_HEIGHT = "screenHeight";
    private static final String SCREEN_DENSITY = "screenDensity";
    private static final String TIMESTAMP = "timestamp";
    private static final String USER_AGENT = "userAgent";

    /**
     * Creates a {@link JSONObject} from a {@link AnalyticsEvent} instance.
     * 
     * @param event Event representation.
     * @param userAgent The user agent {@link String},
     * @return {@link JSONObject} with {@link AnalyticsEvent} fields as keys.
     * @throws JSONException
     */
    public JSONObject createBodyContentForEvent(AnalyticsEvent event, String userAgent) throws JSONException {
        // With org.json, putting a null value removes the key, so null fields from the event are
        // left out rather than sent as null.
        JSONObject bodyContent = new JSONObject();

        // Name of the event
        bodyContent.put(EVENT_TYPE, event.getType().getName());
        
        // Application ID
        bodyContent.put(APPLICATION_ID, event.getDeviceData().getAppId());
        
        // Application ID source, always "os".
        bodyContent.put(APPLICATION_ID_SOURCE, "os");
        
        // Application version
        bodyContent.put(APPLICATION_VERSION, event.getDeviceData().getAppVersion());

        // Device ID
        bodyContent.put(DEVICE_ID, event.getDeviceData().getDeviceId());

        // Mobile analytics SDK version
        bodyContent.put(SDK_VERSION, SDKVersionProvider.getSDKVersion(API.ANALYTICS));

        // Device OS name
        bodyContent.put(OS_NAME, "Android");

        // Device OS version
        bodyContent.put(OS_VERSION, event.getDeviceData().getDeviceOS());

        // Manufacturer
        bodyContent.put(DEVICE_MANUFACTURER, event.getDeviceData().getDeviceManufacturer());

        // Device model
        bodyContent.put(DEVICE_MODEL, event.getDeviceData().getDeviceModel());

        // Device connectivity network
        bodyContent.put(NETWORK, event.getDeviceState().getNetwork());

        // Device carrier code
        bodyContent.put(CARRIER, event.getDeviceState().getCarrier());

        // Screen width
        bodyContent.put(SCREEN_WIDTH, event.getDeviceData().getScreenWidth());

        // Screen height
        bodyContent.put(SCREEN_HEIGHT, event.getDeviceData().getScreenHeight());

        // Screen density
        bodyContent.put(SCREEN_DENSITY, event.getDeviceData().getScreenDensity());

        // Location, if available
        if (event.getDeviceState().hasLocation()) {
            // Both coordinates are written only when the state has a location; otherwise the keys
            // are absent.
            bodyContent.put(LATITUDE, event.getDeviceState().getLatitude());
            bodyContent.put(LONGITUDE, event.getDeviceState().getLongitude());
        }

        // Timestamp when the event was first recorded.
        bodyContent.put(TIMESTAMP, event.getTimeStamp());

        // User agent of the web view
        bodyContent.put(USER_AGENT, userAgent);

        // And finally, any custom parameters you may have collected.
        // This is stored as string, convert to double if possible otherwise as string
        Map<String, String> params = event.getParameters();
        if (params != null) {
            // Custom parameters go into the same top-level object after the standard fields, so a
            // key such as "timestamp" replaces the standard value.
            for (String key : params.keySet()) {
                String value = params.get(key);
                try {
                    // "42" is sent as 42.0, and "abc" falls back to the string. "NaN" and
                    // "Infinity" parse as numbers, but JSONObject rejects non-finite doubles with
                    // JSONException, which propagates out of this method.
                    double number = Double.parseDouble(value);
                    bodyContent.put(key, number);
                } catch (NumberFormatException e) {
                    bodyContent.put(key, value);
                }
            }
        }
        return bodyContent;
    }
}
