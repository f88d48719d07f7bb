/*
 * Checks the head-to-head screen opened from a scheduled match. It checks both sides' bios,
 * records and rankings, the table of previous results, and the arrows that replace the screen with
 * the neighbouring match of the day. schedule() reaches the schedule tab of tournament 0421
 * through the tour events list for group T. loaded() waits until the screen has filled its first
 * name and set finishedLoading, and only then are its fields read.
 */
package zendalix.live.activity.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import feedserver.FeedServer;
import zendalix.live.PTLApplication;
import zendalix.live.R;
import zendalix.live.activity.LandingPage;
import zendalix.live.activity.root.TournamentList;
import zendalix.live.classes.Tournament;
import zendalix.live.host.Host;
import zendalix.live.view.DotView;

/**
 * Runs with Robolectric's native graphics mode, so views are laid out and drawn with real sizes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class H2HTest {
    private final Host host = new Host();

    @Before
    public void feeds() throws Exception {
        FeedServer.start();
    }

    /** Launches the app, opens Capital City Open from the tour events list and its schedule tab. */
    private ListView schedule() {
        host.launch(Host.launcherIntent());
        // The translations must be loaded before the tour events list is opened.
        assertTrue(host.runUntil(() -> host.top() instanceof LandingPage
                && PTLApplication.getPTLApplication(RuntimeEnvironment.getApplication()).translationsModel.hasTranslations(), 15000));
        host.launch(new Intent().setComponent(new ComponentName("zendalix.live", TournamentList.class.getName())).putExtra("group", "T"));
        // navBarSpinnerFlag is read as the sign that the list is ready to be clicked.
        assertTrue(host.runUntil(() -> host.top() instanceof TournamentList && ((TournamentList) host.top()).navBarSpinnerFlag, 15000));
        ListView rows = (ListView) host.top().findViewById(R.id.TournamentsListView);
        for (int i = 0; i < rows.getCount(); i++) {
            // Clicks the row of tournament 0421 through the list's item click listener.
            if (((Tournament) rows.getItemAtPosition(i)).getId().equals("0421")) rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
        }
        host.settle();
        host.top().findViewById(R.id.showScheduleButton).performClick();
        ListView list = (ListView) host.top().findViewById(R.id.ScheduleListView);
        // The schedule's three day groups, counted as laid-out children.
        assertTrue(host.runUntil(() -> list.getChildCount() == 3, 15000));
        return list;
    }

    private static String text(H2H screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private H2H loaded() {
        H2H screen = (H2H) host.top();
        // A filled name alone is not enough: finishedLoading must also be set before the other
        // fields are checked.
        assertTrue(host.runUntil(() -> !text(screen, R.id.oneTeam).isEmpty() && screen.finishedLoading, 15000));
        return screen;
    }

    @Test
    public void aScheduledMatchShowsBiosAndRecordByPlayerIdsAndTheArrowsMoveAlongTheDaysMatches() {
        ListView list = schedule();
        // C. Ruiz (ESP) [1] vs P. Vos (NED) [WC]
        ((ViewGroup) list.getChildAt(0).findViewById(R.id.CompletedMatchesList)).getChildAt(0).performClick();
        host.settle();
        H2H singles = loaded();
        assertEquals("Capital City Open", text(singles, R.id.NavBarTitleTextView));
        assertEquals(Arrays.asList("Carlos Ruiz", "Piet Vos"), Arrays.asList(text(singles, R.id.oneTeam), text(singles, R.id.twoTeam)));
        assertEquals(Arrays.asList("CR", "PV"), Arrays.asList(text(singles, R.id.Initials1TextView), text(singles, R.id.Initials2TextView)));
        assertEquals(Arrays.asList("1", "0"), Arrays.asList(text(singles, R.id.Record1TextView), text(singles, R.id.Record2TextView)));
        assertEquals(Arrays.asList("4", "156"), Arrays.asList(text(singles, R.id.Ranking1TextView), text(singles, R.id.Ranking2TextView)));
        assertEquals("Utrecht, Netherlands", text(singles, R.id.Birthplace2TextView));
        assertEquals("Previous Results", text(singles, R.id.PreviousResultsTextView));
        TableLayout table = (TableLayout) singles.findViewById(R.id.H2HTable);
        // The table has 15 fixed rows plus one per previous meeting. A 1–0 record gives 16 rows,
        // and the one result is at row 15.
        assertEquals(16, table.getChildCount());
        assertEquals("2025 Capital City Open Second Round Ruiz d Vos 63 62 ", ((TextView) ((ViewGroup) table.getChildAt(15)).getChildAt(0)).getText().toString());
        assertEquals(2, ((DotView) singles.findViewById(R.id.HToHDotView)).getDotCount());

        // the next match of the day: a doubles one, by its four player ids
        singles.findViewById(R.id.bioNext).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        host.settle();
        H2H doubles = loaded();
        // Moving to the next match finishes the old screen instead of stacking a new one on top of
        // it.
        assertTrue(singles.isDestroyed());
        // The match is carried in the extra named "matchid".
        assertEquals("MD011", doubles.getIntent().getStringExtra("matchid"));
        assertEquals(Arrays.asList("Jan Novak/Tom Berg", "Luca Ferri/Giulia Rossi"), Arrays.asList(text(doubles, R.id.oneTeam), text(doubles, R.id.twoTeam)));
        assertEquals("JN / TB", text(doubles, R.id.Initials1TextView));
        // For doubles, the two partners' values are joined with " / ".
        assertEquals(Arrays.asList("38 / 112", "47 / 19"), Arrays.asList(text(doubles, R.id.Ranking1TextView), text(doubles, R.id.Ranking2TextView)));
        assertEquals("First meeting", text(doubles, R.id.PreviousResultsTextView));
        // values the feed leaves empty hide their row
        assertEquals(View.GONE, ((View) doubles.findViewById(R.id.Birthplace1TextView).getParent()).getVisibility());

        // and the previous one of the first is the last
        doubles.findViewById(R.id.bioPrev).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        host.settle();
        // This is the singles match again, on a fresh screen.
        assertEquals("Carlos Ruiz", text(loaded(), R.id.oneTeam));
    }
}
