/*
 * Tests the tour calendar model's parsing and its cache rule. The feed is saved to calendar.xml in
 * the app's external files directory, and the cached copy is shown without a fetch only when its
 * CalLUp equals the one stored from the tournaments feed. Setup starts the stub server, marks
 * external storage as mounted and stores a CalLUp of 2026-12-01 08:00. One helper builds models
 * whose observer records each notification's tournament names, and another writes a one-tournament
 * cache file with a chosen CalLUp.
 */
package zendalix.live.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import feedserver.FeedServer;
import zendalix.live.PTLApplication;
import zendalix.live.classes.CalendarEntry;
import zendalix.live.communication.eventobject.DataReceivedEvent;
import zendalix.live.host.Host;

@RunWith(RobolectricTestRunner.class)
public class TourCalendarModelTest {
    private final Host host = new Host();
    private final List<List<String>> notified = new ArrayList<>();
    private File cache;

    @Before
    public void feeds() throws Exception {
        FeedServer.start();
        // The cache file lives in the external files directory, so storage is reported as mounted
        // before any model runs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        cache = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "calendar.xml");
        // the tournaments feed's CalLUp, as the splash stores it
        PTLApplication.getPTLApplication(RuntimeEnvironment.getApplication()).constants.setLastCalendarUpdateDate("2026-12-01 08:00");
    }

    /** A model as the calendar makes one; each notification's tournament names go to notified. */
    private TourCalendarModel model() {
        TourCalendarModel model = new TourCalendarModel(RuntimeEnvironment.getApplication());
        model.addObserver((o, data) -> {
            List<String> names = new ArrayList<>();
            // The notification data must be a list of CalendarEntry; any other payload would fail
            // this cast inside the observer.
            for (Object entry : (List<?>) data) names.add(((CalendarEntry) entry).getName());
            notified.add(names);
        });
        model.initModel();
        return model;
    }

    private void cached(String calLUp) throws Exception {
        // The cache holds a single tournament, so a notification naming only Cached Challenger
        // shows the cache was read rather than the served feed of twelve.
        Files.writeString(cache.toPath(), "<Calendar CalLUp=\"" + calLUp + "\"><Tournament year=\"2026\" type=\"CH\" name=\"Cached Challenger\""
                + " sDate=\"2026-05-04\" eDate=\"2026-05-10\" tA=\"3\" tW=\"\" idA=\"2099\" idW=\"\" idL=\"\"/></Calendar>");
    }

    @Test
    public void aWomenOnlyEventWithoutAnAtpIdIsListed() {
        TourCalendarModel model = new TourCalendarModel(RuntimeEnvironment.getApplication());
        // The entry has only women's fields (tW, idW), with no tA or idA.
        model.onDataReceived(new DataReceivedEvent(this, "<Calendar CalLUp=\"2026-12-01 08:00\"><Tournament year=\"2026\" type=\"Tour\""
                + " name=\"Bayside Women's Open\" sDate=\"2026-03-02\" eDate=\"2026-03-08\" tW=\"9\" idW=\"1046\"/></Calendar>"));
        model.closeModel();
        // The getCalendar flags are positional; with (false, true, false) the women's event must
        // come back as the first entry.
        assertEquals("Bayside Women's Open", model.getCalendar(false, true, false).get(0).getName());
    }

    @Test
    public void theFeedIsFetchedIntoTheCacheAndFetchedAgainOnlyWhenTheTournamentsFeedsCalLUpDiffers() throws Exception {
        // no cache file: fetched, and the feed kept as it came
        TourCalendarModel model = model();
        // No cache file exists for the first model, so a notification can only come from a fetch;
        // runUntil waits up to fifteen seconds for it.
        assertTrue(host.runUntil(() -> notified.size() == 1, 15000));
        model.closeModel();
        assertEquals(12, notified.get(0).size());
        String served = Files.readString(Paths.get("stubs/feeds/GetCalendar.xml"));
        // The cache must equal the served stub file exactly, so the feed is stored unchanged
        // rather than rewritten from the parsed list.
        assertEquals(served, Files.readString(cache.toPath()));

        // the cache of the same CalLUp is shown without a fetch
        cached("2026-12-01 08:00");
        model = model();
        // The cached list is already notified when model() returns, before the host has run at
        // all.
        assertEquals(List.of("Cached Challenger"), notified.get(1));
        // After a further second of running there are still two notifications, so no fetch
        // followed the cached one.
        host.run(1000);
        assertEquals(2, notified.size());

        // the tournaments feed names a newer calendar: fetched again
        PTLApplication.getPTLApplication(RuntimeEnvironment.getApplication()).constants.setLastCalendarUpdateDate("2026-12-15 08:00");
        // update(null, null) is called by hand after the stored CalLUp moves to 2026-12-15, so the
        // cached 2026-12-01 no longer matches and a fetch must follow.
        model.update(null, null);
        assertTrue(host.runUntil(() -> notified.size() == 3, 15000));
        // The refetched list equals the first fetch's twelve names.
        assertEquals(notified.get(0), notified.get(2));
        model.closeModel();

        // a cache of another CalLUp is fetched again
        cached("2026-11-01 08:00");
        model = model();
        assertTrue(host.runUntil(() -> notified.size() == 4, 15000));
        model.closeModel();
        assertEquals(notified.get(0), notified.get(3));
        // The older cache has been overwritten with the served feed.
        assertEquals(served, Files.readString(cache.toPath()));
    }
}
