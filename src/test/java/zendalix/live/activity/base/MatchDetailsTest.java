/*
 * Checks the match details screen. It covers the scoreboard view, the match facts page with its
 * totals and per-set figures, the head-to-head page, moving between matches by tap and swipe,
 * recreation from saved state, and the restart when a required extra is missing. Screens are
 * reached as a user would reach them, through ScoreBoardTest.open and clicks on match rows, or are
 * built from a hand-made intent carrying the extras the screen reads. facts() builds each figure's
 * view id from its name. drawn() collects the scoreboard's text by drawing it onto a recording
 * canvas.
 */
package zendalix.live.activity.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import feedserver.FeedServer;
import zendalix.live.PTLApplication;
import zendalix.live.R;
import zendalix.live.activity.LandingPage;
import zendalix.live.host.Host;
import zendalix.live.utils.ParcelableArrayList;
import zendalix.live.utils.ParcelableHashMap;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MatchDetailsTest {
    /**
     * The fact names, in the order the facts page shows them. Each view id is the name, then "TV",
     * then the side (1 or 2), as in AcesTV1.
     */
    private static final String[] FACTS = {"Aces", "DoubleFaults", "FstServePercent", "FstServePointsWon", "SndServePointsWon",
            "BreakPointsSaved", "ServiceGamesPlayed", "FstReturnPointsWon", "SndReturnPointsWon", "BreakPointsWon",
            "ReturnGamesPlayed", "TotalServicePointsWon", "TotalReturnPointsWon", "TotalPointsWon"};
    private final Host host = new Host();

    @Before
    public void feeds() throws Exception {
        FeedServer.start();
    }

    private static PTLApplication app() {
        return PTLApplication.getPTLApplication(RuntimeEnvironment.getApplication());
    }

    private ScoreBoard open(String tournamentId) {
        return ScoreBoardTest.open(host, tournamentId);
    }

    /** Opens the tab and clicks a match button of its list (group, index), as a user would. */
    private Activity openMatch(ScoreBoard board, int tab, int list, int groups, int group, int index) {
        board.findViewById(tab).performClick();
        ListView rows = (ListView) board.findViewById(list);
        // groups is the number of day groups that must be laid out before a row can be clicked.
        // index counts the match buttons within that group's CompletedMatchesList.
        assertTrue(host.runUntil(() -> rows.getChildCount() == groups, 15000));
        ((ViewGroup) rows.getChildAt(group).findViewById(R.id.CompletedMatchesList)).getChildAt(index).performClick();
        host.settle();
        return host.top();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static int page(Activity details) {
        return ((ViewAnimator) details.findViewById(R.id.ViewFlipper01)).getDisplayedChild();
    }

    private boolean factsShown(Activity details) {
        // Page 1 of the flipper is match facts. A filled aces field shows that the facts feed has
        // arrived.
        return host.runUntil(() -> page(details) == 1 && !text(details, R.id.AcesTV1).isEmpty(), 15000);
    }

    /** One side's figures as the match facts page shows them, top to bottom. */
    private static List<String> facts(Activity details, int side) {
        List<String> out = new ArrayList<>();
        // getIdentifier looks each id up by name at run time. A renamed view makes it return 0,
        // and findViewById then finds nothing.
        for (String fact : FACTS) out.add(text(details, details.getResources().getIdentifier(fact + "TV" + side, "id", "zendalix.live")));
        return out;
    }

    private static View scoreboard(Activity details) {
        // The scoreboard view is the first child of its layout.
        return ((ViewGroup) details.findViewById(R.id.ScoreboardRelativeLayout)).getChildAt(0);
    }

    /** The texts the scoreboard (MatchView) draws. */
    private static List<String> drawn(View view) {
        List<String> out = new ArrayList<>();
        // A Canvas over a 400 by 200 bitmap that records each non-empty string passed to this
        // drawText overload. Text drawn through the other drawText forms is not recorded.
        view.draw(new Canvas(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888)) {
            @Override public void drawText(String text, float x, float y, Paint paint) { if (!text.isEmpty()) out.add(text); }
        });
        return out;
    }

    /** A finger's gesture on the view from (x1, y) to (x2, y) in 100 ms; the same x is a tap. */
    private static void touch(View view, float x1, float x2, float y) {
        // All three events share the down time now, at 0, 50 and 100 ms after it, and the move
        // sits at the midpoint between x1 and x2.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x1, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x2, y, 0));
        // Idling the main looper runs whatever the gesture posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aResultsMatchShowsItsScoreboardItsFactsBySetAndItsHeadToHead() {
        // [1] C Ruiz d L Ferri 64 76(5), Tuesday's first result
        MatchDetails details = (MatchDetails) openMatch(open("0421"), R.id.showCompletedMatchesButton, R.id.CompletedMatchesListView, 3, 0, 0);
        assertTrue(factsShown(details));
        assertEquals("Capital City Open", text(details, R.id.NavBarTitleTextView));
        assertEquals("Results", text(details, R.id.NavBarLeftButton));
        // containsAll ignores order and extra strings, so the scoreboard may draw more text than
        // is listed here.
        assertTrue(drawn(scoreboard(details)).containsAll(Arrays.asList("Centre Court - Men - Second Round",
                "Carlos Ruiz", "Luca Ferri", "6", "4", "7", "5", "Time: 01:44")));
        assertEquals("CR", text(details, R.id.ServeStatsHeaderAATV));
        assertEquals("LF", text(details, R.id.PointsStatsHeaderBBTV));
        // Side 1's whole-match figures. The percentages come from the counts, rounded to the
        // nearest whole: 33 of 39 is 84.6, shown as 85%, and 11 of 41 is 26.8, shown as 27%.
        assertEquals(Arrays.asList("17", "2", "59%", "33/39 (85%)", "15/27 (56%)", "5/5 (100%)", "12", "11/41 (27%)",
                "15/27 (56%)", "1/5 (20%)", "11", "48/66 (73%)", "26/68 (38%)", "74/134 (55%)"), facts(details, 1));
        // a two-set match: no third to fifth set
        assertEquals(View.VISIBLE, details.findViewById(R.id.MatchFactsButtonSet2).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.MatchFactsButtonSet3).getVisibility());

        details.findViewById(R.id.MatchFactsButtonSet2).performClick();
        // Choosing set 2 shows that set's own figures for both sides; this reads side 2's.
        assertEquals(Arrays.asList("8", "0", "57%", "17/20 (85%)", "7/15 (47%)", "1/1 (100%)", "6", "4/23 (17%)",
                "9/18 (50%)", "0/3 (0%)", "7", "24/35 (69%)", "13/41 (32%)", "37/76 (49%)"), facts(details, 2));

        // Head2Head: both bios, the record and the previous results
        details.findViewById(R.id.Head2HeadButton).performClick();
        // Head-to-head is page 0 and waits for its own feed.
        assertTrue(host.runUntil(() -> page(details) == 0, 15000));
        assertEquals("CR", text(details, R.id.Initials1TextView));
        assertEquals(Arrays.asList("3", "0"), Arrays.asList(text(details, R.id.Record1TextView), text(details, R.id.Record2TextView)));
        assertEquals(Arrays.asList("4", "47"), Arrays.asList(text(details, R.id.Ranking1TextView), text(details, R.id.Ranking2TextView)));
        assertEquals("Monte Carlo, Monaco", text(details, R.id.Residence2TextView));
        assertEquals("Previous Results", text(details, R.id.PreviousResultsTextView));
        TableLayout table = (TableLayout) details.findViewById(R.id.H2HTable);
        // The table has 15 fixed rows plus one per previous meeting. A 3–0 record gives 18 rows,
        // with the first result at row 15.
        assertEquals(15 + 3, table.getChildCount());
        assertEquals("2025 Capital City Open Final Ruiz d Ferri 63 64 ", ((TextView) ((ViewGroup) table.getChildAt(15)).getChildAt(0)).getText().toString());

        // Going back to match facts keeps set 2 chosen, so side 2's aces still read 8, the set 2
        // figure.
        details.findViewById(R.id.MatchFactsButton).performClick();
        assertEquals(1, page(details));
        assertEquals("8", text(details, R.id.AcesTV2));
    }

    @Test
    public void aFiveSetMatchsFiguresSumItsSetsAndTakeThePercentagesFromTheTotals() {
        // Harbour Open, Monday: F Wagner d S Carter 67(5) 64 36 76(3) 64
        MatchDetails details = (MatchDetails) openMatch(open("0330"), R.id.showCompletedMatchesButton, R.id.CompletedMatchesListView, 1, 0, 1);
        assertTrue(factsShown(details));
        assertEquals(View.VISIBLE, details.findViewById(R.id.MatchFactsButtonSet5).getVisibility());
        // Whole-match counts are the sums of the five sets, and each percentage is worked out
        // again from the summed counts: 161 of 321 total points is 50.2, shown as 50%.
        assertEquals(Arrays.asList("25", "2", "60%", "78/99 (79%)", "30/65 (46%)", "13/15 (87%)", "28", "23/94 (24%)",
                "30/63 (48%)", "2/12 (17%)", "27", "108/164 (66%)", "53/157 (34%)", "161/321 (50%)"), facts(details, 1));
        // Side 2's counts mirror side 1's. Side 2's 104 of 157 service points plus side 1's 53
        // return points won make 157, and side 2's 56 return points plus side 1's 108 service
        // points make 164.
        assertEquals(Arrays.asList("37", "5", "60%", "71/94 (76%)", "33/63 (52%)", "10/12 (83%)", "27", "21/99 (21%)",
                "35/65 (54%)", "2/15 (13%)", "28", "104/157 (66%)", "56/164 (34%)", "160/321 (50%)"), facts(details, 2));
        // a set's own figures; break points saved and return points come from the other side's serve
        details.findViewById(R.id.MatchFactsButtonSet4).performClick();
        // In set 4, side 1's 28 of 39 service points and 9 of 33 return points add up to 37 of 72
        // total points.
        assertEquals(Arrays.asList("8", "1", "64%", "21/25 (84%)", "7/14 (50%)", "3/3 (100%)", "7", "2/19 (11%)",
                "7/14 (50%)", "0/1 (0%)", "6", "28/39 (72%)", "9/33 (27%)", "37/72 (51%)"), facts(details, 1));
    }

    @Test
    public void theLiveStatsOpenMatchDetailsWhoseArrowsSwipesRefreshAndBackFollowTheMatchList() {
        ScoreBoard board = open("0421");
        ViewGroup live = (ViewGroup) board.findViewById(R.id.LSLLLayout);
        // The live strip lays out three matches. A tap at x 280, y 15 of the second one opens its
        // details.
        assertTrue(host.runUntil(() -> live.getChildCount() == 3, 15000));
        touch(live.getChildAt(1), 280, 280, 15);
        host.settle();
        MatchDetails doubles = (MatchDetails) host.top();
        assertTrue(factsShown(doubles));
        // The back button is labelled with the screen it came from, here the live stats.
        assertEquals("Live", text(doubles, R.id.NavBarLeftButton));
        assertTrue(drawn(scoreboard(doubles)).containsAll(Arrays.asList("Kate Moore", "Ella Price", "Marie Dubois", "Giulia Rossi", "Deuce")));
        // a women's match of a joint event with the SAP flag: its title and the banner
        assertEquals("SAP MatchFacts", text(doubles, R.id.MatchFactsButton));
        assertEquals("Head2Head", text(doubles, R.id.Head2HeadButton));
        assertEquals(View.VISIBLE, doubles.findViewById(R.id.MatchFactsGarvevoBanner).getVisibility());

        // A tap at x 305, y 20 of the scoreboard moves to the next match. The old screen finishes
        // and a new one starts for the next id.
        touch(scoreboard(doubles), 305, 305, 20);
        host.settle();
        MatchDetails next = (MatchDetails) host.top();
        assertTrue(doubles.isDestroyed());
        assertEquals("LS021", next.getIntent().getStringExtra("matchId"));
        assertTrue(factsShown(next));
        // a swipe to the left: the next after the last is the first
        touch(scoreboard(next), 250, 50, 80);
        host.settle();
        MatchDetails first = (MatchDetails) host.top();
        assertEquals("MS012", first.getIntent().getStringExtra("matchId"));
        assertTrue(factsShown(first));
        // the court names' map in each intent carries no file descriptors, which Android would refuse
        for (MatchDetails each : Arrays.asList(doubles, next, first)) assertFalse(each.getIntent().hasFileDescriptors());
        assertEquals("RICOH ATP MatchFacts", text(first, R.id.MatchFactsButton));
        assertEquals("FedEx ATP Head2Head", text(first, R.id.Head2HeadButton));
        assertEquals(View.GONE, first.findViewById(R.id.MatchFactsGarvevoBanner).getVisibility());

        // The right nav button shows page 2 while the facts refresh. The wait then sees the facts
        // page back with its figures.
        first.findViewById(R.id.NavBarRightButton).performClick();
        assertEquals(2, page(first));
        assertTrue(factsShown(first));
        // Back returns to the very scoreboard instance that started the chain, even after two
        // screen replacements.
        first.findViewById(R.id.NavBarLeftButton).performClick();
        host.settle();
        assertSame(board, host.top());
    }

    @Test
    public void aMatchRecreatedFromItsSavedStateKeepsItsSetsForTheNextMatch() {
        // A hand-made intent with the extras the screen reads. Its list holds two ids, so the
        // match after MS012 is LS021.
        Intent intent = new Intent().setComponent(new ComponentName("zendalix.live", MatchDetails.class.getName()))
                .putExtra("year", "2026").putExtra("tournamentId", "0421").putExtra("matchId", "MS012").putExtra("setsNumber", 5)
                .putExtra("backButtonLabel", "Live").putExtra("name", "Capital City Open")
                .putExtra("matchIdList", new ParcelableArrayList(new ArrayList<>(Arrays.asList("MS012", "LS021"))))
                .putExtra("courts", new ParcelableHashMap(new java.util.HashMap<String, String>()));
        Bundle saved = new Bundle();
        // Saves the first instance's state into saved, as Android does before it ends the process.
        Robolectric.buildActivity(MatchDetails.class, intent).setup().saveInstanceState(saved);
        // as after the process was ended in the background: a new instance from the saved state
        MatchDetails restored = Robolectric.buildActivity(MatchDetails.class, intent).setup(saved).get();
        // With true, the restored screen starts the next match. Its intent is taken from
        // Robolectric's record instead of being launched, and setsNumber 5 must have survived the
        // restore.
        restored.recreateActivity(true);
        Intent next = shadowOf(restored).getNextStartedActivity();
        assertEquals("LS021", next.getStringExtra("matchId"));
        assertEquals(5, next.getIntExtra("setsNumber", -1));
    }

    @Test
    public void aMissingRequiredExtraRestartsTheApp() {
        // Unlike the intent above, this one has no "year" extra.
        Intent intent = new Intent().setComponent(new ComponentName("zendalix.live", MatchDetails.class.getName()))
                .putExtra("tournamentId", "0421").putExtra("matchId", "MS021").putExtra("setsNumber", 3)
                .putExtra("backButtonLabel", "Results").putExtra("name", "Capital City Open")
                .putExtra("matchIdList", new ParcelableArrayList(new ArrayList<>(Arrays.asList("MS021"))))
                .putExtra("courts", new ParcelableHashMap(new java.util.HashMap<String, String>()));
        host.launch(intent);
        // Host finds no MatchDetails right after the launch, because it finished while being
        // created.
        assertNull(host.find(MatchDetails.class));
        assertTrue(host.runUntil(() -> host.top() instanceof LandingPage, 15000));
    }

    @Test
    public void drawingTheScoreboardLeavesNoFlagAssetOpen() {
        MatchDetails details = (MatchDetails) openMatch(open("0421"), R.id.showCompletedMatchesButton, R.id.CompletedMatchesListView, 3, 0, 0);
        assertTrue(factsShown(details));
        View scoreboard = scoreboard(details);
        // mNumRefs is the AssetManager's private reference count, and open assets raise it. Equal
        // counts before and after three draws mean that every flag asset opened while drawing was
        // closed again.
        Object open = ReflectionHelpers.getField(scoreboard.getContext().getAssets(), "mNumRefs");
        for (int i = 0; i < 3; i++) drawn(scoreboard);
        assertEquals(open, ReflectionHelpers.getField(scoreboard.getContext().getAssets(), "mNumRefs"));
    }
}
