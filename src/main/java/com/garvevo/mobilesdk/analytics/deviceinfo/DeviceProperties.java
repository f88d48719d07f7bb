package com.garvevo.mobilesdk.analytics.deviceinfo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.garvevo.mobilesdk.commons.deviceinfo.DeviceInformationProvider;
import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garvevo.mobilesdk.commons.monitors.NetworkMonitor;

/**
 * Provides only static information about device and application. It does not provide any information
 * that is dynamic and might be changed in runtime. Use {@link DeviceStateProvider} to get dynamic
 * device information and state.
 * 
 */
public class DeviceProperties {

    static final private SDKLogger LOGGER = SDKLogger.getInstance(DeviceProperties.class);
    /**
     * Set once by init and never cleared.
     */
    static private DeviceProperties INSTANCE = null;

    private String deviceId;
    private String deviceManufacturer;
    private String deviceModel;
    private String deviceOS;
    private String appVersion;
    private String appId;

    private float screenDensity;
    private int screenHeight;
    private int screenWidth;

    private DeviceProperties() {
        // Instances are created only through init() and getProperties()
    }

    /**
     * Returns null when the package cannot be found, so appVersion may be null. The flags value 0
     * requests no extra package data.
     */
    private static String provideApplicationVersion(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return "DeviceProperties [deviceId=" + deviceId + ", deviceManufacturer="
                + deviceManufacturer + ", deviceModel=" + deviceModel + ", deviceOS=" + deviceOS
                + ", appVersion=" + appVersion + ", appId=" + appId + ", screenDensity="
                + screenDensity + ", screenHeight=" + screenHeight + ", screenWidth="
                + screenWidth + "]";
    }

    /**
     * Must be called before using this class. Collects the static device and application
     * information once.
     * 
     * @param context
     *            The context used to read application and device information.
     * @param networkMonitor
     *            Network monitor passed on to the device information provider.
     */
    public static void init(Context context, NetworkMonitor networkMonitor) {

        // Only the first call collects data. Later calls keep the first values, even with a
        // different context or monitor.
        if (INSTANCE == null) {
            INSTANCE = new DeviceProperties();
            DeviceInformationProvider deviceInformationProvider = new DeviceInformationProvider(
                    context, networkMonitor);

            INSTANCE.appId = context.getPackageName();
            INSTANCE.deviceId = deviceInformationProvider.getDeviceId();
            INSTANCE.deviceManufacturer = deviceInformationProvider.getDeviceManufacturer();
            INSTANCE.deviceModel = deviceInformationProvider.getDeviceModel();
            // The OS release comes directly from Build, not from the information provider.
            INSTANCE.deviceOS = Build.VERSION.RELEASE;
            INSTANCE.appVersion = provideApplicationVersion(context);

            // The screen values are captured once here and are not refreshed if they change later.
            INSTANCE.screenDensity = deviceInformationProvider.getScreenDensity();
            INSTANCE.screenHeight = deviceInformationProvider.getScreenHeight();
            INSTANCE.screenWidth = deviceInformationProvider.getScreenWidth();

            LOGGER.i(DeviceProperties.class.getSimpleName() + " has been initialized.");
        }
    }

    /**
     * @return a copy of the {@link DeviceProperties} object containing static information about
     *         the device and application.
     * @throws IllegalStateException if {@link #init(Context, NetworkMonitor)} has not been called.
     */
    public static DeviceProperties getProperties() {
        if (INSTANCE != null) {
            // Each call builds a new object, so callers never hold INSTANCE itself.
            DeviceProperties properties = new DeviceProperties();

            properties.appId = INSTANCE.appId;
            properties.deviceId = INSTANCE.deviceId;
            properties.deviceManufacturer = INSTANCE.deviceManufacturer;
            properties.deviceModel = INSTANCE.deviceModel;
            properties.deviceOS = INSTANCE.deviceOS;
            properties.appVersion = INSTANCE.appVersion;
            properties.screenDensity = INSTANCE.screenDensity;
            properties.screenHeight = INSTANCE.screenHeight;
            properties.screenWidth = INSTANCE.screenWidth;

            return properties;
        } else {
            throw new IllegalStateException("Please call init() first.");
        }
    }

    /**
     * Changes only this copy. The values held by INSTANCE, and those returned by later
     * getProperties calls, stay as init set them.
     */
    public void setDeviceOS(String deviceOS) {
        this.deviceOS = deviceOS;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    /**
     * @return the deviceId
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * @return the deviceManufacturer
     */
    public String getDeviceManufacturer() {
        return deviceManufacturer;
    }

    /**
     * @return the deviceModel
     */
    public String getDeviceModel() {
        return deviceModel;
    }

    /**
     * @return the deviceOS
     */
    public String getDeviceOS() {
        return deviceOS;
    }

    /**
     * @return the appVersion
     */
    public String getAppVersion() {
        return appVersion;
    }

    /**
     * @return the screenDensity
     */
    public float getScreenDensity() {
        return screenDensity;
    }

    /**
     * @return the screenHeight
     */
    public int getScreenHeight() {
        return screenHeight;
    }

    /**
     * @return the screenWidth
     */
    public int getScreenWidth() {
        return screenWidth;
    }

    /**
     * @return the appId
     */
    public String getAppId() {
        return appId;
    }
}
