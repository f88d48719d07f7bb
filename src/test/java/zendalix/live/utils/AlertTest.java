/*
 * Launches the app on a Host against the stub feed server and checks when the update alert
 * appears. With German chosen, the served record announces a newer version, and the alert shows on
 * LandingPage and again on a screen launched directly. With the default language the feed version
 * equals the installed one and no alert shows.
 */
package zendalix.live.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import feedserver.FeedServer;
import zendalix.live.PTLApplication;
import zendalix.live.R;
import zendalix.live.activity.LandingPage;
import zendalix.live.activity.root.More;
import zendalix.live.host.Host;

/** The update alert: the tournaments feed's Android version against the installed 1.2.73. */
@RunWith(RobolectricTestRunner.class)
public class AlertTest {
    private final Host host = new Host();
    /**
     * The same application instance whose constants both tests set and read.
     */
    private final PTLApplication app = (PTLApplication) RuntimeEnvironment.getApplication();

    @Before
    public void feeds() throws Exception {
        FeedServer.start();
    }

    @Test
    public void aNewerFeedVersionShowsTheUpdateAlertOnLandingPageAndOnAScreensCheck() {
        // the server's German tournaments record announces Android 1.3.0
        app.constants.setLanguagePreference("de");
        host.launch(Host.launcherIntent());
        // The alert is expected once LandingPage is on top, within fifteen seconds.
        assertTrue(host.runUntil(() -> host.top() instanceof LandingPage, 15000));
        assertEquals(app.getString(R.string.an_update_is_available_for_the_pro_tennis), Host.dialogMessage());
        ((AlertDialog) Host.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(100);
        assertNull(Host.dialogMessage());
        Intent store = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse(Constants.hlAppDownload), store.getData());

        // a screen started from outside runs the splash, then its own check
        host.launch(new Intent(app, More.class));
        // Both conditions are awaited together because the splash runs first and the version check
        // follows once More is on top.
        assertTrue(host.runUntil(() -> host.top() instanceof More && Host.dialogMessage() != null, 15000));
        assertEquals(app.getString(R.string.an_update_is_available_for_the_pro_tennis), Host.dialogMessage());
    }

    @Test
    public void theSameVersionShowsNoAlert() {
        host.launch(Host.launcherIntent());
        assertTrue(host.runUntil(() -> host.top() instanceof LandingPage, 15000));
        // An extra half second gives a late alert time to appear before asserting there is none.
        host.run(500);
        assertEquals("1.2.73", app.constants.getFeedAppVersion());
        assertNull(Host.dialogMessage());
    }
}
