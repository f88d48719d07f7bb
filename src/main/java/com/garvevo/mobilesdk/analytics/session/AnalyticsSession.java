package com.garvevo.mobilesdk.analytics.session;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Counts started activities to tell when a session starts and ends. A session ends only after no
 * activity has been active for WAIT_TIME ms (10 s).
 */
public class AnalyticsSession {

    private static AnalyticsSession instance;
	private static final int WAIT_TIME = 10000;
    private static int activeScreens = 0;

    private Timer currentTimer;


    private AnalyticsSession()
	{
		// Nothing to do here.
	}


    public static AnalyticsSession getInstance()
    {
        if(instance == null)
        {
            instance = new AnalyticsSession();
        }

        return instance;
    }


    public synchronized void onActivityStarted(final AnalyticsSessionCallback callback, final String clickId) {
        // A new session starts only when nothing is active and no end timer is pending. An
        // activity started within the 10 s grace period continues the current session.
        if (activeScreens == 0 && currentTimer == null) {
            callback.onSessionStarted(clickId);
        }

        if (currentTimer != null) {
            currentTimer.cancel();
            currentTimer = null;
        }

        activeScreens++;
    }


    public synchronized void onActivityStopped(final AnalyticsSessionCallback callback, final String clickId)
    {
        activeScreens--;
        if (activeScreens == 0) {
            if (currentTimer != null) {
                currentTimer.cancel();
            }
            currentTimer = new Timer();
            currentTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    // The count is checked again, under the same lock as the activity callbacks,
                    // in case an activity started after this task was scheduled. Without a
                    // pending timer the session has already ended. The timer is cancelled so
                    // that its thread stops.
                    synchronized (AnalyticsSession.this) {
                        if (activeScreens == 0 && currentTimer != null) {
                            callback.onSessionEnded(clickId);
                            currentTimer.cancel();
                            currentTimer = null;
                        }
                    }
                }
            }, WAIT_TIME);
        }
    }
}
