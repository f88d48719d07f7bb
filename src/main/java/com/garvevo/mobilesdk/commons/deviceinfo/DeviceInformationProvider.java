/*
 * Collects device facts for reports. Screen size and density plus manufacturer, model and OS
 * release are read once at construction and served from fields, while network type, carrier name
 * and device ID are delegated on every call to the network monitor, the telephony service and the
 * ID provider. The constructor starts the given network monitor listening before anything reads
 * from it.
 */
package com.garvevo.mobilesdk.commons.deviceinfo;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garvevo.mobilesdk.commons.monitors.NetworkMonitor;

public class DeviceInformationProvider
{
	private NetworkMonitor networkMonitor;
	private DeviceIDProvider deviceIdProvider;

	private Context context;
	
	private String deviceOS;
	private String deviceManufacturer;
	private String deviceModel;
	
	private int screenWidth;
	private int screenHeight;
	
	private float screenDensity;	
	
	public DeviceInformationProvider(final Context context, final NetworkMonitor networkMonitor)
	{
		this.context = context;
		deviceIdProvider = new DeviceIDProvider(context);
		this.networkMonitor = networkMonitor;
		this.networkMonitor.startListeningNetworkState();
		initDeviceProperties();
	}


	private void initDeviceProperties()
	{
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		// widthPixels and heightPixels are the default display's size in its orientation at
		// construction time; the stored values are not refreshed afterwards.
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;
		screenDensity = displayMetrics.density;
		
		deviceManufacturer = Build.MANUFACTURER;
		deviceModel = Build.MODEL;
		deviceOS = Build.VERSION.RELEASE;		
	}

	public String getNetworkType()
	{
		return networkMonitor.getNetworkType();
	}


	public String getDeviceModel()
	{
		return deviceModel;
	}


	public String getDeviceManufacturer()
	{
		return deviceManufacturer;
	}


	public int getScreenWidth()
	{
		return screenWidth;
	}

	public int getScreenHeight()
	{
		return screenHeight;
	}

	public float getScreenDensity()
	{
		return screenDensity;
	}

	public String getCarrier()
	{
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String carrierName = telephonyManager.getNetworkOperatorName();
		// A null operator name becomes NO_CARRIER; an empty name stays empty and yields an empty
		// result.
		if (carrierName == null) {
			SDKLogger.getInstance(DeviceInformationProvider.class).d("No carrier has found!");
			carrierName = "NO_CARRIER";
		}

		// Strip control characters from the operator name
		StringBuilder sbPrinted = new StringBuilder();
		for(int i = 0; i < carrierName.length(); i++)
		{
			char currentChar = carrierName.charAt(i);

			// Characters of type CONTROL, such as a tab or newline, are dropped and all others,
			// spaces included, are kept, so "Carrier\n" becomes "Carrier".
			if (Character.getType(currentChar) != Character.CONTROL)
			{
				sbPrinted.append(currentChar);
			}
		}

		return sbPrinted.toString();
	}


    public String getDeviceId()
	{
		return deviceIdProvider.getDeviceId();
	}

	public String getDeviceOS()
	{
		return deviceOS;
	}
}
