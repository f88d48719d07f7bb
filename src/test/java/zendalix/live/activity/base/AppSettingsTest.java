/*
 * Checks the settings screen against the preferences it writes and the code that reads them. It
 * covers the refresh-interval seek bar and the auto refresh toggle, how they survive recreation,
 * how stored intervals are rounded to the bar's steps, and a language change. That change restarts
 * through the splash and reloads the feeds in the new language. settings() opens the screen
 * through Host once the feed server is up. prefs() reads the shared preferences straight from the
 * app's constants, so each assertion sees what the screen has saved.
 */
package zendalix.live.activity.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import feedserver.FeedServer;
import zendalix.live.PTLApplication;
import zendalix.live.R;
import zendalix.live.activity.LandingPage;
import zendalix.live.activity.SplashScreen;
import zendalix.live.communication.FeedConnection;
import zendalix.live.communication.WebServiceListener;
import zendalix.live.communication.eventobject.DataReceivedEvent;
import zendalix.live.communication.eventobject.ErrorEvent;
import zendalix.live.host.Host;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {
    private final Host host = new Host();

    @Before
    public void feeds() throws Exception {
        FeedServer.start();
    }

    private PTLApplication app() {
        return PTLApplication.getPTLApplication(RuntimeEnvironment.getApplication());
    }

    private SharedPreferences prefs() {
        return app().constants.getPtlPreferences();
    }

    private AppSettings settings() {
        host.launch(new Intent(RuntimeEnvironment.getApplication(), AppSettings.class));
        assertTrue(host.runUntil(() -> host.top() instanceof AppSettings, 15000));
        return (AppSettings) host.top();
    }

    private static String text(AppSettings s, int id) {
        return ((TextView) s.findViewById(id)).getText().toString();
    }

    @Test
    public void savesAutoRefreshAndIntervalThatTheFeedConnectionReads() {
        AppSettings s = settings();
        assertEquals("Interval (20s)", text(s, R.id.IntervalTextView));
        assertTrue(((ToggleButton) s.findViewById(R.id.AutoRefreshToggleButton)).isChecked());

        ((SeekBar) s.findViewById(R.id.IntervalSeekBar)).setProgress(0);
        // Progress 0 is the lowest step, 10 s. The listener saves it at once, in milliseconds,
        // with no separate save action.
        assertEquals("Interval (10s)", text(s, R.id.IntervalTextView));
        assertEquals(10000, prefs().getInt("Refresh interval", 0));
        // Turning auto refresh off saves false at once and hides the interval row.
        s.findViewById(R.id.AutoRefreshToggleButton).performClick();
        assertFalse(prefs().getBoolean("Auto refresh", true));
        assertEquals(View.GONE, s.findViewById(R.id.IntervalLayout).getVisibility());

        // a periodic feed fetches once, then ticks every 10 s; with auto refresh off a tick fetches nothing
        final AtomicInteger fetches = new AtomicInteger();
        // A fresh FeedConnection reads the saved preferences. Its listener counts the feeds that
        // are delivered.
        FeedConnection feed = new FeedConnection(app());
        feed.addEventListener(new WebServiceListener() {
            public void onDataReceived(DataReceivedEvent e) { fetches.incrementAndGet(); }
            public void onError(ErrorEvent e) { }
        });
        feed.initWithUrl("http://ws.scorefeed.example/LiveScoreSystem/Long/GetFlashLanguageXML.aspx?strLangId=en", 0, true);
        feed.startTimer(true);
        assertTrue(host.runUntil(() -> feed.getFeedData() != null, 5000));
        // getFeedData becomes non-null after the first fetch and null again on the 10 s tick, so
        // the wait for null is the wait for the tick.
        assertTrue("the 10 s tick came", host.runUntil(() -> feed.getFeedData() == null, 15000));
        assertEquals(1, fetches.get());
        feed.closeConnection();
    }

    @Test
    public void aSecondRotationKeepsWhatWasSetAfterTheFirst() {
        // Built directly with Robolectric rather than through Host, so that the controller can
        // recreate the activity the way a rotation does.
        org.robolectric.android.controller.ActivityController<AppSettings> rotated = org.robolectric.Robolectric.buildActivity(AppSettings.class).setup();
        rotated.recreate();
        rotated.get().findViewById(R.id.AutoRefreshToggleButton).performClick();
        // The second recreation must start from the toggle state set after the first recreation,
        // not from the state that the first recreation restored.
        rotated.recreate();
        assertFalse(((ToggleButton) rotated.get().findViewById(R.id.AutoRefreshToggleButton)).isChecked());
        assertFalse(prefs().getBoolean("Auto refresh", true));
    }

    @Test
    public void storedSettingsShowRoundedToTheIntervalSteps() {
        // These values are stored through the constants before the screen is built, to show how
        // the screen treats a value that falls between its steps.
        app().constants.setRefreshIntervalPreference(23000);
        app().constants.setAutoRefreshPreference(false);
        AppSettings s = settings();
        // 23 s falls to the 20 s step and is saved back so
        assertEquals("Interval (20s)", text(s, R.id.IntervalTextView));
        assertEquals(20000, prefs().getInt("Refresh interval", 0));
        assertFalse(((ToggleButton) s.findViewById(R.id.AutoRefreshToggleButton)).isChecked());
        assertEquals(View.GONE, s.findViewById(R.id.IntervalLayout).getVisibility());

        SeekBar bar = (SeekBar) s.findViewById(R.id.IntervalSeekBar);
        // At its maximum the bar reads 180 s. One step below reads 175 s, so the top steps are 5 s
        // apart.
        bar.setProgress(bar.getMax());
        assertEquals("Interval (180s)", text(s, R.id.IntervalTextView));
        assertEquals(180000, prefs().getInt("Refresh interval", 0));
        bar.setProgress(bar.getMax() - 1);
        assertEquals(175000, prefs().getInt("Refresh interval", 0));
    }

    @Test
    public void languageChangeReloadsTheFeedsAndReturnsThroughMain() {
        host.launch(Host.launcherIntent());
        assertTrue(host.runUntil(() -> host.top() instanceof LandingPage, 15000));
        assertTrue(host.runUntil(() -> app().translationsModel.hasTranslations(), 5000));
        AppSettings s = settings();
        // The language spinner has no id, so it is found as the fifth child of the settings
        // layout. Reordering that layout breaks this lookup.
        Spinner languages = (Spinner) ((LinearLayout) s.findViewById(R.id.SettingsLinearLayout)).getChildAt(4);
        assertEquals("English", languages.getSelectedItem());
        // Half a second of app time passes, to show that building the spinner fires no selection
        // change that would restart the app.
        host.run(500);
        assertTrue("opening the screen changes nothing", host.top() == s);

        // Position 1 is the language saved as "es". The change restarts the app through the
        // splash, reloads tournaments and translations in Spanish, and switches the resources'
        // locale.
        languages.setSelection(1);
        host.settle();
        assertTrue(host.runUntil(() -> host.top() instanceof SplashScreen, 5000));
        assertEquals("es", prefs().getString("Language", null));
        assertTrue(host.runUntil(() -> host.top() instanceof LandingPage, 15000));
        assertTrue(host.runUntil(() -> app().translationsModel.hasTranslations(), 5000));
        assertEquals("Cuartos de Final", app().constants.getRoundName("5"));
        assertEquals("Abierto de la Ciudad Capital", app().tournamentsModel.getTournament("0421").getName());
        assertEquals("es", app().getResources().getConfiguration().locale.getLanguage());
    }
}
