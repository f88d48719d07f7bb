package zendalix.live.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import feedserver.FeedServer;
import zendalix.live.PTLApplication;

@RunWith(RobolectricTestRunner.class)
public class MatchFactsModelTest {
    @Test
    public void theEncryptedStatsAreFetchedAgainAtTheIntervalSetInPreferences() throws Exception {
        FeedServer.start();
        PTLApplication app = PTLApplication.getPTLApplication(RuntimeEnvironment.getApplication());
        app.constants.setRefreshIntervalPreference(250);
        MatchFactsModel model = new MatchFactsModel(app);
        AtomicInteger updates = new AtomicInteger();
        model.addObserver((observable, data) -> updates.incrementAndGet());
        model.Init("MS012", "0421", "2026");
        long end = System.currentTimeMillis() + 8000;
        while (updates.get() < 3 && System.currentTimeMillis() < end) Thread.sleep(50);
        model.closeModel();
        // at the default 20 s there would be one update at most by now
        assertTrue("updates: " + updates.get(), updates.get() >= 3);
        // the live match, decrypted: two sets of figures so far
        assertEquals(2, model.getMatchStats().getNoSets());
        assertEquals("Ruiz", model.getCsvval()[13]);
    }
}
