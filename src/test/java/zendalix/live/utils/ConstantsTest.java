/*
 * Tests two parts of Constants: the feed app version, empty until set, and the Nielsen cookies.
 * parseCookieHeader reads a Set-Cookie value, storeNielsenCookies keeps the pair, the two getters
 * read them back, and cookieHeaderToString writes a cookie as a header string.
 */
package zendalix.live.utils;

import static org.junit.Assert.assertEquals;

import org.apache.http.cookie.Cookie;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import zendalix.live.PTLApplication;

/** The Nielsen cookies: read from Set-Cookie, kept in preferences, sent back in the Cookie header. */
@RunWith(RobolectricTestRunner.class)
public class ConstantsTest {
    private final Constants constants = ((PTLApplication) RuntimeEnvironment.getApplication()).constants;

    @Test
    public void theFeedVersionIsEmptyUntilTheFeedGivesOne() {
        assertEquals("", constants.getFeedAppVersion());
        constants.setFeedAppVersion("1.3.0");
        assertEquals("1.3.0", constants.getFeedAppVersion());
    }

    @Test
    public void aSetCookieHeaderIsKeptInPreferencesAndSentBack() throws Exception {
        Cookie v5 = constants.parseCookieHeader("V5", "V5=a1b2c3; expires=Fri, 01-Jan-2038 13:30:00 GMT; domain=.imrworldwide.com; path=/");
        Cookie imrid = constants.parseCookieHeader("IMRID", "IMRID=d4e5f6; expires=Fri, 01-Jan-2038 13:30:00 GMT; domain=.imrworldwide.com; path=/");
        // The expiry is formatted in GMT so the check against 2038-01-01 13:30 does not depend on
        // the machine's time zone.
        SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        assertEquals("a1b2c3", v5.getValue());
        assertEquals(".imrworldwide.com", v5.getDomain());
        assertEquals("/", v5.getPath());
        assertEquals("2038-01-01 13:30", gmt.format(v5.getExpiryDate()));

        constants.storeNielsenCookies(v5, imrid);
        Cookie storedV5 = constants.getNielsenV5Cookie();
        Cookie storedImrid = constants.getNielsenIMRIDCookie();
        assertEquals("V5", storedV5.getName());
        assertEquals("a1b2c3", storedV5.getValue());
        // The stored cookie must keep the exact expiry instant, not only its date.
        assertEquals(v5.getExpiryDate(), storedV5.getExpiryDate());
        assertEquals("d4e5f6", storedImrid.getValue());
        long expiry = v5.getExpiryDate().getTime();
        // Written back, expires is the expiry in milliseconds, not the original date text. The
        // attribute order also differs: domain before path for V5, path before domain for IMRID,
        // and each string is asserted exactly as it comes out.
        assertEquals("V5=a1b2c3; expires=" + expiry + "; domain=.imrworldwide.com; path=/", constants.cookieHeaderToString(storedV5));
        assertEquals("IMRID=d4e5f6; expires=" + expiry + "; path=/; domain=.imrworldwide.com", constants.cookieHeaderToString(storedImrid));
    }
}
