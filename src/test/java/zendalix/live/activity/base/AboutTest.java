/*
 * Checks the About screen reached after a normal launch. It checks the version line and three
 * links, each of which must start a view intent to its own site. Host records these intents in its
 * outside list instead of leaving the app.
 */
package zendalix.live.activity.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import feedserver.FeedServer;
import zendalix.live.R;
import zendalix.live.activity.LandingPage;
import zendalix.live.host.Host;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    private final Host host = new Host();

    @Before
    public void feeds() throws Exception {
        FeedServer.start();
    }

    @Test
    public void showsTheInstalledVersionAndItsLinksOpenTheirSites() {
        // Main stores the installed version when the app is launched
        host.launch(Host.launcherIntent());
        assertTrue(host.runUntil(() -> host.top() instanceof LandingPage, 15000));
        host.launch(new Intent(RuntimeEnvironment.getApplication(), About.class));
        assertTrue(host.runUntil(() -> host.top() instanceof About, 15000));
        About about = (About) host.top();

        assertEquals("ZendaLix Live version 1.2.73", ((TextView) about.findViewById(R.id.AboutPTLVersionTextView)).getText().toString());
        // links and sites are parallel arrays, so each link's site must sit at the same index.
        int[] links = {R.id.AtpTourTV, R.id.WtaTV, R.id.FlightScopeTennisTV};
        String[] sites = {"http://m.tour-one.example/Corporate/Terms/termsandconditions.aspx",
                "http://m.tour-two.example/mcs/publish/706/9883", "http://www.tracking-vendor.example"};
        // Clicks each link in turn. settle lets the click's intent reach Host before the last
        // outside entry is read and compared with the site of the same index.
        for (int i = 0; i < links.length; i++) {
            about.findViewById(links[i]).performClick();
            host.settle();
            Intent site = host.outside.get(host.outside.size() - 1);
            assertEquals(Intent.ACTION_VIEW, site.getAction());
            assertEquals(Uri.parse(sites[i]), site.getData());
        }
    }
}
