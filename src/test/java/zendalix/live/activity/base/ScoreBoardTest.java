/*
 * Exercises one tournament's ScoreBoard screen: its banner, the nav-bar refresh and its four tabs
 * (live, results, schedule and draws). Each tab is a child of one view flipper, whose child 0
 * shows while a tab loads and after an error. open reaches the screen as a user would, through the
 * tournament list once translations are in, and showing reads the flipper index to tell which tab
 * has finished loading. Tests then read what the views hold: rows flattens a results or schedule
 * list into header and match texts, and drawn records what a MatchView paints by drawing it onto a
 * Canvas subclass that logs the calls. Intents for activities the screen starts are read back from
 * the Robolectric shadow application.
 */
package zendalix.live.activity.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import feedserver.FeedServer;
import zendalix.live.PDFVievwerActivity;
import zendalix.live.PTLApplication;
import zendalix.live.R;
import zendalix.live.activity.root.TournamentListTest;
import zendalix.live.classes.Tournament;
import zendalix.live.host.Host;
import zendalix.live.utils.ParcelableArrayList;
import zendalix.live.utils.ParcelableHashMap;
import zendalix.live.view.DotView;

/**
 * NATIVE graphics mode gives decoded bitmaps real pixels and sizes, which the widths logged by
 * drawn and the logo comparisons with sameAs rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScoreBoardTest {
    private final Host host = new Host();

    @Before
    public void feeds() throws Exception {
        FeedServer.start();
    }

    /**
     * The app's PTLApplication, whose translationsModel open waits on.
     */
    private static PTLApplication app() {
        return PTLApplication.getPTLApplication(RuntimeEnvironment.getApplication());
    }

    private ScoreBoard open(String tournamentId) {
        return open(host, tournamentId);
    }

    /** Launches the app, starts the tour events list, then taps the tournament's row. */
    static ScoreBoard open(Host host, String tournamentId) {
        TournamentListTest.open(host, "T");
        // The tap comes only once translations are in, so the ScoreBoard that opens starts with
        // them loaded.
        assertTrue(host.runUntil(() -> app().translationsModel.hasTranslations(), 15000));
        ListView rows = (ListView) host.top().findViewById(R.id.TournamentsListView);
        // Scans every item and clicks each one whose Tournament id matches. The clicked view is
        // built from the adapter because the row may lie beyond the laid-out children. If no id
        // matches, nothing is clicked and the cast of host.top() to ScoreBoard fails.
        for (int i = 0; i < rows.getCount(); i++) {
            if (((Tournament) rows.getItemAtPosition(i)).getId().equals(tournamentId)) rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
        }
        // settle lets the started ScoreBoard come up before it is taken from the top.
        host.settle();
        return (ScoreBoard) host.top();
    }

    /**
     * Flipper children: 1 is live, 2 results, 3 schedule and 4 draws; 0 shows while loading or
     * after an error.
     */
    private boolean showing(ScoreBoard board, int child) {
        return ((ViewAnimator) board.findViewById(R.id.LCViewFlipper)).getDisplayedChild() == child;
    }

    /** The intent the screen started last, taken before the host starts it. */
    private static Intent started() {
        // getNextStartedActivity removes the intent from the shadow's queue, so each call sees a
        // newer one; it returns null when nothing was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * For labels that sit outside any list, read through the window's decor view.
     */
    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** Runs the main looper until the screen starts an activity; returns its intent, not started. */
    private static Intent awaitStarted() throws InterruptedException {
        // A 15-second wall-clock limit. Each pass sleeps 20 ms for work on other threads, such as
        // a download, then advances the main looper 20 ms so that posted results run.
        long end = System.currentTimeMillis() + 15000;
        // peekNextStartedActivity leaves the intent queued, so started() below still gets it.
        while (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // If time runs out, this returns null and the caller's getComponent throws.
        return started();
    }

    /** The rows of a results or schedule list: each group's header, then its match buttons. */
    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        // Only laid-out groups are read. Schedule rows use the same CompletedRoundHeader and
        // CompletedMatchesList ids, so this one helper serves both lists.
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(text(list.getChildAt(i), R.id.CompletedRoundHeader));
            ViewGroup matches = (ViewGroup) list.getChildAt(i).findViewById(R.id.CompletedMatchesList);
            for (int j = 0; j < matches.getChildCount(); j++) out.add(((TextView) matches.getChildAt(j)).getText().toString());
        }
        return out;
    }

    private static void tap(View view, float x, float y) {
        // Down and up come 50 ms apart at one point. The looper is then idled so that click work
        // posted by the view runs before the test checks started().
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Button match(ListView list, int group, int index) {
        // group counts laid-out list children; index counts the buttons inside that group's
        // CompletedMatchesList.
        return (Button) ((ViewGroup) list.getChildAt(group).findViewById(R.id.CompletedMatchesList)).getChildAt(index);
    }

    /** What a MatchView draws: its texts, "dot@y" for the serving dot, "<width>px@y" for its bitmaps but the flags. */
    private static List<String> drawn(View view) {
        List<String> out = new ArrayList<>();
        // A real 400x200 bitmap backs the canvas, so drawing calls that are not overridden still
        // have a target.
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888)) {
            // Empty strings are dropped, so the list holds only visible text.
            @Override public void drawText(String text, float x, float y, Paint paint) { if (!text.isEmpty()) out.add(text); }
            // Each oval is logged by its top, truncated to an int: a top of 49.6 gives dot@49.
            @Override public void drawOval(RectF oval, Paint paint) { out.add("dot@" + (int) oval.top); }
            // Only the drawBitmap(Bitmap, float, float, Paint) overload is logged; bitmaps drawn
            // through other overloads reach the canvas unrecorded.
            @Override public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) { out.add(bitmap.getWidth() + "px@" + (int) top); }
        };
        view.draw(canvas);
        return out;
    }

    @Test
    public void liveTabShowsOneMatchViewPerLiveMatchAndItsStatsOpenMatchDetails() {
        ScoreBoard board = open("0421");
        ViewGroup table = (ViewGroup) board.findViewById(R.id.LSLLLayout);
        assertTrue(host.runUntil(() -> showing(board, 1) && table.getChildCount() == 3, 15000));

        // The singles view is matched in exact draw order; the other two views are only checked to
        // contain their items.
        List<String> singles = drawn(table.getChildAt(0));
        assertEquals(Arrays.asList("320px@0", "56px@4", "Centre Court - Men - Second Round", "30", "6", "3", "15", "4", "2",
                "Carlos Ruiz", "Jan Novak", "Time: 01:12:30", "Break point", "dot@49"), singles);
        List<String> doubles = drawn(table.getChildAt(1));
        assertTrue(doubles.toString(), doubles.containsAll(Arrays.asList("Court 2 - Women - Quarterfinals",
                "Kate Moore", "Ella Price", "Marie Dubois", "Giulia Rossi", "5", "Deuce", "dot@55")));
        List<String> finished = drawn(table.getChildAt(2));
        assertTrue(finished.toString(), finished.containsAll(Arrays.asList("Sofia Conti", "Claire Martin",
                "Conti WINS BY RETIREMENT", "12px@48")));

        // A tap at x 100 starts nothing; the tap at the top right, x 280 and y 15, hits the stats
        // button.
        tap(table.getChildAt(1), 100, 60);
        assertNull("only the stats button opens the match", started());
        tap(table.getChildAt(1), 280, 15);
        // matchIdList holds the ids of all three live views in table order, with the tapped
        // doubles match second.
        Intent intent = started();
        assertEquals(MatchDetails.class.getName(), intent.getComponent().getClassName());
        assertEquals("0421", intent.getStringExtra("tournamentId"));
        assertEquals("2026", intent.getStringExtra("year"));
        assertEquals("LD004", intent.getStringExtra("matchId"));
        assertEquals(3, intent.getIntExtra("setsNumber", -1));
        assertEquals(Arrays.asList("MS012", "LD004", "LS021"), ((ParcelableArrayList) intent.getParcelableExtra("matchIdList")).getArrayList());
        assertEquals("Live", intent.getStringExtra("backButtonLabel"));
        assertEquals("Capital City Open", intent.getStringExtra("name"));
        assertTrue(intent.getBooleanExtra("isJoint", false) && intent.getBooleanExtra("sponMS", false));
        // courts maps court keys to names; key "2" gives the doubles match's court.
        assertEquals("Court 2", ((ParcelableHashMap) intent.getParcelableExtra("courts")).getHashmap().get("2"));
    }

    @Test
    public void bannerShowsTheTournamentAndItsArrowsRestartTheScreenOnTheNextOrPreviousOne() throws Exception {
        ScoreBoard board = open("0421");
        assertEquals("Capital City Open", text(board, R.id.NavBarTitleTextView));
        assertEquals("27 APR - 10 MAY", text(board, R.id.TournamentDateTextView));
        // The banner has two logos here. There are three dots on the live tab and two on the
        // results tab below, so the dot count follows the tab.
        assertEquals(2, ((ViewGroup) board.findViewById(R.id.BannerLogosLinearLayout)).getChildCount());
        DotView dots = (DotView) board.findViewById(R.id.ScoreBoardNavigationDots);
        assertEquals(3, dots.getDotCount());
        ImageView logo = (ImageView) board.findViewById(R.id.TournamentLogoImageView);
        byte[] png = Files.readAllBytes(Paths.get("stubs/feeds/files/images/0421.png"));
        // The stub file is decoded the same way, so sameAs compares pixels rather than objects.
        Bitmap served = BitmapFactory.decodeByteArray(png, 0, png.length);
        // The logo may be decoded while a second download of it is still writing the cache file.
        assertTrue(host.runUntil(() -> logo.getDrawable() instanceof BitmapDrawable
                && served.sameAs(((BitmapDrawable) logo.getDrawable()).getBitmap()), 15000));

        // The next arrow destroys this ScoreBoard and starts one for tournament 0330; that
        // screen's previous arrow leads back.
        board.findViewById(R.id.NextTournamentImageView).performClick();
        host.settle();
        ScoreBoard next = (ScoreBoard) host.top();
        assertTrue(board.isDestroyed());
        assertEquals("0330", next.getIntent().getStringExtra("tournamentId"));
        assertEquals("Harbour Open", text(next, R.id.NavBarTitleTextView));
        ViewGroup table = (ViewGroup) next.findViewById(R.id.LSLLLayout);
        assertTrue(host.runUntil(() -> showing(next, 1) && table.getChildCount() == 1, 15000));
        // With no live matches, the table holds one child whose first view carries the no-matches
        // text.
        assertEquals(next.getString(R.string.no_matches_currently_on_court), ((TextView) ((ViewGroup) table.getChildAt(0)).getChildAt(0)).getText().toString());

        next.findViewById(R.id.PrevTournamentImageView).performClick();
        host.settle();
        assertEquals("Capital City Open", text(host.top(), R.id.NavBarTitleTextView));
    }

    @Test
    public void resultsTabShowsTheChosenDaysMatchesByDrawAndRoundAndAMatchOpensMatchDetails() {
        ScoreBoard board = open("0421");
        board.findViewById(R.id.showCompletedMatchesButton).performClick();
        ListView list = (ListView) board.findViewById(R.id.CompletedMatchesListView);
        // The results tab is flipper child 2, and three groups are laid out for the day the screen
        // opens on.
        assertTrue(host.runUntil(() -> showing(board, 2) && list.getChildCount() == 3, 15000));
        assertEquals("Tuesday, 5 May 2026", text(board, R.id.CurrentDateTextView));
        // Groups run by draw, then round, each header followed by its match buttons; a doubles
        // button breaks the line before the second team.
        assertEquals(Arrays.asList("Men's Singles - Second Round", "[1] C Ruiz d L Ferri 64 76(5)",
                "Men's Singles - First Round", "[WC] P Vos d L Ferri 63 64",
                "Women's Doubles - First Round", "[2] K Moore / E Price d \nA Silva / R Costa 62 75"), rows(list));
        assertEquals(2, ((DotView) board.findViewById(R.id.ScoreBoardNavigationDots)).getDotCount());

        // The wait looks for a header that appears only on the earlier day, because the flipper
        // index alone does not change.
        board.findViewById(R.id.PrevDateButton).performClick();
        assertTrue(host.runUntil(() -> showing(board, 2) && rows(list).contains("Women's Singles - First Round"), 15000));
        assertEquals("Monday, 4 May 2026", text(board, R.id.CurrentDateTextView));
        assertEquals(Arrays.asList("Men's Singles - First Round", "[Q] J Novak d T Berg 76(4) 46 62",
                "Women's Singles - First Round", "S Conti d [4] L Weber 64 63"), rows(list));

        // Group 1, button 0 is the only match in its group that day; matchIdList holds only that
        // day's two matches, in list order.
        match(list, 1, 0).performClick();
        Intent intent = started();
        assertEquals(MatchDetails.class.getName(), intent.getComponent().getClassName());
        assertEquals("LS011", intent.getStringExtra("matchId"));
        assertEquals(Arrays.asList("MS031", "LS011"), ((ParcelableArrayList) intent.getParcelableExtra("matchIdList")).getArrayList());
        assertEquals("Results", intent.getStringExtra("backButtonLabel"));
        assertEquals(3, intent.getIntExtra("setsNumber", -1));
        assertEquals("2026", intent.getStringExtra("year"));

        // the dots pick a day too
        ((ViewGroup) board.findViewById(R.id.ScoreBoardNavigationDots)).getChildAt(1).performClick();
        // Dot 1 is the second of two days and brings back the six rows seen first: three headers
        // and three matches.
        assertTrue(host.runUntil(() -> showing(board, 2) && rows(list).size() == 6, 15000));
        assertEquals("Tuesday, 5 May 2026", text(board, R.id.CurrentDateTextView));
    }

    @Test
    public void scheduleTabShowsTheDaysCourtsAndMatchesAndAKnownMatchOpensH2H() {
        ScoreBoard board = open("0421");
        board.findViewById(R.id.showScheduleButton).performClick();
        ListView list = (ListView) board.findViewById(R.id.ScheduleListView);
        // The schedule tab is flipper child 3, with three court groups for its day.
        assertTrue(host.runUntil(() -> showing(board, 3) && list.getChildCount() == 3, 15000));
        assertEquals("Wednesday, 6 May 2026", text(board, R.id.ScheduleDateTextView));
        // Each header joins the court and its start note; each match button puts vs at the end of
        // the first side and the second side on a new line.
        assertEquals(Arrays.asList("Centre Court - Starts at 11:00", "C. Ruiz (ESP) [1] vs\nP. Vos (NED) [WC]",
                "Centre Court - Not Before 15:00", "S. Conti (ITA) vs\nWinner of LS021 / LS022",
                "Court 2 - Starts at 12:00", "Women's Doubles Quarterfinal\nTeams to be decided",
                "J. Novak (CZE) / T. Berg (SWE) vs\nL. Ferri (ITA) / G. Rossi (ITA) - After suitable rest"), rows(list));
        // an unknown team and a placeholder open nothing
        assertFalse(match(list, 1, 0).hasOnClickListeners());
        // Neither the unknown-winner match nor the teams-to-be-decided placeholder got any click
        // listener at all.
        assertFalse(match(list, 2, 0).hasOnClickListeners());

        // The Court 2 doubles match, with four known players, opens H2H.
        match(list, 2, 1).performClick();
        Intent intent = started();
        assertEquals(H2H.class.getName(), intent.getComponent().getClassName());
        assertEquals("Capital City Open", intent.getStringExtra("tournamentName"));
        assertEquals("MD011", intent.getStringExtra("matchid"));
        // t1p1 to t2p2 carry each side's two player ids, team one then team two.
        assertEquals(Arrays.asList("N202", "B111", "F121", "R606"), Arrays.asList(intent.getStringExtra("t1p1"),
                intent.getStringExtra("t1p2"), intent.getStringExtra("t2p1"), intent.getStringExtra("t2p2")));
        // matchesList holds only two ids, although the day lists four matches.
        assertEquals(Arrays.asList("MS041", "MD011"), ((ParcelableArrayList) intent.getParcelableExtra("matchesList")).getArrayList());
        ArrayList<?> players = (ArrayList<?>) intent.getSerializableExtra("players");
        // players holds String arrays. The first has four slots, with null in place of the
        // partners a singles match lacks.
        assertEquals(Arrays.asList("R101", null, "V131", null), Arrays.asList((String[]) players.get(0)));
    }

    @Test
    public void drawsTabDownloadsTheChosenDrawIntoThePdfViewerAndTellsOfAMissingOne() throws Exception {
        ScoreBoard board = open("0421");
        board.findViewById(R.id.showDrawsButton).performClick();
        ListView list = (ListView) board.findViewById(R.id.DrawListView);
        // Three draws are shown in an order the test does not rely on, so it finds each one by
        // name.
        assertTrue(host.runUntil(() -> showing(board, 4) && list.getChildCount() == 3, 15000));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 3; i++) names.add(text(list.getChildAt(i), R.id.DrawItem));
        assertTrue(names.toString(), names.containsAll(Arrays.asList("Men's Singles", "Men's Doubles", "Women's Singles")));

        int singles = names.indexOf("Women's Singles");
        // Choosing a draw switches the flipper to child 0 at once while the PDF downloads. The
        // viewer intent's path extra names the saved file, which must match the stub byte for
        // byte.
        list.performItemClick(list.getChildAt(singles), singles, singles);
        assertTrue(showing(board, 0));
        Intent intent = awaitStarted();
        assertEquals(PDFVievwerActivity.class.getName(), intent.getComponent().getClassName());
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/feeds/files/draws/2026/0421/wta_MDS.pdf")),
                Files.readAllBytes(Paths.get(intent.getStringExtra("path"))));
        // After starting the viewer, the screen is back on the draws child.
        assertTrue(showing(board, 4));

        int doubles = names.indexOf("Men's Doubles");
        // This draw is listed but has no file on the stub server: a toast appears, the draws child
        // returns and the ScoreBoard stays on top.
        list.performItemClick(list.getChildAt(doubles), doubles, doubles);
        assertTrue(host.runUntil(() -> showing(board, 4) && "Requested draw does not exist".equals(ShadowToast.getTextOfLatestToast()), 15000));
        assertSame(board, host.top());
    }

    @Test
    public void navBarRefreshReloadsTheShownTab() {
        ScoreBoard board = open("0421");
        ViewGroup table = (ViewGroup) board.findViewById(R.id.LSLLLayout);
        assertTrue(host.runUntil(() -> showing(board, 1) && table.getChildCount() == 3, 15000));
        // NavBarRightButton drops to child 0 at once, then the live tab reloads its three views.
        board.findViewById(R.id.NavBarRightButton).performClick();
        assertTrue(showing(board, 0));
        assertTrue(host.runUntil(() -> showing(board, 1) && table.getChildCount() == 3, 15000));

        board.findViewById(R.id.showCompletedMatchesButton).performClick();
        assertTrue(host.runUntil(() -> showing(board, 2), 15000));
        board.findViewById(R.id.PrevDateButton).performClick();
        assertTrue(host.runUntil(() -> showing(board, 2) && "Monday, 4 May 2026".equals(text(board, R.id.CurrentDateTextView)), 15000));
        // On the results tab, refresh keeps the earlier day chosen: the reloaded list shows that
        // day's match, not the opening day's.
        board.findViewById(R.id.NavBarRightButton).performClick();
        assertTrue(showing(board, 0));
        ListView list = (ListView) board.findViewById(R.id.CompletedMatchesListView);
        assertTrue(host.runUntil(() -> showing(board, 2) && rows(list).contains("[Q] J Novak d T Berg 76(4) 46 62"), 15000));
    }

    @Test
    public void aTournamentTheServerLacksGetsA404ThatReachesTheErrorPath() {
        // Tournament 1045 is offered in the list, but the server has no feed for it; the error
        // toast appears and the flipper stays on child 0.
        ScoreBoard board = open("1045");
        assertTrue(host.runUntil(() -> "Server error. Invalid response code.".equals(ShadowToast.getTextOfLatestToast()), 15000));
        assertTrue(showing(board, 0));
    }

    @Test
    public void bannerMovedToTheNextTournamentShowsThatTournamentsLogo() throws Exception {
        ScoreBoard board = open("0421");
        ImageView logo = (ImageView) board.findViewById(R.id.TournamentLogoImageView);
        // Waits for the first logo, so the switch below replaces an image already shown.
        assertTrue(host.runUntil(() -> logo.getDrawable() != null, 15000));
        // Calls the banner directly rather than through the arrow, so the same ScoreBoard stays up
        // and its logo view must change to the next tournament's image.
        board.bannerView.displayNextTournament();
        assertEquals("Harbour Open", text(board, R.id.NavBarTitleTextView));
        byte[] png = Files.readAllBytes(Paths.get("stubs/feeds/files/images/0330.png"));
        Bitmap served = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertTrue(host.runUntil(() -> logo.getDrawable() instanceof BitmapDrawable
                && served.sameAs(((BitmapDrawable) logo.getDrawable()).getBitmap()), 15000));
    }

    @Test
    public void drawingALiveMatchLeavesNoFlagAssetOpen() {
        ScoreBoard board = open("0421");
        ViewGroup table = (ViewGroup) board.findViewById(R.id.LSLLLayout);
        assertTrue(host.runUntil(() -> showing(board, 1) && table.getChildCount() == 3, 15000));
        View doubles = table.getChildAt(1);
        // Reads AssetManager's private mNumRefs by reflection; three draws must leave it
        // unchanged, so any flag opened from assets while drawing is closed again.
        Object open = ReflectionHelpers.getField(doubles.getContext().getAssets(), "mNumRefs");
        for (int i = 0; i < 3; i++) drawn(doubles);
        assertEquals(open, ReflectionHelpers.getField(doubles.getContext().getAssets(), "mNumRefs"));
    }
}
