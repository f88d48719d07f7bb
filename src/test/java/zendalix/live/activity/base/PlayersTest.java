/*
 * Drives the Players screen under Robolectric against the stub feed server. Most tests reach it
 * the way a user does, by opening a ranking through RankingTest.open and clicking a row; others
 * launch it directly with an Intent carrying the extras it reads. Each test builds its own Host to
 * launch screens, run the looper and read the top activity, and it waits for a condition to hold
 * before asserting. One test instead serves a player photo from a local socket to check that
 * ImageCache fetches the photo again after a broken download.
 */
package zendalix.live.activity.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ViewAnimator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import feedserver.FeedServer;
import zendalix.live.R;
import zendalix.live.enums.RankingType;
import zendalix.live.host.Host;
import zendalix.live.utils.ImageCache;

@RunWith(RobolectricTestRunner.class)
public class PlayersTest {
    /**
     * JUnit makes a new instance for each test method, so each test starts with a fresh Host and
     * no leftover screens.
     */
    private final Host host = new Host();

    @Before
    public void feeds() throws Exception {
        // Started before each test, because every test here loads feeds or images from it.
        FeedServer.start();
    }

    /** Clicks this row of the ranking and waits for Players to show its bios. */
    private Players openRow(Ranking ranking, int row) {
        ListView list = ranking.findViewById(R.id.RankingListView);
        // performItemClick fires the list's item listener as a tap would, and row is passed as
        // both the position and the id.
        list.performItemClick(list.getChildAt(row), row, row);
        // The wait needs all three conditions: Players on top, its flipper on child 1 (child 0 is
        // what stays shown while bios are held back), and at least one bio row laid out. Checking
        // the activity alone would return before the feed arrives.
        assertTrue(host.runUntil(() -> host.top() instanceof Players
                && ((ViewAnimator) host.top().findViewById(R.id.PlayersViewFlipper)).getDisplayedChild() == 1
                && ((ListView) host.top().findViewById(R.id.PlayersListView)).getChildCount() > 0, 15000));
        return (Players) host.top();
    }

    /**
     * Finds the photo inside one bio row, whether that row is a laid-out child or a view built
     * straight from the adapter.
     */
    private static ImageView photo(View bio) {
        return bio.findViewById(R.id.PlayersItemImageView);
    }

