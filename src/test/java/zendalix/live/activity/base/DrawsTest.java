/*
 * Checks the draws screen reached from the tour calendar. It checks the draw names listed for each
 * kind of tournament. It also checks that a tapped draw downloads its PDF and starts the viewer
 * with the file's path, or shows a toast when the server has no such draw. calendar() and open()
 * walk the app as a user would. awaitStarted() takes the viewer's intent from Robolectric's record
 * of started activities, without letting the viewer start.
 */
package zendalix.live.activity.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.ViewAnimator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import feedserver.FeedServer;
import zendalix.live.PDFVievwerActivity;
import zendalix.live.R;
import zendalix.live.activity.LandingPage;
import zendalix.live.activity.root.TourCalendar;
import zendalix.live.classes.CalendarEntry;
import zendalix.live.host.Host;

@RunWith(RobolectricTestRunner.class)
public class DrawsTest {
    private final Host host = new Host();

    @Before
    public void feeds() throws Exception {
        FeedServer.start();
    }

    /** Launches the app, starts the calendar as Android starts a declared activity, and waits for its rows. */
    private TourCalendar calendar() {
        host.launch(Host.launcherIntent());
        assertTrue(host.runUntil(() -> host.top() instanceof LandingPage, 15000));
        host.launch(new Intent().setComponent(new ComponentName("zendalix.live", TourCalendar.class.getName())));
        // The list is taken from the calendar that Host finds before the wait, so the condition
        // can poll its row count.
        ListView rows = host.find(TourCalendar.class).findViewById(R.id.CalendarListView);
        assertTrue(host.runUntil(() -> host.top() instanceof TourCalendar && rows.getCount() > 0, 15000));
        return (TourCalendar) host.top();
    }

    /** Taps the calendar row of this tournament and returns the Draws screen it opens. */
    private Draws open(TourCalendar calendar, String name) {
        ListView rows = calendar.findViewById(R.id.CalendarListView);
        for (int i = 0; i < rows.getCount(); i++) {
            // Builds the row's view and clicks it, so the row's own click handler runs. If no row
            // matches the name, nothing is clicked and the cast to Draws below throws.
            if (((CalendarEntry) rows.getItemAtPosition(i)).getName().equals(name)) rows.getAdapter().getView(i, null, rows).performClick();
        }
        host.settle();
        return (Draws) host.top();
    }

    private static List<String> draws(Draws draws) {
        ListView list = draws.findViewById(R.id.DrawListView);
        List<String> names = new ArrayList<>();
        // The adapter's items are the draw names themselves.
        for (int i = 0; i < list.getCount(); i++) names.add((String) list.getItemAtPosition(i));
        return names;
    }

    private static boolean showing(Draws draws, int child) {
        // Child 1 of the inner animator is the draw list. Child 0 is shown while a download runs,
        // as the first test checks.
        return ((ViewAnimator) draws.findViewById(R.id.DrawsInnerVA)).getDisplayedChild() == child;
    }

    /** Runs the main looper until the screen starts an activity; returns its intent, not started. */
    private static Intent awaitStarted() throws InterruptedException {
        // Polls every 20 ms for up to 15 s. Each round idles the main looper for the same 20 ms so
        // posted work runs, while the real sleep lets work on other threads go on.
        long end = System.currentTimeMillis() + 15000;
        while (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // getNextStartedActivity removes the intent from the record, so the next wait starts from
        // an empty record. On timeout it returns null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void tap(Draws draws, String draw) {
        ListView list = draws.findViewById(R.id.DrawListView);
        int i = draws(draws).indexOf(draw);
        // Unlike open(), this goes through the list's item click listener, with a freshly built
        // row view and both position and id set to i.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    @Test
    public void aDrawRowDownloadsItsAtpOrWtaPdfIntoTheViewerAndAMissingDrawIsToldOf() throws Exception {
        Draws draws = open(calendar(), "Capital City Open");
        assertEquals("Capital City Open", ((android.widget.TextView) draws.findViewById(R.id.NavBarTitleTextView)).getText().toString());
        assertTrue(showing(draws, 1));
        assertEquals(Arrays.asList("Men's Singles", "Men's Doubles", "Men's Qualifying Singles",
                "Women's Singles", "Women's Doubles", "Women's Qualifying Singles"), draws(draws));

        tap(draws, "Men's Singles");
        // Right after the tap, the loading page is shown, before the download finishes.
        assertTrue(showing(draws, 0));
        Intent intent = awaitStarted();
        assertEquals(PDFVievwerActivity.class.getName(), intent.getComponent().getClassName());
        // The saved file must match the served PDF byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/feeds/files/posting/atp/2026/421/mds.pdf")),
                Files.readAllBytes(Paths.get(intent.getStringExtra("path"))));
        // After handing the file to the viewer, the screen goes back to its list.
        assertTrue(showing(draws, 1));

        tap(draws, "Women's Singles");
        intent = awaitStarted();
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/feeds/files/posting/wta/2026/1038/MDS.pdf")),
                Files.readAllBytes(Paths.get(intent.getStringExtra("path"))));

        tap(draws, "Men's Doubles");
        // The server has no PDF for this draw. The screen returns to its list, shows the toast,
        // starts nothing and stays on top.
        assertTrue(host.runUntil(() -> showing(draws, 1) && "Requested draw does not exist".equals(ShadowToast.getTextOfLatestToast()), 15000));
        assertSame(draws, host.top());
    }

    @Test
    public void eachKindOfTournamentListsItsOwnDraws() {
        TourCalendar calendar = calendar();
        assertEquals(Arrays.asList("Men's Singles", "Men's Doubles", "Men's Qualifying Singles", "Men's Qualifying Doubles"),
                draws(open(calendar, "Harbour Open")));
        // Back returns to the same calendar, so its rows can be tapped again.
        host.back();
        assertEquals(Arrays.asList("Women's Singles", "Women's Doubles", "Women's Qualifying Singles"),
                draws(open(calendar, "Coastal Women's Classic")));
        host.back();
        // The third event is opened only after the calendar's filter button has been clicked.
        calendar.findViewById(R.id.CalendarFilterChButton).performClick();
        assertEquals(Arrays.asList("Men's Singles", "Men's Doubles", "Men's Qualifying Singles"),
                draws(open(calendar, "Lakeside Challenger")));
    }
}
