/*
 * Robolectric tests for the tour calendar screen, run through Host with the feed stub server up
 * and the instrumentation in touch mode. open() starts the app from the launcher once, waits for
 * LandingPage, then launches the calendar intent and waits until its list has entries. The helpers
 * read entries from the adapter, build a row view straight from the adapter, and read texts and
 * the resource ids that drawables were created from. A row tap either starts Draws, seen as
 * Robolectric's next started activity, or leaves the app, seen as the last intent in host.outside
 * after a settle. Some tests change the shadow package manager or write the cache file before
 * opening, so what the calendar shows depends on that setup.
 */
package zendalix.live.activity.root;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import feedserver.FeedServer;
import zendalix.live.PTLApplication;
import zendalix.live.R;
import zendalix.live.activity.LandingPage;
import zendalix.live.activity.base.Draws;
import zendalix.live.classes.CalendarEntry;
import zendalix.live.enums.IsBackKeyPressed;
import zendalix.live.host.Host;
import zendalix.live.utils.Constants;

@RunWith(RobolectricTestRunner.class)
public class TourCalendarTest {
    private final Host host = new Host();

    @Before
    public void feeds() throws Exception {
        FeedServer.start();
        // a phone used by touch is in touch mode (the host's window starts out of it)
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
    }

    private static Intent calendarIntent() {
        return new Intent().setComponent(new ComponentName("zendalix.live", TourCalendar.class.getName()));
    }

    /** The app is started from the launcher; then the calendar as Android starts a declared activity. */
    private TourCalendar open(Intent intent) {
        // Only the first call in a test goes through the launcher. A later call, such as reopening
        // with a saved intent, launches onto the existing stack.
        if (host.isEmpty()) {
            host.launch(Host.launcherIntent());
            assertTrue(host.runUntil(() -> host.top() instanceof LandingPage, 15000));
        }
        host.launch(intent);
        ListView list = host.find(TourCalendar.class).findViewById(R.id.CalendarListView);
        // Waits up to 15000 ms until TourCalendar is on top and its adapter reports any entry. The
        // cast below relies on the first condition.
        assertTrue(host.runUntil(() -> host.top() instanceof TourCalendar && list.getCount() > 0, 15000));
        return (TourCalendar) host.top();
    }

    private static ListView list(TourCalendar calendar) {
        return calendar.findViewById(R.id.CalendarListView);
    }

    private static List<String> names(TourCalendar calendar) {
        List<String> names = new ArrayList<>();
        // Reads the adapter's entries, not the visible children, so every tournament counts even
        // when its row is off screen.
        for (int i = 0; i < list(calendar).getCount(); i++) names.add(((CalendarEntry) list(calendar).getItemAtPosition(i)).getName());
        return names;
    }

    private static View row(TourCalendar calendar, String name) {
        // Builds a fresh row from the adapter with no convert view, so it also works for entries
        // that are not on screen. The name must be present in the list, because indexOf gives -1
        // otherwise.
        int i = names(calendar).indexOf(name);
        return list(calendar).getAdapter().getView(i, null, list(calendar));
    }

    private static String text(View row, int id) {
        TextView view = row.findViewById(id);
        // null means the row has no view with that id. The header check below expects this for a
        // row in the same month as the row before it.
        return view == null ? null : view.getText().toString();
    }

    private static int resId(View row, int id) {
        Drawable d = ((ImageView) row.findViewById(id)).getDrawable();
        // Gives 0 when the image has no drawable. Otherwise it gives the resource id Robolectric
        // recorded when it created the drawable, so callers can compare against R.drawable values.
        return d == null ? 0 : shadowOf(d).getCreatedFromResId();
    }

    private static Intent started() {
        // Takes the next activity start that Robolectric recorded, so each call uses up one start.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private Intent outside() {
        // Settles first, so the last tap's outside intent is recorded before the newest entry is
        // read.
        host.settle();
        return host.outside.get(host.outside.size() - 1);
    }

    private static void outsideActivity(String pkg, IntentFilter filter) {
        // Adds a fake activity in package pkg that answers intents matching filter. To the app,
        // pkg then looks installed and able to handle such intents.
        ComponentName cn = new ComponentName(pkg, pkg + ".Start");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(cn);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(cn, filter);
    }

