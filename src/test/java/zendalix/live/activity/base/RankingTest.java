/*
 * Tests the Ranking screen, which shows one page of a ranking feed at a time, and the
 * RankingsModel that turns the feed's totals into pages. PlayersTest also uses the static helpers
 * to reach a loaded ranking. open goes through the rankings list and clicks a row, and waitForRows
 * waits until a new Ranking activity is on top with rows laid out. Moving to another page, by
 * button or swipe, starts a fresh Ranking activity, so each wait passes in the previous instance
 * to skip it.
 */
package zendalix.live.activity.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import feedserver.FeedServer;
import zendalix.live.R;
import zendalix.live.activity.root.RankingsListTest;
import zendalix.live.communication.eventobject.DataReceivedEvent;
import zendalix.live.enums.RankingType;
import zendalix.live.host.Host;
import zendalix.live.model.RankingsModel;
import zendalix.live.view.DotView;

@RunWith(RobolectricTestRunner.class)
public class RankingTest {
    private final Host host = new Host();

    /**
     * Every test reads its ranking feeds from the stub server, so the server is started first.
     */
    @Before
    public void feeds() throws Exception {
        FeedServer.start();
    }

    /** Opens the ranking in this row of RankingsList and waits for its rows. */
    public static Ranking open(Host host, int row) {
        // Row indexes follow the order of the rankings list: in these tests, row 0 is a singles
        // ranking and row 2 is a team ranking.
        ListView list = RankingsListTest.open(host);
        list.performItemClick(list.getChildAt(row), row, row);
        // Passing null as previous accepts any Ranking on top.
        return waitForRows(host, null);
    }

    /** Waits for a Ranking other than this one to show its rows. */
    static Ranking waitForRows(Host host, Ranking previous) {
        // host.top() != previous stops a wait after a page change from matching the old page,
        // which is still a Ranking with rows.
        assertTrue(host.runUntil(() -> host.top() instanceof Ranking && host.top() != previous
                && ((ListView) host.top().findViewById(R.id.RankingListView)).getChildCount() > 0, 15000));
        return (Ranking) host.top();
    }

    /**
     * The id must name a TextView under v, which can be a row or a window's decor view.
     */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Only laid-out children can be reached this way, so i must be among the visible rows.
     */
    static View row(Ranking ranking, int i) {
        return ((ListView) ranking.findViewById(R.id.RankingListView)).getChildAt(i);
    }

