/*
 * Keeps the match groups of one day together with a day sequence string and a display date. After
 * every addition the whole list is re-sorted, first by numeric court id and then by the sequence
 * number of each group's first match. Groups whose court id is not numeric get -1 and so sort
 * ahead of numbered courts. The display date stays null after the one-argument constructor until
 * setDisplayDate is called.
 */
package zendalix.live.classes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * This class represents matches scheduled on one day, as a list of ScheduledMatchesGroup instances sorted by court
 */
public class OneDaySchedule {
  private String daySeq;
  private String displayDate;

  private ArrayList<ScheduledMatchesGroup> matchGroups;

  public OneDaySchedule(String dateSeq) {
    this.daySeq = dateSeq;
    matchGroups = new ArrayList<>();
  }

  public OneDaySchedule(String dateSeq, String displayDate) {
    this.daySeq = dateSeq;
    this.displayDate = displayDate;
    matchGroups = new ArrayList<>();
  }

  /**
   * Sorting after each add keeps the list ordered at all times. Collections.sort is stable, so
   * groups that compare equal keep the order in which they were added.
   */
  public void addMatchGroup(ScheduledMatchesGroup match) {
    matchGroups.add(match);
    sortMatchGroups();
  }

  public String getDaySeq() {
    return daySeq;
  }

  public String getDisplayDate() {
    return displayDate;
  }

  public void setDisplayDate(String value) {
    displayDate = value;
  }

  /**
   * This returns the live list, so groups added through it skip the sorting.
   */
  public ArrayList<ScheduledMatchesGroup> getMatchGroups() {
    return matchGroups;
  }

  public int getMatchGroupsCount() {
    return matchGroups.size();
  }

  private void sortMatchGroups() {
    Collections.sort(matchGroups, new Comparator<ScheduledMatchesGroup>() {
      @Override
      public int compare(ScheduledMatchesGroup a, ScheduledMatchesGroup b) {
        if (a.getCourtIdInt() > b.getCourtIdInt())
          return 1;
        if (a.getCourtIdInt() < b.getCourtIdInt())
          return -1;

        //same court

        ScheduledMatchDetails aMatch = a.getMatches().size() > 0 ? a.getMatches().get(0) : null;
        ScheduledMatchDetails bMatch = b.getMatches().size() > 0 ? b.getMatches().get(0) : null;

        if (aMatch == null && bMatch == null)
          return 0;
        if (aMatch == null)
          return -1;
        if (bMatch == null)
          return 1;

        // Only each group's first match is compared; ScheduledMatchesGroup keeps its list sorted,
        // so that match has the group's lowest sequence number.
        if (aMatch.getMatchSeqInt() > bMatch.getMatchSeqInt())
          return 1;
        if (aMatch.getMatchSeqInt() < bMatch.getMatchSeqInt())
          return -1;

        return 0;
      }
    });
  }
}
