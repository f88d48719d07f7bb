/*
 * Drives the app's launch through Host against the local FeedServer, which each test starts first.
 * The launcher intent opens the splash screen, and the splash hands over to the landing page once
 * tournaments are loaded. The tests check the loaded tournament and translation models, the exits
 * by back and by refused permissions, and the intents the landing page's links start.
 * Host.runUntil advances the app until its condition holds, or until the given milliseconds run
 * out, and returns whether the condition held.
 */
package zendalix.live.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import feedserver.FeedServer;
import zendalix.live.PTLApplication;
import zendalix.live.R;
import zendalix.live.classes.Tournament;
import zendalix.live.communication.eventobject.DataReceivedEvent;
import zendalix.live.host.Host;
import zendalix.live.model.TranslationsModel;
import zendalix.live.utils.Constants;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private final Host host = new Host();

    @Before
    public void feeds() throws Exception {
        FeedServer.start();
    }

    private PTLApplication app() {
        // This is the application object as the app's own type, whose models and constants the
        // assertions read.
        return PTLApplication.getPTLApplication(org.robolectric.RuntimeEnvironment.getApplication());
    }

    @Test
    public void launchEndsOnLandingPageWithTheServersTournaments() {
        host.launch(Host.launcherIntent());
        assertTrue(host.top() instanceof SplashScreen);
        assertTrue(host.runUntil(() -> host.top() instanceof LandingPage, 15000));

        ArrayList<Tournament> tournaments = app().tournamentsModel.getTournaments();
        // The served feed holds seven tournaments, and three of them come back for group T.
        assertEquals(7, tournaments.size());
        assertEquals("Capital City Open", app().tournamentsModel.getTournament("0421").getName());
        assertEquals(2, app().tournamentsModel.getTournament("0421").getCourts().size());
        assertEquals(3, app().tournamentsModel.getTournaments("T").size());
        // the translations feed came in too
        assertTrue(host.runUntil(() -> app().translationsModel.hasTranslations(), 5000));
        // Round id 5 is looked up through the translations that were just loaded.
        assertEquals("Quarterfinals", app().constants.getRoundName("5"));
    }

    @Test
    public void anEmptyOrBrokenTranslationsFeedKeepsTheTranslationsHeld() {
        // A model of its own, so the one the application holds is left untouched.
        TranslationsModel model = new TranslationsModel(app());
        model.requestData("en");
        assertTrue(host.runUntil(model::hasTranslations, 15000));
        // An empty body and a cut-off document must both leave the earlier translations in place,
        // so the same round name still comes back afterward.
        model.onDataReceived(new DataReceivedEvent(this, ""));
        model.onDataReceived(new DataReceivedEvent(this, "<translations lang=\"en\"><section name=\"Rounds\">"));
        assertTrue(model.hasTranslations());
        assertEquals("Quarterfinals", model.getTranslations().getRoundName("5"));
    }

    @Test
    public void backOnTheSplashAfterItsTimerMakesMainExit() {
        // the server holds no tournaments in French, so the splash stays up after its timer
        app().constants.setLanguagePreference("fr");
        host.launch(Host.launcherIntent());
        SplashScreen splash = (SplashScreen) host.top();
        host.back();
        assertTrue("back is ignored before the timer fires", host.top() == splash);
        // Runs 2.5 s of app time, past the splash timer; with no French tournaments, the splash
        // stays on top.
        host.run(2500);
        assertTrue(host.top() == splash);
        host.back();
        // The second back is accepted, and every activity finishes, so Host's stack becomes empty.
        assertTrue(host.runUntil(host::isEmpty, 5000));
    }

    @Test
    public void refusedPermissionMakesMainExit() {
        // With this flag off, Host refuses the permissions the launch asks for.
        host.grantPermissions = false;
        host.launch(Host.launcherIntent());
        assertTrue(host.runUntil(host::isEmpty, 15000));
    }

    @Test
    public void landingPageLinksStartTheIntentsTheCodeNames() {
        host.launch(Host.launcherIntent());
        assertTrue(host.runUntil(() -> host.top() instanceof LandingPage, 15000));
        LandingPage page = (LandingPage) host.top();

        page.findViewById(R.id.newAtpAppLink).performClick();
        host.settle();
        // Host.outside records intents aimed outside the app. After settle, the last entry is the
        // one the click just started.
        Intent atp = host.outside.get(host.outside.size() - 1);
        // the new ATP app is not installed: its store page opens
        assertEquals(Intent.ACTION_VIEW, atp.getAction());
        assertEquals(Uri.parse(Constants.GetNewAtpAppWebsiteLink()), atp.getData());
        assertTrue((atp.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        page.findViewById(R.id.newWtaAppLink).performClick();
        host.settle();
        Intent wta = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, wta.getAction());
        assertEquals(Uri.parse("https://wtatennis.com/scores"), wta.getData());
    }

    @Test
    public void backOnLandingPageExitsThroughMain() {
        host.launch(Host.launcherIntent());
        assertTrue(host.runUntil(() -> host.top() instanceof LandingPage, 15000));
        host.back();
        assertTrue(host.runUntil(host::isEmpty, 5000));
        assertNotNull(app());
    }
}