    @Test
    public void showsTheFeedsFirstHundredAndTheNextButtonPagesOn() {
        Ranking ranking = open(host, 0);
        // The title, date and range sit outside the list, so they are read from the decor view.
        assertEquals("FedEx ATP Rankings", text(ranking.getWindow().getDecorView(), R.id.RankingTitleTV));
        assertEquals("14 December 2026", text(ranking.getWindow().getDecorView(), R.id.RankingDateTV));
        assertEquals("1-100", text(ranking.getWindow().getDecorView(), R.id.RankingRangeTV));
        // Pages hold 100 rows, so the first page shows ranks 1 to 100.
        assertEquals(100, ((ListView) ranking.findViewById(R.id.RankingListView)).getAdapter().getCount());
        View first = row(ranking, 0);
        assertEquals("1", text(first, R.id.RankTV));
        assertEquals("Adam Archer", text(first, R.id.Player1TV));
        assertEquals("11000", text(first, R.id.PointsTV));
        assertNotNull(((ImageView) first.findViewById(R.id.Country1IV)).getDrawable());
        assertEquals(View.GONE, first.findViewById(R.id.Player2LL).getVisibility());
        // Two dots, one for each page of this feed; the previous button is hidden on the first
        // page.
        assertEquals(2, ((DotView) ranking.findViewById(R.id.RankingDotsView)).getDotCount());
        assertEquals(View.INVISIBLE, ranking.findViewById(R.id.RankingPreviousPageButton).getVisibility());

        // Opens the second page as a new activity, holding the remaining 5 rows (101-105); the
        // next button is hidden there because it is the last page.
        ranking.findViewById(R.id.RankingNextPageButton).performClick();
        Ranking second = waitForRows(host, ranking);
        assertEquals("101-105", text(second.getWindow().getDecorView(), R.id.RankingRangeTV));
        assertEquals(5, ((ListView) second.findViewById(R.id.RankingListView)).getAdapter().getCount());
        assertEquals("101", text(row(second, 0), R.id.RankTV));
        assertEquals(View.INVISIBLE, second.findViewById(R.id.RankingNextPageButton).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.RankingPreviousPageButton).getVisibility());
    }

    private static void swipe(View v, float fromX, float toX) {
        // All three events share the down time t. The move comes halfway and the up 80 ms in, with
        // y fixed at 200, so only horizontal distance drives the swipe.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, toX, 200, 0));
    }

    @Test
    public void swipingLeftShowsTheNextPageAndRightThePrevious() {
        Ranking first = open(host, 0);
        // A swipe from 600 to 100 goes left, to the next page; the reverse swipe below goes back.
        swipe(first.findViewById(R.id.RankingListView), 600, 100);
        Ranking second = waitForRows(host, first);
        assertEquals("101-105", text(second.getWindow().getDecorView(), R.id.RankingRangeTV));
        swipe(second.findViewById(R.id.RankingListView), 100, 600);
        // Going back also starts a new Ranking, so the wait skips second, not first.
        Ranking back = waitForRows(host, second);
        assertEquals("1-100", text(back.getWindow().getDecorView(), R.id.RankingRangeTV));
        assertEquals(View.INVISIBLE, back.findViewById(R.id.RankingPreviousPageButton).getVisibility());
    }

    @Test
    public void teamRankingRowsShowBothPlayersWithTheirFlags() {
        Ranking ranking = open(host, 2);
        assertEquals("FedEx ATP Doubles Race to London", text(ranking.getWindow().getDecorView(), R.id.RankingTitleTV));
        View first = row(ranking, 0);
        assertEquals("Adam Ellis", text(first, R.id.Player1TV));
        assertEquals("Bruno Fischer", text(first, R.id.PLayer2TV));
        // Player2LL holds the second player; it is GONE for singles rows, as the first test
        // checks.
        assertEquals(View.VISIBLE, first.findViewById(R.id.Player2LL).getVisibility());
        assertNotNull(((ImageView) first.findViewById(R.id.Country2IV)).getDrawable());
        assertEquals("8400", text(first, R.id.PointsTV));
    }

    @Test
    public void aTeamsRowBoundToARecycledRowWithoutASecondPlayerShowsBothPlayers() {
        ListView singles = open(host, 0).findViewById(R.id.RankingListView);
        // A singles row view with its second-player block GONE is handed to the team adapter as
        // convertView. The adapter must make that block VISIBLE again rather than keep the
        // recycled state.
        View recycled = singles.getAdapter().getView(0, null, singles);
        assertEquals(View.GONE, recycled.findViewById(R.id.Player2LL).getVisibility());
        ListView teams = open(host, 2).findViewById(R.id.RankingListView);
        View first = teams.getAdapter().getView(0, recycled, teams);
        assertEquals("Bruno Fischer", text(first, R.id.PLayer2TV));
        assertEquals(View.VISIBLE, first.findViewById(R.id.Player2LL).getVisibility());
    }

    @Test
    public void theWtaRaceShowsItsSectionBeforeRankNine() {
        Intent intent = new Intent().setComponent(new ComponentName("zendalix.live", Ranking.class.getName()));
        // Launched directly with selectedRanking, skipping the rankings list.
        host.launch(intent.putExtra("selectedRanking", RankingType.WtaSinglesRaceToShenzhen));
        Ranking ranking = waitForRows(host, null);
        ListView list = ranking.findViewById(R.id.RankingListView);
        // 13 items means 12 ranked rows plus one section row at position 8. Positions 0-7 show
        // ranks 1-8, and position 9 shows rank 9.
        assertEquals(13, list.getAdapter().getCount());
        assertEquals("8", text(list.getAdapter().getView(7, null, list), R.id.RankTV));
        // The section row uses its own layout, whose sectionContent holds RankingsModel's static
        // header text.
        assertEquals(RankingsModel.STATIC_HEADER_TEXT, text(list.getAdapter().getView(8, null, list), R.id.sectionContent));
        assertEquals("9", text(list.getAdapter().getView(9, null, list), R.id.RankTV));
        // The click uses a null view at the section's position. host.settle runs pending work, so
        // any activity the click started would be on top.
        list.performItemClick(null, 8, 8);
        host.settle();
        assertTrue("the section opens nothing", host.top() == ranking);
    }

    @Test
    public void rowsLoadOnADeviceWhoseLocaleWritesOtherDigits() {
        // The default Locale is process-wide, so it is restored in finally to keep other tests
        // from running under it.
        java.util.Locale before = java.util.Locale.getDefault();
        // A locale that writes digits other than 0-9, so feed numbers formatted or parsed with the
        // default locale would go wrong.
        java.util.Locale.setDefault(java.util.Locale.forLanguageTag("ar-EG"));
        try {
            Intent intent = new Intent().setComponent(new ComponentName("zendalix.live", Ranking.class.getName()));
            host.launch(intent.putExtra("selectedRanking", RankingType.AtpSingles));
            assertEquals("Adam Archer", text(row(waitForRows(host, null), 0), R.id.Player1TV));
        } finally {
            java.util.Locale.setDefault(before);
        }
    }

    @Test
    public void pagesComeFromTheFeedsTotals() {
        // The model is built and fed directly, with no screen; the feed given is a root element
        // carrying only the totals.
        RankingsModel model = new RankingsModel(RuntimeEnvironment.getApplication(), RankingType.AtpSingles);
        // TRanked 250 at 100 per page gives 3 pages: 1-100, 101-200 and 201-250. The last range
        // ends at the total, and getNextPage returns false past the last page.
        model.onDataReceived(new DataReceivedEvent(this, "<ATPSRank RDate=\"d\" TRanked=\"250\" MRank=\"250\"/>"));
        assertEquals(3, model.getPagesCount());
        assertTrue(model.getNextPage());
        assertEquals("101-200", model.getRankingRange());
        assertTrue(model.getNextPage());
        assertEquals("201-250", model.getRankingRange());
        assertFalse(model.getNextPage());
        // closeModel ends each model once the test is done with it.
        model.closeModel();

        RankingsModel longer = new RankingsModel(RuntimeEnvironment.getApplication(), RankingType.WtaSingles);
        // 1400 ranked would make 14 pages of 100, but the count is capped at 11, that is, ranks up
        // to 1100.
        longer.onDataReceived(new DataReceivedEvent(this, "<WTASRank RDate=\"d\" TRanked=\"1400\" MRank=\"1400\"/>"));
        assertEquals("at most 11 pages", 11, longer.getPagesCount());
        longer.closeModel();
    }
}
