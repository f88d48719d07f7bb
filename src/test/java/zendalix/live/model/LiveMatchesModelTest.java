/*
 * Checks that the live-matches model polls its feed on the refresh interval kept in preferences.
 * With the stub feed server up and the interval set to 250, the model is pointed at a tournament,
 * a listener on its feed counts each data event, and the test polls that counter until three
 * answers arrive or eight seconds pass. It closes the model before asserting.
 */
package zendalix.live.model;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import feedserver.FeedServer;
import zendalix.live.PTLApplication;
import zendalix.live.communication.WebServiceListener;
import zendalix.live.communication.eventobject.DataReceivedEvent;
import zendalix.live.communication.eventobject.ErrorEvent;

@RunWith(RobolectricTestRunner.class)
public class LiveMatchesModelTest {
    @Test
    public void theLiveFeedIsFetchedAgainAtTheIntervalSetInPreferences() throws Exception {
        FeedServer.start();
        PTLApplication app = PTLApplication.getPTLApplication(RuntimeEnvironment.getApplication());
        app.constants.setRefreshIntervalPreference(250);
        LiveMatchesModel model = new LiveMatchesModel(app);
        model.setTournament("2026", "0421", app);
        AtomicInteger answers = new AtomicInteger();
        model.feed.addEventListener(new WebServiceListener() {
            @Override public void onDataReceived(DataReceivedEvent e) { answers.incrementAndGet(); }
            @Override public void onError(ErrorEvent e) { }
        });
        // The loop ends as soon as the third answer is counted, so the eight seconds is only an
        // upper bound on the wait.
        long end = System.currentTimeMillis() + 8000;
        while (answers.get() < 3 && System.currentTimeMillis() < end) Thread.sleep(50);
        model.closeModel();
        // at the default 20 s there would be one answer at most by now
        assertTrue("answers: " + answers.get(), answers.get() >= 3);
    }
}
