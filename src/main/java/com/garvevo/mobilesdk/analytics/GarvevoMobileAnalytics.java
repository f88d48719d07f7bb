package com.garvevo.mobilesdk.analytics;

import android.app.Activity;
import android.content.Context;

import com.garvevo.mobilesdk.analytics.configuration.GarvevoMobileAnalyticsConfiguration;
import com.garvevo.mobilesdk.analytics.controller.AnalyticsController;
import com.garvevo.mobilesdk.analytics.events.AnalyticsEventType;
import com.garvevo.mobilesdk.analytics.persistence.SDKPreferences;
import com.garvevo.mobilesdk.analytics.persistence.SDKPreferencesCallback;
import com.garvevo.mobilesdk.analytics.session.AnalyticsSession;
import com.garvevo.mobilesdk.analytics.session.AnalyticsSessionCallback;
import com.garvevo.mobilesdk.commons.log.SDKLogLevel;
import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garvevo.mobilesdk.commons.utils.NumberConverter;
import com.garvevo.mobilesdk.commons.utils.UserAgentProvider;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The main class of the SDK, which calls actual data collection.
 */
public final class GarvevoMobileAnalytics {

	private static final SDKLogger LOGGER = SDKLogger.getInstance(GarvevoMobileAnalytics.class);
	private static final String CLICK_ID_KEY = "ctId";
	private static final String PURCHASE_CATEGORY_KEY = "category";
	private static final String PURCHASE_LABEL_KEY = "label";
	private static final String PURCHASE_AMOUNT_KEY = "amount";
	private static final String PURCHASE_CURRENCY_KEY = "currency";
	private static final String ERROR_MESSAGE_KEY = "errorMessage";
	private static String clickId;

	// uncaught exceptions handler
	private static Thread.UncaughtExceptionHandler defaultHandler;
	/**
	 * Replaces the process-wide default handler once setCaptureUncaughtExceptions runs. The crash
	 * is recorded first, and then the throwable goes on to the handler that was the default before
	 * it.
	 */
	private static Thread.UncaughtExceptionHandler exceptionHandler = new Thread.UncaughtExceptionHandler() {
		@Override
		public void uncaughtException(Thread thread, Throwable throwable) {
			// The exception's class name, not its message, becomes the error message. The click id
			// is whatever the latest setCaptureUncaughtExceptions call stored. Without a context
			// the event is dropped and only a warning is written.
			getInstance().logError(throwable.getClass().getName(), clickId);
			LOGGER.w("Exception caught on thread " + thread + " with message: " + throwable.getMessage());
			if (defaultHandler != null) {
				defaultHandler.uncaughtException(thread, throwable);
			}
		}
	};

	/**
	 * An instance of this class.
	 */
	private static GarvevoMobileAnalytics INSTANCE;

	/**
	 * Indicates that the startActivity() method has been called at least once.
	 */
	private static boolean startActivityCalled = false;

	/**
	 * Configuration object. Uses builder to be created.
	 *
	 * @see {@link com.garvevo.mobilesdk.analytics.configuration.GarvevoMobileAnalyticsConfiguration}
	 */
	private GarvevoMobileAnalyticsConfiguration configuration;

	/**
	 * A class, which handles the logging and delivery of {@link com.garvevo.mobilesdk.analytics.events.AnalyticsEvent}s.
	 *
	 * @see {@link com.garvevo.mobilesdk.analytics.controller.AnalyticsController}
	 */
	private AnalyticsController controller;

	/**
	 * This callback is used to perform an action after analytics session start / end.
	 */
	private AnalyticsSessionCallback callback = new AnalyticsSessionCallback() {
		// The controller is used without a null check here. startActivity sets the context before
		// the session starts, so a controller exists if a configuration does.
		@Override
		public void onSessionStarted(String clickId) {
			Map<String, String> parameters = new LinkedHashMap<>();
			if (clickId != null) {
				parameters.put(CLICK_ID_KEY, clickId);
			}
			// A null click id is left out of the map instead of being sent as a null value.
			controller.logEvent(AnalyticsEventType.APP_START, parameters);
		}

		@Override
		public void onSessionEnded(String clickId) {
			Map<String, String> parameters = new LinkedHashMap<>();
			if (clickId != null) {
				parameters.put(CLICK_ID_KEY, clickId);
			}
			controller.logEvent(AnalyticsEventType.APP_CLOSE, parameters);
		}
	};

