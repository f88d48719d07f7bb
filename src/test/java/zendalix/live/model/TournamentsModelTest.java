/*
 * Tests how the tournaments model orders and groups the tournaments feed. Most tests feed XML
 * straight through onDataReceived; the last asks the stub server and waits on a Host. The
 * tournament helper builds one feed element with a given id and group, and ids turns a result list
 * into its ids so order can be compared. The cases cover G and D tournaments placed ahead of the
 * rest, lists for pairs of groups, a missing banner attribute, copying a tournament with draw
 * PDFs, and the served feed's logos and promo banner.
 */
package zendalix.live.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import feedserver.FeedServer;
import zendalix.live.PTLApplication;
import zendalix.live.classes.Tournament;
import zendalix.live.communication.eventobject.DataReceivedEvent;
import zendalix.live.host.Host;
import zendalix.live.utils.Constants;

@RunWith(RobolectricTestRunner.class)
public class TournamentsModelTest {

    /**
     * Every generated element has name N plus its id, bLogo1 4 and the promo banner attributes, so
     * the tests vary only id and group.
     */
    private static String tournament(String id, String group) {
        return "<Tournament id=\"" + id + "\" name=\"N" + id + "\" group=\"" + group + "\" bLogo1=\"4\" androidPromoBanner=\"1\" promoBannerUrl=\"u\"/>";
    }

    private static List<String> ids(ArrayList<Tournament> list) {
        List<String> ids = new ArrayList<>();
        for (Tournament t : list) ids.add(t.getId());
        return ids;
    }

    @Test
    public void slamsAndTeamEventsComeFirstAndEachListHoldsItsTwoGroups() {
        TournamentsModel model = new TournamentsModel(RuntimeEnvironment.getApplication());
        model.onDataReceived(new DataReceivedEvent(this, "<Tournaments Android=\"1.0\" CalLUp=\"\">"
                + tournament("t1", "T") + tournament("g1", "G") + tournament("c1", "C") + tournament("d1", "D")
                + tournament("t2", "T") + tournament("c2", "C") + "</Tournaments>"));

        List<String> all = ids(model.getTournaments());
        // G and D are compared as a set: only their place ahead of the others is asserted, not
        // which of the two comes first.
        assertEquals(Set.of("g1", "d1"), new HashSet<>(all.subList(0, 2)));
        // the others keep the feed's order
        assertEquals(List.of("t1", "c1", "t2", "c2"), all.subList(2, 6));
        // A two-group list puts the G or D tournament first, then the other group in feed order:
        // g1, then t1 and t2.
        assertEquals(List.of("g1", "t1", "t2"), ids(model.getTournaments("T", "G")));
        assertEquals(List.of("d1", "c1", "c2"), ids(model.getTournaments("C", "D")));
        assertEquals("t1", model.getTournament("t1").getId());
    }

    @Test
    public void slamsComeFirstInAFeedOfThirtyTwoTournamentsToo() {
        TournamentsModel model = new TournamentsModel(RuntimeEnvironment.getApplication());
        StringBuilder feed = new StringBuilder("<Tournaments Android=\"1.0\" CalLUp=\"\">");
        List<String> slams = new ArrayList<>(), others = new ArrayList<>();
        // Every eighth tournament (t7, t15, t23, t31) is a G; the expected list is those four in
        // feed order followed by the other 28 in theirs.
        for (int i = 0; i < 32; i++) {
            feed.append(tournament("t" + i, i % 8 == 7 ? "G" : "T"));
            (i % 8 == 7 ? slams : others).add("t" + i);
        }
        model.onDataReceived(new DataReceivedEvent(this, feed + "</Tournaments>"));
        slams.addAll(others);
        assertEquals(slams, ids(model.getTournaments()));
    }

    @Test
    public void aTournamentWithoutThePromoBannerAttributeIsRead() {
        TournamentsModel model = new TournamentsModel(RuntimeEnvironment.getApplication());
        model.onDataReceived(new DataReceivedEvent(this, "<Tournaments Android=\"1.0\" CalLUp=\"\">"
                + "<Tournament id=\"t1\" name=\"N\" group=\"T\"/></Tournaments>"));
        assertEquals(List.of("t1"), ids(model.getTournaments()));
    }

    @Test
    public void aCopyOfAnAtpOnlyTournamentKeepsItsDrawPdfs() {
        TournamentsModel model = new TournamentsModel(RuntimeEnvironment.getApplication());
        model.onDataReceived(new DataReceivedEvent(this, "<Tournaments Android=\"1.0\" CalLUp=\"\">"
                + "<Tournament id=\"t1\" name=\"N\" group=\"T\" ATP=\"301\" androidPromoBanner=\"1\"><PDF eventType=\"MDS\" atpDrawUrl=\"mds.pdf\"/></Tournament></Tournaments>"));
        // The copy, not the parsed instance, is checked, so draw PDFs must survive the copy
        // constructor.
        Tournament copy = new Tournament(model.getTournament("t1"));
        Constants constants = PTLApplication.getPTLApplication(RuntimeEnvironment.getApplication()).constants;
        // The expected name is taken from Constants for event type MDS, so the test does not
        // depend on its wording.
        String name = constants.getATPDrawPDFName("MDS");
        assertEquals(List.of(name), copy.getDrawPDFNames(constants));
        assertEquals("mds.pdf", copy.getDrawPDFURLbyName(constants, name));
        // With only an ATP attribute, the WTA code stays null.
        assertEquals(null, copy.getWTACode());
    }

    @Test
    public void servedFeedHoldsAllFourGroupsWithTheirLogosAndAPromoBanner() throws Exception {
        FeedServer.start();
        TournamentsModel model = new TournamentsModel(RuntimeEnvironment.getApplication());
        model.requestData("en");
        // requestData answers later, so the host runs until the list fills or fifteen seconds
        // pass.
        assertTrue(new Host().runUntil(() -> !model.getTournaments().isEmpty(), 15000));
        for (String group : new String[] {"T", "G", "C", "D"}) {
            assertFalse(group, model.getTournaments(group).isEmpty());
            for (Tournament t : model.getTournaments(group)) {
                // the list shows logo2 of C and D rows, logo1 of the others
                String logo = group.equals("C") || group.equals("D") ? t.getLogo2() : t.getLogo1();
                // The tournament id is the failure message; each shown logo must map to a non-zero
                // result of getLogoById.
                assertNotEquals(t.getId(), 0, Tournament.getLogoById(logo, true));
            }
        }
        assertTrue(Constants.GetBannerUsage());
        // The banner URL taken from the feed must answer 200 with a PNG content type.
        HttpURLConnection banner = (HttpURLConnection) new URL(Constants.GetBannerUrl()).openConnection();
        assertEquals(200, banner.getResponseCode());
        assertEquals("image/png", banner.getContentType());
    }
}
