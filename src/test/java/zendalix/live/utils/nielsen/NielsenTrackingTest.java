package zendalix.live.utils.nielsen;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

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
import zendalix.live.activity.root.More;
import zendalix.live.host.Host;

/** The Nielsen and analytics pings, and the Nielsen ids kept across runs. */
@RunWith(RobolectricTestRunner.class)
public class NielsenTrackingTest {
    private static final String NIELSEN = "secure-us.imrworldwide.com";
    private final Host host = new Host();
    private final PTLApplication app = (PTLApplication) RuntimeEnvironment.getApplication();

    @Before
    public void feeds() throws Exception {
        FeedServer.start();
        FeedServer.Tracking.pings().clear();
    }

    /** The last ping that the host received with all these parts, or null. */
    private static String ping(String host, String... parts) {
        String found = null;
        for (String ping : FeedServer.Tracking.pings()) {
            if (ping.startsWith(host + " http://" + host + "/") && java.util.Arrays.stream(parts).allMatch(ping::contains)) found = ping;
        }
        return found;
    }

    @Test
    public void theMenuPingsBothServicesAndTheNielsenIdsComeBackOnTheNextRun() {
        host.launch(new Intent(app, More.class));
        assertTrue(host.runUntil(() -> host.top() instanceof More, 15000));
        shadowOf(host.top()).clickMenuItem(R.id.CalendarMenuItem);
        assertTrue(host.runUntil(() -> ping(NIELSEN, "/cgi-bin/m?ci=CLIENT_ID_PLACEHOLDER&cg=Calendar&rn=") != null
                && ping("www.google-analytics.com", "/collect?v=1&tid=UA-XXXXXXXX-X&cid=" + app.constants.getUUID() + "&", "&t=event&ec=Calendar&") != null, 15000));

        // Main routes the menu to the splash, then LandingPage; back there makes Main exit, keeping the ids
        assertTrue(host.runUntil(() -> host.top() instanceof LandingPage, 15000));
        host.back();
        assertTrue(host.runUntil(() -> host.find(Main.class) == null, 5000));
        String v5 = app.constants.getNielsenV5Cookie().getValue(), imrid = app.constants.getNielsenIMRIDCookie().getValue();
        assertTrue(v5.matches("[0-9a-f]{32}") && imrid.matches("[0-9a-f]{32}") && !v5.equals(imrid));

        // the next run's tracker reads them from the preferences and sends them back with its pings,
        // to the Nielsen host only; two calls in a row each reach both hosts
        NielsenTracking tracker = new NielsenTracking(app);
        tracker.trackWithCategory("More");
        tracker.trackWithCategory("Rankings");
        assertTrue(host.runUntil(() -> ping(NIELSEN, "&cg=More&", "V5=" + v5 + ";", "IMRID=" + imrid + ";") != null
                && ping("www.google-analytics.com", "&ec=More&") != null && ping("www.google-analytics.com", "&ec=Rankings&") != null, 15000));
        assertFalse(ping("www.google-analytics.com", "&ec=More&").contains(v5));
    }

    @Test
    public void eachPingArmsTheNextRefresh() throws Exception {
        NielsenTracking tracker = new NielsenTracking(app);
        java.lang.reflect.Field rate = NielsenTracking.class.getDeclaredField("refreshRate");
        rate.setAccessible(true);
        rate.setInt(tracker, 300);
        tracker.trackWithCategory("Rankings");
        assertTrue(host.runUntil(() -> FeedServer.Tracking.pings().stream().filter(p -> p.startsWith(NIELSEN) && p.contains("&cg=Rankings&")).count() >= 3, 15000));
        tracker.NotifyWillResignActive();
        tracker.destroy();
    }
}
