/*
 * Drives the tournament list screen through the Host harness, with a local feed server started
 * before each test. open() starts the app from the launcher when the host is empty and waits for
 * the landing page. It then starts the list with a "group" extra, "T" or "C", and waits for the
 * list's navBarSpinnerFlag. Rows are built straight from the list's adapter, and logos are
 * compared by the resource id the drawable was created from. Started intents are read in two ways:
 * from the application's started-activity queue before the host routes them, or from host.outside
 * once settle() has sent them out of the app.
 */
package zendalix.live.activity.root;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import feedserver.FeedServer;
import zendalix.live.PTLApplication;
import zendalix.live.R;
import zendalix.live.activity.LandingPage;
import zendalix.live.activity.Main;
import zendalix.live.activity.SplashScreen;
import zendalix.live.activity.base.ScoreBoard;
import zendalix.live.enums.RootActivity;
import zendalix.live.host.Host;
import zendalix.live.utils.Constants;

@RunWith(RobolectricTestRunner.class)
public class TournamentListTest {
    /**
     * A new Host for each test instance, so every test starts with an empty back stack.
     */
    private final Host host = new Host();

    @Before
    public void feeds() throws Exception {
        // Runs before every test because the app downloads its feeds as soon as it starts.
        FeedServer.start();
    }

    private static PTLApplication app() {
        // Used only to read the tournament that the list stored as current when a row was clicked.
        return PTLApplication.getPTLApplication(RuntimeEnvironment.getApplication());
    }

    private TournamentList open(String group) {
        return open(host, group);
    }

    /** The app is started from the launcher; then the list is started as Android starts a declared activity. */
    public static TournamentList open(Host host, String group) {
        // A later open() in the same test skips the launcher and reuses the landing page that is
        // already on the stack.
        if (host.isEmpty()) host.launch(Host.launcherIntent());
        // The host steps the main looper in 20 ms real-time slices, so the 15 s limit is real time
        // for the feed threads to answer.
        assertTrue(host.runUntil(() -> host.top() instanceof LandingPage, 15000));
        // Its component is in the app's own package, so Host.start builds the activity rather than
        // adding the intent to outside.
        host.launch(new Intent().setComponent(new ComponentName("zendalix.live", TournamentList.class.getName())).putExtra("group", group));
        // Both conditions are checked, so the list is on top and its flag is set before any test
        // reads rows or uses the nav bar.
        assertTrue(host.runUntil(() -> host.top() instanceof TournamentList && ((TournamentList) host.top()).navBarSpinnerFlag, 15000));
        return (TournamentList) host.top();
    }

