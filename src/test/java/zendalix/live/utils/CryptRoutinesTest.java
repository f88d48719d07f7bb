/*
 * Fetches an encrypted live-matches body from the stub feed server through a plain URL and checks
 * that CryptRoutines.Decrypt turns it back into the exact text of the stub record file.
 */
package zendalix.live.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import feedserver.FeedServer;

public class CryptRoutinesTest {
    @Test
    public void anEncryptedFeedBodyAsTheServerSendsItDecryptsToTheRecordItHolds() throws Exception {
        FeedServer.start();
        String body;
        try (InputStream in = new URL("http://ws.scoreservice.example/LiveScoreSystem/M/Short/GetLiveMatchesPerTournament.aspx?year=2026&id=0421").openStream()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String record = Files.readString(Paths.get("stubs/feeds/GetLiveMatchesPerTournament/2026_0421.xml"));
        // The record's element name must not appear in the body, showing the body is not sent as
        // plain XML.
        assertFalse(body.contains("LiveMatches"));
        assertEquals(record, new CryptRoutines().Decrypt(body));
    }
}
