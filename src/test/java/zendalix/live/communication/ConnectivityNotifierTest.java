/*
 * Tests the app's no-network alert with the Host harness and a local feed server. host.network()
 * sets or clears the active network, sends the sticky connectivity broadcast and steps the looper
 * once. The tests then read the showing dialog's message, check for the offline toast, and check
 * that tournaments download only after the network returns.
 */
package zendalix.live.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import feedserver.FeedServer;
import zendalix.live.PTLApplication;
import zendalix.live.R;
import zendalix.live.activity.LandingPage;
import zendalix.live.activity.SplashScreen;
import zendalix.live.activity.root.More;
import zendalix.live.host.Host;

/** The connectivity alert when the platform reports no connected network. */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityNotifierTest {
    private final Host host = new Host();
    private final PTLApplication app = (PTLApplication) RuntimeEnvironment.getApplication();

    @Before
    public void feeds() throws Exception {
        FeedServer.start();
    }

    /**
     * Taps the alert's positive button, runs the app 100 ms, and then requires that no dialog is
     * showing.
     */
    private void pressOk() {
        ((AlertDialog) Host.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(100);
        assertNull(Host.dialogMessage());
    }

    @Test
    public void offlineTheSplashAlertsAndAsksNothingThenDownloadsWhenTheNetworkIsBack() {
        // The network is off before launch, so the splash screen finds no connection when it is
        // created.
        host.network(false);
        host.launch(Host.launcherIntent());
        SplashScreen splash = (SplashScreen) host.top();
        assertEquals(app.getString(R.string.you_must_be_connected_to_wifi_or_cellular), Host.dialogMessage());
        assertTrue(host.runUntil(() -> "Network unavailable. Cannot connect to server.".equals(ShadowToast.getTextOfLatestToast()), 15000));
        // After a further 2.5 s the splash screen is still on top and no tournaments have loaded.
        host.run(2500);
        assertSame(splash, host.top());
        assertTrue(app.tournamentsModel.getTournaments().isEmpty());
        pressOk();

        host.network(true);
        // Once the network is back the splash moves on by itself, and the feed's seven tournaments
        // are loaded.
        assertTrue(host.runUntil(() -> host.top() instanceof LandingPage, 15000));
        assertEquals(7, app.tournamentsModel.getTournaments().size());
        assertNull(Host.dialogMessage());

        host.network(false);
        // Dropping the network again on the landing page brings the alert back.
        assertEquals(app.getString(R.string.you_must_be_connected_to_wifi_or_cellular), Host.dialogMessage());
    }

    @Test
    public void aScreenAlertsWhenTheNetworkGoesDown() {
        // The More screen is started directly; the host starts the providers because its stack is
        // empty.
        host.launch(new Intent(app, More.class));
        assertTrue(host.runUntil(() -> host.top() instanceof More, 15000));
        assertNull(Host.dialogMessage());
        host.network(false);
        assertEquals(app.getString(R.string.you_must_be_connected_to_wifi_or_cellular), Host.dialogMessage());
        pressOk();

        // a screen over it that does not fill the screen pauses it, then resumes it: it alerts again
        host.network(true);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(host.top());
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(host.top());
        // After the pause and resume, losing the network shows the alert again.
        host.network(false);
        assertEquals(app.getString(R.string.you_must_be_connected_to_wifi_or_cellular), Host.dialogMessage());
    }
}
