/*
 * Robolectric test for the rankings list. open() launches RankingsList by component name and waits
 * until it is on top with five rows laid out. The test reads each row's label, taps the fourth
 * row, and checks that a Ranking screen starts with the matching RankingType.
 */
package zendalix.live.activity.root;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import feedserver.FeedServer;
import zendalix.live.R;
import zendalix.live.activity.base.Ranking;
import zendalix.live.enums.RankingType;
import zendalix.live.host.Host;

@RunWith(RobolectricTestRunner.class)
public class RankingsListTest {
    private final Host host = new Host();

    @Before
    public void feeds() throws Exception {
        FeedServer.start();
    }

    /** Starts RankingsList as Android starts a declared activity and waits out the splash it starts first. */
    public static ListView open(Host host) {
        host.launch(new Intent().setComponent(new ComponentName("zendalix.live", RankingsList.class.getName())));
        // The list is fetched once, before the wait, and the wait then polls that same view, which
        // is the one returned.
        ListView list = host.find(RankingsList.class).findViewById(R.id.RankingsListView);
        // getChildCount counts laid-out rows, so all five rows must fit on screen for the wait to
        // end within 15000 ms.
        assertTrue(host.runUntil(() -> host.top() instanceof RankingsList && list.getChildCount() == 5, 15000));
        return list;
    }

    @Test
    public void listsTheRankingTypesAndARowOpensThatRanking() {
        ListView list = open(host);
        String[] shown = new String[5];
        for (int i = 0; i < 5; i++) shown[i] = ((TextView) list.getChildAt(i).findViewById(R.id.RankingsListItem)).getText().toString();
        assertEquals("[ATP Singles, ATP Doubles, ATP Doubles Team, WTA Singles, WTA Doubles]", java.util.Arrays.toString(shown));

        // Position 3 is the fourth label, WTA Singles, so the selectedRanking extra must be
        // RankingType.WtaSingles.
        list.performItemClick(list.getChildAt(3), 3, 3);
        host.settle();
        assertTrue(host.top() instanceof Ranking);
        assertEquals(RankingType.WtaSingles, host.top().getIntent().getSerializableExtra("selectedRanking"));
    }
}
