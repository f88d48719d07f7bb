/*
 * Tests the match-facts model in two ways. The first polls the stub feed server at a short refresh
 * interval, counts observer notifications until three arrive, then checks the decrypted
 * statistics. The second hands one encrypted record straight to onDataReceived, with no server, to
 * check how a set with one player's figures and a match without a csv attribute are read.
 */
package zendalix.live.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import feedserver.FeedServer;
import zendalix.live.PTLApplication;
import zendalix.live.communication.eventobject.DataReceivedEvent;
import zendalix.live.utils.CryptRoutines;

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
        // Index 13 of the csv values comes from the stub feed's record for match MS012 of
        // tournament 0421, 2026.
        assertEquals("Ruiz", model.getCsvval()[13]);
    }

    @Test
    public void aSetWithOnlyOnePlayersFiguresAndAMatchWithoutCsvAreRead() {
        MatchFactsModel model = new MatchFactsModel(RuntimeEnvironment.getApplication());
        AtomicInteger updates = new AtomicInteger();
        model.addObserver((observable, data) -> updates.incrementAndGet());
        // The XML is passed encrypted, in the form the served feed takes, and handling is
        // synchronous here: the count is already 1 on the next line without any waiting.
        model.onDataReceived(new DataReceivedEvent(this, new CryptRoutines().Encrypt(
                "<MatchStats><Match s1=\"3,0,13,16,20,26,1,2,5,4,30|\"/></MatchStats>")));
        assertEquals(1, updates.get());
        assertEquals(null, model.getCsvval());
        // s1 is read as set index 1: its first player's first figure is 3, and with nothing after
        // the '|' the second player is marked as not existing.
        assertEquals("3", model.getMatchStats().getSetStats()[1].getPlayerStats()[0].getStats()[0]);
        assertFalse(model.getMatchStats().getSetStats()[1].getPlayerStats()[1].getExists());
    }
}
