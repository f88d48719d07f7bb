/*
 * Sends analytics events over the network, stores them locally when the device is offline or a
 * send fails, and replays stored events later. The public deliver starts one DeliverEventThread
 * per event. An APP_START event first triggers expired-event cleanup and a persisted-events pass.
 * That pass reads the stored events, releases a latch that live sends wait on, then deletes and
 * re-sends each stored event. A failed send stores the event again and schedules a retry pass on a
 * static Timer. A network reconnect also starts a pass.
 */
package com.garvevo.mobilesdk.analytics.delivery;

import com.garvevo.mobilesdk.analytics.configuration.GarvevoMobileAnalyticsConfiguration;
import com.garvevo.mobilesdk.analytics.events.AnalyticsEvent;
import com.garvevo.mobilesdk.analytics.events.AnalyticsEventType;
import com.garvevo.mobilesdk.analytics.persistence.AnalyticsEventDAO;
import com.garvevo.mobilesdk.analytics.persistence.AnalyticsPersistenceClient;
import com.garvevo.mobilesdk.analytics.report.EventReport;
import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garvevo.mobilesdk.commons.monitors.NetworkMonitor;
import com.garvevo.mobilesdk.commons.persistence.DAOException;
import com.garvevo.mobilesdk.commons.threading.SafeRunnable;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class EventDelivery {

    private static final SDKLogger LOGGER = SDKLogger.getInstance(EventDelivery.class);
    private static final String PERSISTED_EVENTS_DELIVERY_THREAD = "PersistedEventsDeliveryThread";
    /**
     * Bounds concurrent persistence writes to five at once; further persistEvent calls queue in
     * the executor.
     */
    private static final int PERSIST_EVENT_EXECUTORS_POOL_SIZE = 5;
    /**
     * Used only when a failed report supplies no next attempt time.
     */
    private static final int DEFAULT_RESEND_TIME_MILLISECONDS = 120000; // 2 minutes

    /**
     * Set before a pass's reader thread starts and cleared once that thread has read its events,
     * so live sends started in between wait behind the read.
     */
    private CountDownLatch persistedEventsDeliveryLatch;

    /**
     * Seeded from the monitor in the constructor and updated by the listener; checked before each
     * send and before a pass reads events.
     */
    private AtomicBoolean isDeviceConnected = new AtomicBoolean(false);
    /**
     * Prevents overlapping passes: claimed by compareAndSet at the start of a pass and released in
     * that pass's finally block.
     */
    private AtomicBoolean isDeliveryInProgress;

    /**
     * Static, so every EventDelivery instance shares one timer and its flags, and each constructor
     * replaces them through initTimer.
     */
    private static Timer timer;
    /**
     * Set by stopTimer and checked by each retry task before it starts a pass.
     */
    private static AtomicBoolean timerDestroyed;
    /**
     * True while a retry is pending, so repeated failures without a supplied time add only one
     * default retry.
     */
    private static AtomicBoolean timerOn;

    private ExecutorService persistEventThrottler = Executors.newFixedThreadPool(PERSIST_EVENT_EXECUTORS_POOL_SIZE);

    private final NetworkMonitor networkMonitor;
    private final EventReport eventReport;

    private NetworkMonitor.NetworkMonitorListener networkMonitorListener = new NetworkMonitor.NetworkMonitorListener() {

        @Override
        public void onNetworkStateChanged(boolean isDeviceConnected) {
            // Every reconnect starts a pass; a disconnect only updates the flag, which pending
            // sends read before sending.
            EventDelivery.this.isDeviceConnected.set(isDeviceConnected);
            if (EventDelivery.this.isDeviceConnected.get()) {
                deliverPersistedEventsAndBlock();
            }
        }
    };

    public EventDelivery(NetworkMonitor networkMonitor) {
        this.networkMonitor = networkMonitor;
        eventReport = new EventReport();
        // Seeded before registering so the flag is right even if the monitor never reports a
        // change.
        isDeviceConnected.set(networkMonitor.isDeviceConnected());
        this.networkMonitor.registerNetworkMonitorListener(networkMonitorListener);
        // Also resets timerDestroyed to false, for all instances.
        initTimer();
        isDeliveryInProgress = new AtomicBoolean(false);
    }

    private void initTimer() {
        LOGGER.v("Timer mechanism initialized (not scheduled)");
        timer = new Timer();
        timerOn = new AtomicBoolean(false);
        timerDestroyed = new AtomicBoolean(false);
    }

    public void persistEvent(final AnalyticsEvent event) {
        LOGGER.v("Trying to save event " + event + " to persistence.");
        LOGGER.d("Trying to save event " + event.getType() + " to persistence.");

        // The write runs asynchronously, so the caller returns before it completes; a DAOException
        // is only logged and the event is not retried.
        persistEventThrottler.execute(new SafeRunnable() {

            @Override
            public void safeRun() {
                try {
                    AnalyticsPersistenceClient.getAnalyticsEventDAO().createEvent(event);
                    LOGGER.d("Event " + event.getType() + " added to persistence.");
                } catch (DAOException exception) {
                    LOGGER.e("Could not persist the event.", exception);
                }
            }
        });
    }

    private void deleteExpiredEvents() {
        LOGGER.d("deleteExpiredEvents() called.");

        // Runs on its own thread; delivery does not wait for the cleanup to finish.
        Thread deleteExpiredEventsThread = new Thread(new SafeRunnable() {

            @Override
            public void safeRun() {
                try {
                    AnalyticsEventDAO analyticsEventDAO = AnalyticsPersistenceClient.getAnalyticsEventDAO();
                    analyticsEventDAO.deleteExpiredEvents();
                } catch (DAOException exception) {
                    LOGGER.e("Failed to clear up expired analytics events.", exception);
                }

            }
        }, "ExpiredAnalyticsEventsCleanerThread");
        deleteExpiredEventsThread.start();
    }

    /**
     * Returns without waiting: it creates the latch on the calling thread before starting the
     * reader, so a send thread started after this call sees the latch.
     */
    private void deliverPersistedEventsAndBlock() {
        // If a pass is already running, no new latch is made and the running pass handles the
        // stored events.
        if (!isDeliveryInProgress.compareAndSet(false, true)) {
            /* Another thread is already busy delivering the persisted events. */
            return;
        }

        LOGGER.d("deliverPersistedEvents() called.");
        // Create lock before spawning thread that will try to deliver persisted events
        persistedEventsDeliveryLatch = new CountDownLatch(1);
        LOGGER.d("persisted events delivery latch acquired.");

        SafeRunnable safeRunnable = new SafeRunnable() {

            @Override
            public void safeRun() {
                try {
                    // If the device went offline before this thread ran, nothing is read and the
                    // finally block just releases the latch.
                    if (isDeviceConnected.get()) {
                        LOGGER.d("Check for stored events.");
                        AnalyticsEventDAO analyticsEventDAO = AnalyticsPersistenceClient.getAnalyticsEventDAO();
                        List<AnalyticsEvent> analyticsEvents = analyticsEventDAO.getEvents();
                        // Release lock on persisted events delivery
                        persistedEventsDeliveryLatch.countDown();
                        // Cleared right after counting down so the finally block does not count
                        // down again and later sends skip waiting.
                        persistedEventsDeliveryLatch = null;
                        if (analyticsEvents != null && analyticsEvents.size() > 0) {
                            LOGGER.d("Found " + analyticsEvents.size() + " events waiting to be delivered.");

                            // Each event is deleted before it is re-sent; a DAOException from
                            // deleteEvent stops the loop, leaving the remaining events stored for
                            // a later pass.
                            for (AnalyticsEvent analyticsEvent : analyticsEvents) {
                                analyticsEventDAO.deleteEvent(analyticsEvent);
                                // Passing false keeps a stored APP_START from starting another
                                // cleanup and pass; a failed re-send stores the event again as a
                                // new record.
                                deliver(analyticsEvent, analyticsEvent.getConfiguration(), false);
                            }
                        } else {
                            LOGGER.d("No events to deliver from the persistency.");
                        }

                    }
                } catch (DAOException exception) {
                    LOGGER.e("Could not read persisted events.", exception);
                } finally {
                    // Reached with a latch still set only when the device was offline or reading
                    // threw, so waiting sends are released at once instead of after three seconds.
                    if (persistedEventsDeliveryLatch != null) {
                        persistedEventsDeliveryLatch.countDown();
                        persistedEventsDeliveryLatch = null;
                    }
                    // Released only after every re-send thread has started, so a reconnect or
                    // retry during the loop starts no second pass.
                    isDeliveryInProgress.set(false);
                }
            }
        };

        Thread readPersistentEvents = new Thread(safeRunnable, PERSISTED_EVENTS_DELIVERY_THREAD);
        readPersistentEvents.start();
    }

    /**
     * The flag is true only from the public deliver; for APP_START the pass is started before the
     * event's own thread, so that thread finds the new latch.
     */
    private void deliver(AnalyticsEvent event, GarvevoMobileAnalyticsConfiguration configuration, boolean doesCheckFirstAppStart) {
        if (doesCheckFirstAppStart && event.getType().equals(AnalyticsEventType.APP_START)) {
            LOGGER.d("Acting on app first start: calling expired events cleanup and delivering persisted events.");

            deleteExpiredEvents();
            if (isDeviceConnected.get()) {
                deliverPersistedEventsAndBlock();
            }
        }

        waitAndDeliver(event, configuration);
    }

    private void waitAndDeliver(final AnalyticsEvent event,
            final GarvevoMobileAnalyticsConfiguration configuration) {
        SafeRunnable safeRunnable = new SafeRunnable() {

            @Override
            public void safeRun() {
                // The field is read once, because the delivery pass may clear it at any time.
                CountDownLatch latch = persistedEventsDeliveryLatch;
                if (latch != null) {
                    // Latch is created, so wait to acquire it
                    LOGGER.d("Wait for persisted events delivery latch to release.");
                    try {
                        // Waits at most three seconds; on timeout or interrupt it sends anyway, so
                        // a slow read never holds a live event indefinitely.
                        latch.await(3, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        // Ignore
                    }
                    LOGGER.d("Wait for persisted events delivery over.");
                }

                // Offline events go straight to persistence and are replayed by the next pass.
                if (isDeviceConnected.get()) {
                    LOGGER.v("Trying to send event " + event);
                    LOGGER.d("Trying to send event " + event.getType());
                    eventReport.sendRequest(event, configuration, new EventReport.EventReportCallback() {

                        @Override
                        public void onSuccess(AnalyticsEvent event, GarvevoMobileAnalyticsConfiguration configuration) {
                            LOGGER.v("Event delivered: " + event);
                            LOGGER.d("Event delivered: " + event.getType());
                        }

                        @Override
                        public void onFailed(AnalyticsEvent event, GarvevoMobileAnalyticsConfiguration configuration,
                                Throwable throwable, Date nextAttempt) {

                            // A supplied time replaces any pending retry: the old timer is
                            // cancelled with all its tasks and a new one created.
                            if (nextAttempt != null) {
                                // Locked, so two failures at once cannot both replace the timer
                                // and leave one of the new timers uncancelled.
                                synchronized (EventDelivery.class) {
                                    timer.cancel();
                                    // Marks a retry as pending so a failure without a supplied
                                    // time arriving meanwhile adds no second retry.
                                    timerOn.set(true);
                                    timer = new Timer();
                                }
                                LOGGER.d("Old tasks have been canceled.");
                                // A nextAttempt already in the past makes the task run at once; if
                                // the timer was cancelled first, schedule throws
                                // IllegalStateException and this retry is skipped.
                                try {
                                    timer.schedule(new TimerTask() {

                                        @Override
                                        public void run() {
                                            if (!EventDelivery.timerDestroyed.get()) {
                                                deliverPersistedEventsAndBlock();
                                            }
                                            // Cleared after the pass has been started so a later
                                            // failure may schedule a retry again.
                                            timerOn.set(false);
                                        }
                                    }, nextAttempt);
                                    LOGGER.d("Timer set for date: " + nextAttempt);
                                } catch (IllegalStateException e) {
                                    // can't do anything as timer should stop
                                }
                            } else {
                                // Only a failure that finds no retry pending schedules the
                                // two-minute retry; the others only store their event.
                                if (timerOn.compareAndSet(false, true)) {
                                    try {
                                        timer.schedule(new TimerTask() {

                                            @Override
                                            public void run() {
                                                if (!EventDelivery.timerDestroyed.get()) {
                                                    deliverPersistedEventsAndBlock();
                                                }
                                                timerOn.set(false);
                                            }
                                        }, DEFAULT_RESEND_TIME_MILLISECONDS);
                                        LOGGER.d("Timer set for default period (in milliseconds): "
                                                + DEFAULT_RESEND_TIME_MILLISECONDS);
                                    } catch (IllegalStateException e) {
                                        // can't do anything as timer should stop
                                    }
                                }
                            }
                            // Stored in both branches so the scheduled pass re-sends it.
                            persistEvent(event);
                            LOGGER.e("Failed to deliver event.", throwable);
                        }
                    });
                } else {
                    persistEvent(event);
                }
            }
        };

        Thread deliverEventThread = new Thread(safeRunnable, "DeliverEventThread");
        deliverEventThread.start();
    }

    /**
     * Entry point for new events; always applies the APP_START check.
     */
    public void deliver(AnalyticsEvent event, GarvevoMobileAnalyticsConfiguration configuration) {
        deliver(event, configuration, true);
    }

    /**
     * Affects every instance, since the timer and flags are static. Retry tasks scheduled later
     * start no pass until a new EventDelivery resets timerDestroyed, but reconnects still start
     * passes.
     */
    public void stopTimer() {
        timerDestroyed.set(true);
        timer.cancel();
        timerOn.set(false);
        LOGGER.v("Timer destroyed. All tasks are canceled.");
    }
}
