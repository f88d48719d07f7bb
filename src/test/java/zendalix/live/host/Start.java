package zendalix.live.host;

import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import feedserver.FeedServer;

/**
 * The start command (README): starts the feed server from stubs/ and the app under Robolectric,
 * runs it in real time, then prints the visible screen's text and writes its PNG.
 * Arguments (-Dstart.args): [activity class, e.g. .activity.root.TournamentList]
 * [--es key text] [--ei key number] [--ez key true|false] [--wait seconds] [--png file]
 * [--offline seconds: no network for the first seconds of the run]
 * [--tap text]... (after the run, taps the view showing that text and runs again). The start
 * script joins the arguments with '|'.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        FeedServer.start();
        String[] args = System.getProperty("start.args", "").split("\\|");
        java.util.List<String> taps = new java.util.ArrayList<>();
        Intent intent = Host.launcherIntent();
        long wait = 6, offline = 0;
        String png = "target/screen.png";
        for (int i = 0; i < args.length; i++) {
            String a = args[i];
            if (a.isEmpty()) continue;
            switch (a) {
                case "--es": intent.putExtra(args[++i], args[++i]); break;
                case "--ei": intent.putExtra(args[++i], Integer.parseInt(args[++i])); break;
                case "--ez": intent.putExtra(args[++i], Boolean.parseBoolean(args[++i])); break;
                case "--wait": wait = Long.parseLong(args[++i]); break;
                case "--png": png = args[++i]; break;
                case "--offline": offline = Long.parseLong(args[++i]); break;
                case "--tap": taps.add(args[++i]); break;
                default:
                    intent = new Intent().setComponent(new ComponentName("zendalix.live", a.startsWith(".") ? "zendalix.live" + a : a));
            }
        }
        // as Android's runtime does in every app process: a crash that the app hands on ends here
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> System.out.println("[the app crashed] " + e));
        Host host = new Host();
        if (offline > 0) host.network(false);
        host.launch(intent);
        host.run(Math.min(offline, wait) * 1000);
        if (offline > 0 && offline < wait) host.network(true);
        host.run((wait - Math.min(offline, wait)) * 1000);
        for (String tap : taps) {
            if (host.isEmpty() || !host.tap(tap)) {
                System.out.println("[nothing shows \"" + tap + "\" to tap]");
                break;
            }
            host.run(wait * 1000);
        }
        System.out.print(host.screenText());
        for (Intent out : host.outside) System.out.println("[started outside the app] " + out);
        if (!host.isEmpty()) {
            host.savePng(new File(png));
            System.out.println("[screen saved to " + png + "]");
        }
    }
}
