/*
 * Checks which atp codes CalendarEntry.isAtpWtfLondon accepts. Both codes pass in their short form
 * without leading zeros ("605", "1"), and other codes such as "421" and "8888" fail.
 */
package zendalix.live.classes;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CalendarEntryTest {
    /**
     * Every argument but the atp code is fixed, so the code alone decides each result.
     */
    private static CalendarEntry entry(String atpCode) {
        return new CalendarEntry(RuntimeEnvironment.getApplication(), "2026", "Tour", "Finals", "2026-11-15", "2026-11-22",
                "12", "", atpCode, "", "");
    }

    @Test
    public void bothTourFinalsCodesGetTheFinalsDialogAndOthersDoNot() {
        // TourCalendar offers its Browse/Website dialog for the codes 0605 and 0001
        assertTrue(entry("605").isAtpWtfLondon());
        assertTrue(entry("1").isAtpWtfLondon());
        assertFalse(entry("421").isAtpWtfLondon());
        assertFalse(entry("8888").isAtpWtfLondon());
    }
}
