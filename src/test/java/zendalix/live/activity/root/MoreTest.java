/*
 * Robolectric tests for the More screen. Each test starts the feed stub server, launches More
 * through the shared Host, waits out the splash until More is on top, and then presses buttons
 * found by their label. The button helper searches the whole view tree, and click settles the host
 * after each press, so the assertions see whatever screen or popup the press led to. Screens
 * inside the app are checked through host.top(), and intents aimed at other apps are read from the
 * last entry of host.outside. The streaming-app test changes the shadow package manager midway, so
 * its two clicks see different installed apps.
 */
package zendalix.live.activity.root;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import feedserver.FeedServer;
import zendalix.live.R;
import zendalix.live.activity.base.About;
import zendalix.live.activity.base.AppSettings;
import zendalix.live.host.Host;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {
    /**
     * Package of the streaming app. The expected store URL and the launcher ResolveInfo registered
     * later are both built from it, so both halves of that test rely on this one value.
     */
    private static final String STREAMING_APP = "com.deltatre.atp.tennis.android";
    private final Host host = new Host();

    @Before
    public void feeds() throws Exception {
        // Runs before each test, so the server is up before more() launches any activity.
        FeedServer.start();
    }

    /** Starts More as Android starts a declared activity; the splash comes and goes first. */
    private More more() {
        host.launch(new Intent(RuntimeEnvironment.getApplication(), More.class));
        // Waits up to 15000 ms for More to replace the splash on top. A timeout fails here with a
        // clear assertion instead of as a ClassCastException at the cast below.
        assertTrue(host.runUntil(() -> host.top() instanceof More, 15000));
        return (More) host.top();
    }

    /**
     * Depth-first search from view for a Button whose text equals text exactly. contentEquals
     * compares against the CharSequence without converting it. The first match in child order
     * wins, and null means none was found, in which case click fails with a NullPointerException.
     */
    private static Button button(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button b = button(((ViewGroup) view).getChildAt(i), text);
                if (b != null) return b;
            }
        }
        return null;
    }

    private void click(Activity activity, String text) {
        button(activity.getWindow().getDecorView(), text).performClick();
        // Settles after each press so the caller's assertions see the screen the press led to.
        host.settle();
    }

    @Test
    public void aboutAndSettingsButtonsOpenTheirScreens() {
        More more = more();
        click(more, "About");
        assertTrue(host.top() instanceof About);
        host.back();
        // Back from About must bring back the very same More instance, not a new one.
        assertTrue(host.top() == more);
        click(more, "Settings");
        assertTrue(host.top() instanceof AppSettings);
    }

    @Test
    public void shareShowsThePopupWhoseSendStartsTheChooserAndCancelClosesIt() {
        More more = more();
        click(more, "Share this app");
        // The test keeps this PopupWindow reference and asserts on it again after the second tap,
        // so both taps must show the same popup object.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        button(popup.getContentView(), "Cancel").performClick();
        assertFalse(popup.isShowing());
        // Cancel must close the popup without anything leaving the app.
        assertTrue(host.outside.isEmpty());

        click(more, "Share this app");
        assertTrue(popup.isShowing());
        // The send button is found by id, not by label, and it goes through performClick directly,
        // so it needs its own settle.
        popup.getContentView().findViewById(R.id.SendEmailButton).performClick();
        host.settle();
        assertFalse(popup.isShowing());
        // The chooser wraps the real send intent in EXTRA_INTENT. The text only has to begin with
        // the share_this_app_message string, so more text may follow it.
        Intent chooser = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(more.getString(R.string.share_this_app_message)));
    }

    @Test
    public void liveStreamingButtonOpensTheAppElseItsStorePage() {
        More more = more();
        click(more, "Live streaming app");
        // Nothing resolves the streaming app's launcher intent yet, so the click must open the
        // store details page for that package.
        Intent store = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + STREAMING_APP), store.getData());

        // now the app is installed: it opens itself
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = STREAMING_APP;
        launcher.activityInfo.name = STREAMING_APP + ".Main";
        // Registers an activity that answers a MAIN/LAUNCHER intent limited to the package, which
        // makes the package count as installed. The second click must then target that package
        // instead of the store.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(STREAMING_APP), launcher);
        click(more, "Live streaming app");
        Intent app = host.outside.get(host.outside.size() - 1);
        assertEquals(STREAMING_APP, app.getComponent().getPackageName());
    }
}
