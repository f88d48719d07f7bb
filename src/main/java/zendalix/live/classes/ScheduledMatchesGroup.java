/*
 * Groups the scheduled matches of one court with its court id, court name and start time. The
 * match list is re-sorted by numeric sequence after every addMatch, so its first element has the
 * lowest sequence number. OneDaySchedule orders groups using getCourtIdInt and that first match.
 * getHeader joins the court name and start time into a single heading.
 */
package zendalix.live.classes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * This class represents list of scheduled matches on one court. all matches are sorted by matchSeq
 */
public class ScheduledMatchesGroup {
  private String courtId;
  private String courtName;
  private String startTime;

  private ArrayList<ScheduledMatchDetails> matches;

  public ScheduledMatchesGroup(String courtId, String courtName, String startTime) {
    this.courtId = courtId;
    this.courtName = courtName;
    this.startTime = startTime;
    this.matches = new ArrayList<>();
  }

  /**
   * Matches added through the list that getMatches returns skip this sort, which can break the
   * first-match ordering that OneDaySchedule depends on.
   */
  public void addMatch(ScheduledMatchDetails match) {
    matches.add(match);
    sortMatches();
  }

  public String getCourtId() {
    return courtId;
  }

  public void setCourtId(String value) {
    courtId = value;
  }

  /**
   * A null or non-numeric court id gives -1, which places the group before numbered courts.
   */
  public int getCourtIdInt() {
    try {
      return Integer.parseInt(courtId);
    } catch (NumberFormatException ex) {
    }
    return -1;
  }

  public String getCourtName() {
    return courtName;
  }

  public void setCourtName(String value) {
    courtName = value;
  }

  public String getStartTime() {
    return startTime;
  }

  public void setStartTime(String value) {
    startTime = value;
  }

  public String getHeader() {
    // Both values must be non-null. If either one is empty, the two are joined with two spaces
    // instead of " - "; for example, "Court 1" and "" give "Court 1  ", while "Court 1" and
    // "11:00" give "Court 1 - 11:00".
    if (courtName.equals("") || startTime.equals(""))
      return String.format("%s  %s", courtName, startTime);
    else
      return String.format("%s - %s", courtName, startTime);
  }

  public ArrayList<ScheduledMatchDetails> getMatches() {
    return matches;
  }

  public int getMatchesSize() {
    return matches.size();
  }

  private void sortMatches() {
    Collections.sort(matches, new Comparator<ScheduledMatchDetails>() {
      @Override
      public int compare(ScheduledMatchDetails a, ScheduledMatchDetails b) {
        // Matches with equal sequence numbers, including two that both parse to -1, compare as 0
        // and keep the order in which they were added.
        if (a.getMatchSeqInt() > b.getMatchSeqInt())
          return 1;
        if (a.getMatchSeqInt() < b.getMatchSeqInt())
          return -1;

        return 0;
      }
    });
  }
}