	/**
	 * This callback is used to perform an action after check first start call and handling SDKPreferences values.
	 */
	private SDKPreferencesCallback onCheckFirstStartCallback = new SDKPreferencesCallback() {
		// Called by SDKPreferences.checkFirstStart. An APP_DOWNLOADED event is logged only when a
		// controller exists.
		@Override
		public void onFinish(String clickId) {
			if (controller != null) {
				Map<String, String> parameters = new LinkedHashMap<>();
				if (clickId != null) {
					parameters.put(CLICK_ID_KEY, clickId);
				}
				controller.logEvent(AnalyticsEventType.APP_DOWNLOADED, parameters);
			}
		}
	};

	/**
	 * The context of the application.
	 */
	private Context context;

	/**
	 * Private constructor.
	 */
	private GarvevoMobileAnalytics() {
		// A default configuration is in place from the start, so the controller can be created as
		// soon as a context arrives, even if setConfiguration is never called.
		configuration = new GarvevoMobileAnalyticsConfiguration.Builder().build();
	}

	/**
	 * Singleton instance method. The instance is thread-safe.
	 *
	 * @return instance of the {@link GarvevoMobileAnalytics}
	 */
	public static final synchronized GarvevoMobileAnalytics getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new GarvevoMobileAnalytics();
			LOGGER.i(GarvevoMobileAnalytics.class.getSimpleName() + " has been initialized.");
		}
		return INSTANCE;
	}

	/**
	 * @param logLevel level of logging
	 */
	public static void setLogLevel(SDKLogLevel logLevel) {
		SDKLogger.setLogLevel(logLevel);
	}

	/**
	 * @return instance of the {@link com.garvevo.mobilesdk.analytics.configuration.GarvevoMobileAnalyticsConfiguration}
	 * which is used by instance.
	 */
	public GarvevoMobileAnalyticsConfiguration getConfiguration() {
		return configuration;
	}

	/**
	 * Sets configuration object, which handles options from {@link com.garvevo.mobilesdk.analytics.configuration.GarvevoMobileAnalyticsConfiguration} builder.
	 *
	 * @param configuration
	 */
	public void setConfiguration(GarvevoMobileAnalyticsConfiguration configuration) {
		this.configuration = configuration;
		// If a context is already set, this creates the controller with the new configuration. If
		// the controller already existed, the next line passes the configuration to it instead,
		// because initController never replaces it.
		initController();
		if (controller != null) {
			controller.setConfiguration(configuration);
		}
		LOGGER.i("Configuration has been set.");
	}

	public static void setCaptureUncaughtExceptions() {
		setCaptureUncaughtExceptions(null);
	}

	public static void setCaptureUncaughtExceptions(String clickId) {
		// The earlier default is captured only on the first call. On a later call the default is
		// already exceptionHandler, and storing it would make the handler forward to itself.
		if (defaultHandler == null && Thread.getDefaultUncaughtExceptionHandler() != exceptionHandler) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		}
		// Each call overwrites the click id used for crash events, and a null argument clears it.
		GarvevoMobileAnalytics.clickId = clickId;
		Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);
		LOGGER.i("Uncaught Exception Handler was set.");
	}

	/**
	 * Logs a register event. Important: Register Event requires a Context, so it should be called
	 * after {@link #startActivity(Activity)} method call.
	 */
	public void logRegisterEvent() {
		logRegisterEvent(null);
	}

	/**
	 * Logs a register event. Important: Register Event requires a Context, so it should be called
	 * after {@link #startActivity(Activity)} method call.
	 *
	 * @param clickId A click id is the identification of notification that initiated download of the app.
	 */
	public void logRegisterEvent(String clickId) {
		// This only warns. The event is still logged whenever a controller exists.
		checkStartActivity();
		if (controller != null) {
			Map<String, String> parameters = new LinkedHashMap<>();
			if (clickId != null) {
				parameters.put(CLICK_ID_KEY, clickId);
			}
			controller.logEvent(AnalyticsEventType.REGISTER, parameters);
			LOGGER.i("Register event logged.");
		} else {
			LOGGER.w("Event can not be logged, because the context was not provided.");
		}
	}

	/**
	 * Logs a purchase event. Important: Purchase Event requires a Context, so it should be called
	 * after {@link #startActivity(Activity)} method call.
	 *
	 * @param purchase   A category of purchase.
	 * @param product    Purchased product.
	 * @param cost       Cost of a product.
	 * @param currency   Currency of the cost.
	 */
	public void logPurchaseEvent(String purchase, String product, double cost, String currency) {
		logPurchaseEvent(purchase, product, cost, currency, null);
	}

	/**
	 * Logs a purchase event. Important: Purchase Event requires a Context, so it should be called
	 * after {@link #startActivity(Activity)} method call.
	 *
	 * @param purchase   A category of purchase.
	 * @param product    Purchased product.
	 * @param cost       Cost of a product.
	 * @param currency   Currency of the cost.
	 * @param clickId    A click id is the identification of notification that initiated download of the app.
	 */
	public void logPurchaseEvent(String purchase, String product, double cost, String currency, String clickId) {
		checkStartActivity();
		if (controller != null) {
			Map<String, String> parameters = new LinkedHashMap<>();
			if (clickId != null) {
				parameters.put(CLICK_ID_KEY, clickId);
			}
			// Null category, label or currency values are stored as null; LinkedHashMap accepts
			// them.
			parameters.put(PURCHASE_CATEGORY_KEY, purchase);
			parameters.put(PURCHASE_LABEL_KEY, product);
			parameters.put(PURCHASE_AMOUNT_KEY, NumberConverter.convert(cost));
			parameters.put(PURCHASE_CURRENCY_KEY, currency);
			controller.logEvent(AnalyticsEventType.PURCHASE, parameters);
			LOGGER.i("Purchase event logged.");
		} else {
			LOGGER.w("Event can not be logged, because the context was not provided.");
		}
	}

	/**
	 * Logs an error event. Important: Error Event requires a Context, so it should be called
	 * after {@link #startActivity(Activity)} method call.
	 *
	 * @param errorMessage error message, which will be collected.
	 */
	public void logError(String errorMessage) {
		logError(errorMessage, null);
	}

	/**
	 * Logs an error event. Important: Error Event requires a Context, so it should be called
	 * after {@link #startActivity(Activity)} method call.
	 *
	 * @param errorMessage error message, which will be collected.
	 * @param clickId    A click id is the identification of notification that initiated download of the app.
	 */
	public void logError(String errorMessage, String clickId) {
		checkStartActivity();
		if (controller != null) {
			Map<String, String> parameters = new LinkedHashMap<>();
			if (clickId != null) {
				parameters.put(CLICK_ID_KEY, clickId);
			}
			parameters.put(ERROR_MESSAGE_KEY, errorMessage);
			// APP_CRASH events are only persisted by the controller, not delivered at once.
			controller.logEvent(AnalyticsEventType.APP_CRASH, parameters);
			LOGGER.i("Error logged.");
		} else {
			LOGGER.w("Event can not be logged, because the context was not provided.");
		}
	}

	/**
	 * Manually sets the context.
	 *
	 * @param context The context of the application.
	 */
	public void setContext(Context context) {
		// The context is taken only once, and later calls, including those from stopActivity, are
		// ignored. The application context is kept rather than the given one. While no context is
		// set, the argument must be non-null.
		if (this.context == null) {
			this.context = context.getApplicationContext();
			initController();
		}
	}

	/**
	 * Sets the current context and starts AnalyticsSession.
	 *
	 * @param activity Activity which is needed to obtain the context.
	 */
	public void startActivity(Activity activity) {
		startActivity(activity, null);
	}

	/**
	 * This method must be called before logging any other event.
	 *
	 * @param activity Activity which is needed to obtain the context.
	 * @param clickId    A click id is the identification of notification that initiated download of the app.
	 */
	public void startActivity(Activity activity, String clickId) {
		// Set before anything else and never reset, so later calls to checkStartActivity stop
		// warning even if the rest of this method fails.
		startActivityCalled = true;
		UserAgentProvider.init(activity);
		// This must come before the session starts, because the session callback logs through the
		// controller that setContext creates.
		setContext(activity.getApplicationContext());
		AnalyticsSession.getInstance().onActivityStarted(callback, clickId);
		// The stored application context is used here, which may come from an earlier setContext
		// call rather than this activity.
		new SDKPreferences().checkFirstStart(context, onCheckFirstStartCallback, clickId);
	}

	/**
	 * Indicates that application or activity is stopped.
	 *
	 * @param context The context of the application.
	 */
	public void stopActivity(Context context) {
		stopActivity(context, null);
	}

	/**
	 * Indicates that application or activity is stopped.
	 *
	 * @param context The context of the application.
	 * @param clickId A click id is the identification of notification that initiated download of the app.
	 */
	public void stopActivity(Context context, String clickId) {
		checkStartActivity();
		// A stop call can supply the context if none was set before.
		setContext(context);
		AnalyticsSession.getInstance().onActivityStopped(callback, clickId);
	}

	/**
	 * Initializes a {@link AnalyticsController}
	 */
	private void initController() {
		// The controller is built once. Later configuration changes reach it through its
		// setConfiguration, not by creating a new one.
		if (controller == null && context != null && configuration != null) {
			controller = new AnalyticsController(configuration, context);
		}
	}

	private void checkStartActivity() {
		if (!startActivityCalled) {
			LOGGER.w("startActivity() method should be called, before logging any other event!");
		}
	}
}
