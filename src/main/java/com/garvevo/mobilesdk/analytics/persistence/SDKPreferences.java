package com.garvevo.mobilesdk.analytics.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import com.garvevo.mobilesdk.commons.threading.SafeRunnable;

/**
 * User settings and data can be stored in the Shared Preferences.
 */
public class SDKPreferences {
    /** Name of the shared preferences file */
    private static final String SHARED_PREFERENCES_NAME = "Advertiser";
    private static final String FIRST_START_KEY = "isFirstStart";

    /**
     * Checks on a background thread whether this is the first start. If so, the flag is stored
     * in SharedPreferences and the callback is notified.
     */
    public void checkFirstStart(final Context context, final SDKPreferencesCallback callback, final String googlePlayClickId) {
        // The check and the callback run on this new thread, not on the caller's.
        new Thread(new SafeRunnable() {
            @Override
            public void safeRun() {
                // Get SharedPreferences instance
                SharedPreferences settings = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
                // A missing flag reads as true, so the callback fires only on the first check; the
                // flag is false from then on.
                if (settings.getBoolean(FIRST_START_KEY, true)) {
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean(FIRST_START_KEY, false);
                    // commit() writes synchronously, which blocks only this background thread, and
                    // the flag is stored before the callback runs.
                    editor.commit();
                    callback.onFinish(googlePlayClickId);
                }
            }
        }).start();
    }
}