    @Test
    public void listsTheFeedsTournamentsByMonthWithDatesAndLogosAndKeepsTheFeedInItsCacheFile() throws Exception {
        TourCalendar calendar = open(calendarIntent());
        assertEquals(Arrays.asList("Nations Team Cup", "Summer Bay International", "Southern Cross Open", "Harbour Open",
                "Coastal Women's Classic", "Capital City Open", "The Lawn Championships", "Tour Finals", "New Year Classic"), names(calendar));
        List<String> headers = new ArrayList<>();
        for (String name : names(calendar)) headers.add(text(row(calendar, name), R.id.CalendarMonthHeader));
        // Only a row that opens a new month carries a header. January shows up again after
        // November, so headers follow list order, not distinct months.
        assertEquals(Arrays.asList("January", null, null, "February", "March", "April", "June", "November", "January"), headers);

        View joint = row(calendar, "Summer Bay International");
        assertEquals("5 January - 11 January", text(joint, R.id.CalDateTextView));
        // This row shows two logos plus the arrow. The slam row below leaves its first logo empty,
        // which resId reports as 0.
        assertEquals(R.drawable.wtainternational_white, resId(joint, R.id.CalLogo1ImageView));
        assertEquals(R.drawable.masters250, resId(joint, R.id.CalLogo2ImageView));
        assertEquals(R.drawable.arrow_right, resId(joint, R.id.CalArrowRight));
        View slam = row(calendar, "Southern Cross Open");
        assertEquals("19 January - 1 February", text(slam, R.id.CalDateTextView));
        assertEquals(0, resId(slam, R.id.CalLogo1ImageView));
        assertEquals(R.drawable.grandslam, resId(slam, R.id.CalLogo2ImageView));
        assertEquals(R.drawable.atpfinals_pos, resId(row(calendar, "Tour Finals"), R.id.CalLogo2ImageView));

        File cache = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "calendar.xml");
        // The cache file in the external files directory must hold the same text as the stub feed
        // file, which is read relative to the working directory.
        assertEquals(Files.readString(Paths.get("stubs/feeds/GetCalendar.xml")), Files.readString(cache.toPath()));
    }

    @Test
    public void filtersShowTheirToursKeepOneOnAndComeBackWithTheListPositionFromTheIntent() {
        TourCalendar calendar = open(calendarIntent());
        View atp = calendar.findViewById(R.id.CalendarFilterAtpButton);
        View wta = calendar.findViewById(R.id.CalendarFilterWtaButton);
        View ch = calendar.findViewById(R.id.CalendarFilterChButton);
        // A GradientDrawable background marks a filter that is on, and a StateListDrawable marks
        // one that is off. The challenger filter starts off, and turning it on grows the list from
        // 9 to 12 entries.
        assertTrue(ch.getBackground() instanceof StateListDrawable);
        ch.performClick();
        assertTrue(ch.getBackground() instanceof GradientDrawable);
        assertEquals(12, names(calendar).size());
        atp.performClick();
        assertTrue(atp.getBackground() instanceof StateListDrawable);
        // With ATP off, the WTA and challenger entries remain, 8 in all.
        assertEquals(Arrays.asList("Summer Bay International", "Lakeside Challenger", "Southern Cross Open", "Coastal Women's Classic",
                "Valley Challenger", "Capital City Open", "The Lawn Championships", "Autumn Challenger"), names(calendar));
        wta.performClick();
        // With WTA also off, only the 3 challenger entries remain.
        assertEquals(Arrays.asList("Lakeside Challenger", "Valley Challenger", "Autumn Challenger"), names(calendar));
        // the last filter on stays on
        ch.performClick();
        assertTrue(ch.getBackground() instanceof GradientDrawable);
        assertEquals(3, names(calendar).size());
        wta.performClick();
        // Turning WTA back on restores the 8 entries, with ATP still off.
        assertEquals(8, names(calendar).size());

        list(calendar).setSelection(2);
        // The list moves to the selection on a later layout, hence the polling wait.
        assertTrue(host.runUntil(() -> list(calendar).getFirstVisiblePosition() == 2, 5000));
        // Android starts a calendar it destroyed again with its intent when the user comes back to
        // it (back marks the move as in-app); onPause wrote the filters and position into that intent
        PTLApplication.getPTLApplication(RuntimeEnvironment.getApplication()).constants.isBackKeyPressed = IsBackKeyPressed.True;
        // The stack is not empty now, so open() launches straight from the first calendar's intent
        // without going through the launcher.
        TourCalendar again = open(calendar.getIntent());
        assertEquals(names(calendar), names(again));
        assertTrue(again.findViewById(R.id.CalendarFilterAtpButton).getBackground() instanceof StateListDrawable);
        assertTrue(host.runUntil(() -> list(again).getFirstVisiblePosition() == 2, 5000));
    }

    @Test
    public void startedRowsOpenDrawsSlamsAndCupOpenTheirAppStoreOrSiteAndTheFinalsAskFirst() {
        TourCalendar calendar = open(calendarIntent());
        // A row built from the adapter carries its own click listener, so a started row can be
        // tapped without being on screen.
        row(calendar, "Summer Bay International").performClick();
        Intent draws = started();
        assertEquals(Draws.class.getName(), draws.getComponent().getClassName());
        assertEquals(Arrays.asList("301", "1050", "2026", "Summer Bay International", "Tour", "4",
                "http://ws.scorefeed.example/posting/atp", "http://ws.scorefeed.example/posting/wta"),
                Arrays.asList(draws.getStringExtra("atpCode"), draws.getStringExtra("wtaCode"), draws.getStringExtra("year"),
                        draws.getStringExtra("name"), draws.getStringExtra("type"), draws.getStringExtra("atpLogoCode"),
                        draws.getStringExtra("atpPdfBase"), draws.getStringExtra("wtaPdfBase")));
        assertTrue(draws.getBooleanExtra("isAtp", false) && draws.getBooleanExtra("isWta", false));
        // The default here is true, so a false result means the extra was written as false.
        assertFalse(draws.getBooleanExtra("isChallenger", true));

        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Once a launcher activity exists for that package, the slam row must open the app itself.
        outsideActivity(Constants.hlAustralianOpenMobileAppId, launcher);
        row(calendar, "Southern Cross Open").performClick();
        assertEquals(Constants.hlAustralianOpenMobileAppId, outside().getComponent().getPackageName());
        row(calendar, "The Lawn Championships").performClick();
        assertEquals(Uri.parse(Constants.hlWimbledonMobileLink), outside().getData());

        row(calendar, "Tour Finals").performClick();
        // The finals row asks first with a dialog. The positive button leads to Draws, and idling
        // the main looper runs the work the click posted before the start is read.
        AlertDialog dialog = (AlertDialog) Host.dialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        draws = started();
        assertEquals(Draws.class.getName(), draws.getComponent().getClassName());
        assertEquals("605", draws.getStringExtra("atpCode"));
        assertEquals("Tour Finals", draws.getStringExtra("name"));
        assertEquals("http://ws.scorefeed.example/posting/atp", draws.getStringExtra("atpPdfBase"));
        row(calendar, "Tour Finals").performClick();
        ((AlertDialog) Host.dialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Uri.parse(Constants.hlAtpWtfLondonMobileWebsiteLink), outside().getData());

        // no app and no store takes the team cup's links: its website opens
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        outsideActivity("org.example.browser", web);
        row(calendar, "Nations Team Cup").performClick();
        assertEquals(Uri.parse(Constants.GetNewAtpAppWebsiteLink()), outside().getData());
    }

    private static String entry(String name, int fromDays, int toDays) {
        // Builds one Tournament element whose start and end are offsets in days from today. idA is
        // 3 followed by the name's length, so "Running" gets 37, and the other ids stay empty.
        return "<Tournament year=\"2026\" type=\"Tour\" name=\"" + name + "\" sDate=\"" + LocalDate.now().plusDays(fromDays) + "\" eDate=\""
                + LocalDate.now().plusDays(toDays) + "\" tA=\"4\" tW=\"\" idA=\"3" + name.length() + "\" idW=\"\" idL=\"\" androidAppStoreId=\"\"/>";
    }

    @Test
    public void aCalendarRelativeToTodayOpensAtTheRunningTournamentAndOnlyStartedRowsOpen() throws Exception {
        host.launch(Host.launcherIntent());
        assertTrue(host.runUntil(() -> host.top() instanceof LandingPage, 15000));
        // the cache holds the calendar of the tournaments feed's CalLUp, so the calendar shows it
        String calLUp = PTLApplication.getPTLApplication(RuntimeEnvironment.getApplication()).constants.getLastCalendarUpdateDate();
        StringBuilder xml = new StringBuilder("<Calendar CalLUp=\"" + calLUp + "\" AtpPdfPostingsBaseUrl=\"a\" WtaPdfPostingsBaseUrl=\"w\">");
        // Three past events, one running from 2 days ago to 4 days ahead, and six future ones 20
        // days apart: 10 entries in date order.
        xml.append(entry("Past A", -60, -54)).append(entry("Past B", -40, -34)).append(entry("Past C", -20, -14)).append(entry("Running", -2, 4));
        for (int i = 1; i <= 6; i++) xml.append(entry("Future " + i, 20 * i, 20 * i + 6));
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        // The directory may not exist yet when the cache file is first written.
        dir.mkdirs();
        Files.writeString(new File(dir, "calendar.xml").toPath(), xml.append("</Calendar>").toString());

        TourCalendar calendar = open(calendarIntent());
        assertEquals(10, names(calendar).size());
        // The list opens at index 3, the running tournament that follows the three past ones.
        assertTrue(host.runUntil(() -> list(calendar).getFirstVisiblePosition() == 3, 5000));
        // A future row has no click listener and no arrow, while the running row starts Draws with
        // its own name.
        assertFalse(row(calendar, "Future 1").hasOnClickListeners());
        assertEquals(0, resId(row(calendar, "Future 1"), R.id.CalArrowRight));
        row(calendar, "Running").performClick();
        assertEquals("Running", started().getStringExtra("name"));
    }
}
