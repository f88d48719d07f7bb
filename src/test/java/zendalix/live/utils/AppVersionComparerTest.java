/*
 * Checks AppVersionComparer.Compare, which returns -1, 0 or 1 and compares each dot-separated part
 * as a number.
 */
package zendalix.live.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AppVersionComparerTest {
    @Test
    public void comparesMajorMinorAndBuildAsNumbers() {
        assertEquals(-1, AppVersionComparer.Compare("1.2.73", "1.3.0"));
        // 73 against 100 gives -1, where a text comparison would give the reverse since '7' sorts
        // after '1'.
        assertEquals(-1, AppVersionComparer.Compare("1.2.73", "1.2.100"));
        assertEquals(1, AppVersionComparer.Compare("1.10.0", "1.9.99"));
        assertEquals(1, AppVersionComparer.Compare("2.0.0", "1.2.73"));
        assertEquals(0, AppVersionComparer.Compare("1.2.73", "1.2.73"));
    }

    @Test
    public void aVersionItCannotReadComparesEqual() {
        // so an unknown version (empty default, missing feed attribute) never shows the alert
        assertEquals(0, AppVersionComparer.Compare("", "1.3.0"));
        assertEquals(0, AppVersionComparer.Compare("1.2.73", ""));
    }
}
