/*
 * Checks the app's crash handler. A recording default handler is installed first, the app is
 * launched on a Host, and a thread that throws is started and joined. The crash report in the
 * external files directory must then hold the exception, the stack trace header and its cause, and
 * the recording handler must have received the same exception exactly once.
 */
package zendalix.live.utils.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import feedserver.FeedServer;
import zendalix.live.host.Host;
import zendalix.live.utils.Constants;

@RunWith(RobolectricTestRunner.class)
public class TopExceptionHandlerTest {
    /**
     * The default handler in place when the test object is built; it is put back after each test
     * so a handler set here does not stay for later tests.
     */
    private final Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restore() {
        Thread.setDefaultUncaughtExceptionHandler(before);
    }

    @Test
    public void anUncaughtExceptionIsWrittenToTheCrashReportThenHandedOn() throws Exception {
        FeedServer.start();
        // the runtime's own handler is there before the app's
        List<Throwable> handedOn = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
        new Host().launch(Host.launcherIntent());

        IllegalStateException crash = new IllegalStateException("feed thread failed", new IOException("connection reset"));
        Thread thread = new Thread(() -> { throw crash; });
        thread.start();
        // An uncaught exception's handler runs on the dying thread before it ends, so after join
        // the report has been written and the handing on has happened.
        thread.join();

        String report = new String(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), Constants.kCrashLogFile).toPath()));
        assertTrue(report.contains("java.lang.IllegalStateException: feed thread failed\n\n--------- Stack trace ---------"));
        assertTrue(report.contains("--------- Cause ---------\n\njava.io.IOException: connection reset"));
        assertEquals(1, handedOn.size());
        assertSame(crash, handedOn.get(0));
    }
}