    @Test
    public void aRankedPlayersRowOpensTheBioWithItsPhoto() {
        // Row 0 of ranking row 0 is a singles player, so exactly one bio is expected.
        Players players = openRow(RankingTest.open(host, 0), 0);
        ListView list = players.findViewById(R.id.PlayersListView);
        assertEquals(1, list.getAdapter().getCount());
        View bio = list.getChildAt(0);
        // Each field is compared as the rendered text, with its units and labels, against the stub
        // feed.
        assertEquals("Adam Archer", RankingTest.text(bio, R.id.PlayersItemPlayerName));
        assertEquals("AD-am ARC-her", RankingTest.text(bio, R.id.PlayersItemPronounced));
        assertEquals("20", RankingTest.text(bio, R.id.PlayersItemAge));
        assertEquals("Springfield, United States", RankingTest.text(bio, R.id.PlayersItemBirthplace));
        assertEquals("Valencia, Spain", RankingTest.text(bio, R.id.PlayersItemResidence));
        assertEquals("180 cm", RankingTest.text(bio, R.id.PlayersItemHeight));
        assertEquals("75 kg", RankingTest.text(bio, R.id.PlayersItemWeight));
        assertEquals("Right-handed", RankingTest.text(bio, R.id.PlayersItemPlays));
        assertEquals("2008", RankingTest.text(bio, R.id.PlayersItemTurnedPro));
        assertEquals("1", RankingTest.text(bio, R.id.PlayersItemPlayerRanking));
        assertEquals("FedEx ATP Singles Ranking", RankingTest.text(bio, R.id.PlayersItemPlayerRankingType));
        assertEquals("www.adamarcher.example", RankingTest.text(bio, R.id.PlayersItemWebsite));
        // the photo the bio names, fetched by ImageCache from the server (64 px wide; the placeholder is 80)
        assertTrue(host.runUntil(() -> photo(list.getChildAt(0)).getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) photo(list.getChildAt(0)).getDrawable()).getBitmap().getWidth() == 64, 15000));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPhotoWhoseDownloadBreaksOffIsFetchedAgainTheNextTime() throws Exception {
        // Both the served bytes and the expected bytes come from this one stub file, so the cached
        // copy can be compared byte for byte.
        byte[] photo = Files.readAllBytes(Paths.get("stubs/feeds/files/images/players/A001.png"));
        // a photo host whose first answer breaks off halfway: the connection is reset
        try (ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
            // Answers exactly two connections, one for each setImage call below.
            new Thread(() -> {
                for (int i = 0; i < 2; i++) {
                    try (Socket socket = server.accept()) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                        // Skips the request line and headers up to the blank line that ends them;
                        // the request itself is not checked.
                        while (!in.readLine().isEmpty()) { }
                        OutputStream out = socket.getOutputStream();
                        // Both answers promise the full length, so on the first one the client
                        // sees a body cut short.
                        out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + photo.length + "\r\n\r\n").getBytes());
                        // The first answer sends half the bytes and the second sends all of them;
                        // for example, a 1000-byte file sends 500, then 1000.
                        out.write(photo, 0, i == 0 ? photo.length / 2 : photo.length);
                        out.flush();
                        // After a pause, SO_LINGER with a timeout of 0 makes the close at the end
                        // of the try send a reset instead of a normal close, so the reader gets an
                        // error rather than a clean end of stream.
                        if (i == 0) { Thread.sleep(300); socket.setSoLinger(true, 0); }
                    } catch (Exception e) {
                        // Any failure ends the thread, including accept throwing once the
                        // ServerSocket is closed.
                        return;
                    }
                }
            }).start();
            Application app = RuntimeEnvironment.getApplication();
            // Marks external storage as mounted, because the expected cache file lives in the
            // external cache dir.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            ImageView view = new ImageView(app);
            String url = "http://127.0.0.1:" + server.getLocalPort() + "/images/players/A001.png";
            // The file the test expects ImageCache to write for this URL; its length is polled
            // below.
            File cached = new File(app.getExternalCacheDir(), "A001.png.png");
            // Two separate ImageCache instances are used. The second must fetch again rather than
            // settle for the half-written first download.
            new ImageCache(app).setImage(url, false, view, true);
            // Gives the first download time to receive half the photo and then the reset.
            host.run(1500);
            new ImageCache(app).setImage(url, false, view, true);
            // Passes only once the file reaches the full length; a file left by the broken first
            // answer would stay at about half.
            assertTrue(host.runUntil(() -> cached.length() == photo.length, 5000));
            assertTrue(Arrays.equals(photo, Files.readAllBytes(cached.toPath())));
        }
    }

    @Test
    public void aTeamsRowShowsBothBiosAndTheUnknownPlayerWithoutAPhoto() {
        // Ranking row 2 is a team ranking, so its first row names two players and yields two bios.
        Players players = openRow(RankingTest.open(host, 2), 0);
        ListView list = players.findViewById(R.id.PlayersListView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Adam Ellis", RankingTest.text(list.getChildAt(0), R.id.PlayersItemPlayerName));
        // The partner's bio is built from the adapter with no recycled view, rather than read from
        // the list's children.
        View partner = list.getAdapter().getView(1, null, list);
        assertEquals("Bruno Fischer", RankingTest.text(partner, R.id.PlayersItemPlayerName));
        // shadowOf shows which resource the drawable was created from: the male placeholder,
        // because this partner has no photo.
        assertEquals(R.drawable.playerunknownmale, shadowOf(photo(partner).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aWtaPlayerWithoutAPhotoGetsTheFemalePlaceholder() {
        // Opens Players straight from an Intent, skipping the ranking screens; Position is passed
        // as a string.
        Intent intent = new Intent().setComponent(new ComponentName("zendalix.live", Players.class.getName()))
                .putExtra("IsDoubles", false).putExtra("PlayerId", "W002")
                .putExtra("RankingType", RankingType.WtaSingles).putExtra("Position", "2");
        host.launch(intent);
        ListView list = host.find(Players.class).findViewById(R.id.PlayersListView);
        // The list was looked up right after launch; one child is expected for a single singles
        // bio.
        assertTrue(host.runUntil(() -> host.top() instanceof Players && list.getChildCount() == 1, 15000));
        assertEquals(R.drawable.playerunknownfemale, shadowOf(photo(list.getChildAt(0)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aSinglesBioRequestedAgainIsNotDuplicated() {
        Intent intent = new Intent().setComponent(new ComponentName("zendalix.live", Players.class.getName()))
                .putExtra("IsDoubles", false).putExtra("PlayerId", "W002");
        host.launch(intent);
        Players players = host.find(Players.class);
        // Waits for the first load before adding the observer, so the counter sees only the
        // repeated request.
        assertTrue(host.runUntil(() -> host.top() == players && players.playersModel.getPlayers().size() == 1, 15000));
        AtomicInteger updates = new AtomicInteger();
        players.playersModel.addObserver((o, data) -> updates.incrementAndGet());
        // Requests the same player again; the model must notify once and still hold one player,
        // not two.
        players.playersModel.requestData();
        assertTrue(host.runUntil(() -> updates.get() == 1, 15000));
        assertEquals(1, players.playersModel.getPlayers().size());
    }

    @Test
    public void doublesWaitForThePartnersBio() {
        Intent intent = new Intent().setComponent(new ComponentName("zendalix.live", Players.class.getName()))
                .putExtra("IsDoubles", true).putExtra("PlayerId", "A041").putExtra("PartnerId", "A999");
        host.launch(intent);
        Players players = host.find(Players.class);
        // the server holds no bio for the partner: its answer is an error
        assertTrue(host.runUntil(() -> "Server error. Invalid response code.".equals(ShadowToast.getTextOfLatestToast()), 15000));
        // Extra looper time, so that any late update would land before the checks.
        host.run(500);
        assertEquals("the player's bio is in, held back", 1, players.playersModel.getPlayers().size());
        // The flipper stays on child 0 and the adapter stays empty: one bio is not shown on its
        // own.
        assertEquals(0, ((ViewAnimator) players.findViewById(R.id.PlayersViewFlipper)).getDisplayedChild());
        assertEquals(0, ((ListView) players.findViewById(R.id.PlayersListView)).getAdapter().getCount());
    }
}