    /**
     * getView with a null convertView inflates a new row each call, so rows can be read whether or
     * not the ListView has laid them out.
     */
    private static View row(TournamentList list, int i) {
        ListView view = list.findViewById(R.id.TournamentsListView);
        return view.getAdapter().getView(i, null, view);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int resId(View row, int id) {
        Drawable d = ((ImageView) row.findViewById(id)).getDrawable();
        // Gives 0 for an empty ImageView, so asserting 0 means that logo slot shows nothing.
        return d == null ? 0 : shadowOf(d).getCreatedFromResId();
    }

    private Intent outside() {
        // settle() first sends any pending startActivity intents out of the app; with none there,
        // size() - 1 is -1 and get throws.
        host.settle();
        return host.outside.get(host.outside.size() - 1);
    }

    @Test
    public void tourListShowsTourEventsAndGrandSlamsWithLogosAndTheServedBanner() {
        TournamentList list = open("T");
        ListView view = list.findViewById(R.id.TournamentsListView);
        // The "T" group yields four rows, in the order the asserts below expect: the slam row
        // first, then the joint row, then the two single events.
        assertEquals(4, view.getCount());
        View slam = row(list, 0);
        assertEquals("The Lawn Championships", text(slam, R.id.NameTextView));
        assertEquals("Download the Wimbledon App", text(slam, R.id.DescriptionTextView));
        assertEquals(R.drawable.grandslam, resId(slam, R.id.Logo2ImageView));
        View joint = row(list, 1);
        assertEquals("Capital City Open", text(joint, R.id.NameTextView));
        assertEquals("Men's and women's main draws", text(joint, R.id.DescriptionTextView));
        assertEquals(R.drawable.masters1000, resId(joint, R.id.Logo2ImageView));
        // Only the joint row fills both logo slots: one in Logo2 and a second in Logo1.
        assertEquals(R.drawable.wtapremier_white, resId(joint, R.id.Logo1ImageView));
        assertEquals("Harbour Open", text(row(list, 2), R.id.NameTextView));
        assertEquals("Coastal Women's Classic", text(row(list, 3), R.id.NameTextView));
        // The flipper must show the list itself and not another of its children.
        assertEquals(view, ((android.widget.ViewAnimator) list.findViewById(R.id.ViewFlipper02)).getCurrentView());

        ImageView banner = list.findViewById(R.id.TournamentsListBanner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Picasso puts the image it downloaded from promoBannerUrl into the banner
        assertTrue(host.runUntil(() -> banner.getDrawable() != null, 15000));
        // The class name shows the drawable came from the image download, not from a resource.
        assertEquals("PicassoDrawable", banner.getDrawable().getClass().getSimpleName());
    }

    @Test
    public void challengerListShowsChallengersAndTeamEventsWithTheirLogo() {
        TournamentList list = open("C");
        // The "C" group yields three rows, with the team event placed first.
        assertEquals(3, ((ListView) list.findViewById(R.id.TournamentsListView)).getCount());
        assertEquals("Nations Team Cup", text(row(list, 0), R.id.NameTextView));
        assertEquals(R.drawable.atpcup, resId(row(list, 0), R.id.Logo2ImageView));
        View challenger = row(list, 1);
        assertEquals("Lakeside Challenger", text(challenger, R.id.NameTextView));
        assertEquals("Challenger 100", text(challenger, R.id.DescriptionTextView));
        assertEquals(R.drawable.challenger_logo, resId(challenger, R.id.Logo2ImageView));
        // A challenger row leaves Logo1 without a drawable.
        assertEquals(0, resId(challenger, R.id.Logo1ImageView));
    }

    @Test
    public void bannerFallsBackToThePromobannerDrawableWhenTheImageFails() {
        host.launch(Host.launcherIntent());
        assertTrue(host.runUntil(() -> host.top() instanceof LandingPage, 15000));
        // Set after the landing page is up and before the list is created, so the list reads this
        // URL for its banner.
        Constants.SetBannerUrl("http://ws.scorefeed.example/images/nobanner.png");
        host.launch(new Intent().setComponent(new ComponentName("zendalix.live", TournamentList.class.getName())).putExtra("group", "T"));
        ImageView banner = host.find(TournamentList.class).findViewById(R.id.TournamentsListBanner);
        assertTrue(host.runUntil(() -> banner.getDrawable() != null, 15000));
        // When the image fails to load, the banner shows the bundled promobanner resource instead.
        assertEquals(R.drawable.promobanner, shadowOf(banner.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void tourRowOpensScoreBoardWhileSlamRowAndBannerOpenTheirStorePages() {
        TournamentList list = open("T");
        ListView view = list.findViewById(R.id.TournamentsListView);
        // Row 1 is the joint event, passed with position 1 and id 1.
        view.performItemClick(row(list, 1), 1, 1);
        // looked at before the host starts it: ScoreBoard's own screen is not this test's
        Intent scoreBoard = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ScoreBoard.class.getName(), scoreBoard.getComponent().getClassName());
        assertEquals("0421", scoreBoard.getStringExtra("tournamentId"));
        // The click puts the id into the intent extra and also stores the tournament as the
        // application's current one.
        assertEquals("0421", app().getCurrentTournament().getId());

        // The slam row's intent has no component in the app's package, so the host adds it to
        // outside.
        view.performItemClick(row(list, 0), 0, 0);
        Intent slam = outside();
        assertEquals(Uri.parse(Constants.hlWimbledonMobileLink), slam.getData());
        // The link is opened in a new task.
        assertTrue((slam.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        list.findViewById(R.id.TournamentsListBanner).performClick();
        assertEquals(Uri.parse(Constants.GetNewAtpAppStoreLink()), outside().getData());
    }

    /** Declares an outside activity that takes intents matching the filter. */
    private static void outsideActivity(String pkg, IntentFilter filter) {
        // A made-up ".Start" component in the given package, registered with its filter so intent
        // resolution finds it.
        ComponentName cn = new ComponentName(pkg, pkg + ".Start");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(cn);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(cn, filter);
    }

    @Test
    public void installedAppsOpenFirstAndTheWebsiteWhenNoStoreTakesTheLink() throws Exception {
        TournamentList list = open("C");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        outsideActivity("org.example.teamcup", launcher);
        ((ListView) list.findViewById(R.id.TournamentsListView)).performItemClick(null, 0, 0);
        assertEquals("org.example.teamcup", outside().getComponent().getPackageName());

        // no store app takes the banner's store link: its website opens
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        outsideActivity("org.example.browser", web);
        list.findViewById(R.id.TournamentsListBanner).performClick();
        assertEquals(Uri.parse(Constants.GetNewAtpAppWebsiteLink()), outside().getData());
    }

    @Test
    public void backOnTheTourListExitsThroughMain() {
        open("T");
        host.back();
        // The host's back stack empties within 5 s.
        assertTrue(host.runUntil(host::isEmpty, 5000));
    }

    @Test
    public void backOnTheChallengerListAsksMainForTourEventsAndNavBarBackFinishes() {
        TournamentList list = open("C");
        host.back();
        // Back finishes the list; the host has removed it.
        assertNull(host.find(TournamentList.class));
        // Main routes no TourEvents: it shows the splash again, then the landing page
        assertTrue(host.top() instanceof SplashScreen);
        assertTrue(host.runUntil(() -> host.top() instanceof LandingPage, 15000));

        // The host is not empty here, so open() goes straight to starting the list.
        list = open("T");
        list.findViewById(R.id.NavBarLeftButton).performClick();
        host.settle();
        // The nav bar's left button finishes the list, and settle() removes it and resumes the
        // landing page under it.
        assertTrue(list.isFinishing());
        assertTrue(host.top() instanceof LandingPage);
    }

    @Test
    public void navBarMenuAndOptionsMenuNavigateThroughMain() {
        TournamentList list = open("T");
        // the options menu item of the list on show does nothing
        assertTrue(shadowOf(list).clickMenuItem(R.id.TourEventsMenuItem));
        // Peeking leaves the queue as it is; here nothing was started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        assertTrue(shadowOf(list).clickMenuItem(R.id.ChallengerMenuItem));
        // peek rather than get leaves the intent queued, so the settle() below still starts Main.
        Intent toMain = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(Main.class.getName(), toMain.getComponent().getClassName());
        assertEquals(RootActivity.Challenger, toMain.getSerializableExtra("navigateto"));
        // The group extra follows the menu item: "C" for the challenger list.
        assertEquals("C", toMain.getStringExtra("group"));
        host.settle();
        assertNull(host.find(TournamentList.class));
        assertTrue(host.top() instanceof SplashScreen);

        assertTrue(host.runUntil(() -> host.top() instanceof LandingPage, 15000));
        list = open("T");
        ((Spinner) list.findViewById(R.id.NavBarMainMenuSpinner)).setSelection(4);
        // The spinner's selection callback is posted to the main looper, so the looper is idled
        // before the queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        toMain = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(RootActivity.Ranking, toMain.getSerializableExtra("navigateto"));
        host.settle();
        assertNull(host.find(TournamentList.class));
        assertTrue(host.top() instanceof SplashScreen);
    }
}
