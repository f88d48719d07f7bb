/*
 * Holds a live match's court, id and raw comma-separated record, and reads the sets count from the
 * record's fifth field when it is asked for.
 */
package zendalix.live.classes;

import android.util.Log;

public class LiveMatch {
  String court;
  String matchId;

  String csv;

  public LiveMatch() {
  }

  public LiveMatch(String court, String matchId, String csv) {
    this.court = court;
    this.matchId = matchId;

    this.csv = csv;
  }

  public String getCourt() {
    return court;
  }

  public String getMatchId() {
    return matchId;
  }

  public String getCSV() {
    return csv;
  }

  public int getSetsNumber() {
    if (csv == null || csv.length() <= 0)
      return -1;

    // Returns -1 when the record has fewer than five fields or a fifth field that is not an
    // integer. Splitting without a limit drops trailing empty fields.
    try {
      String fields[] = this.csv.split(",");
      return Integer.parseInt(fields[4]);
    } catch (Exception ex) {
      Log.d("AWL", "An error occurs while parsing number of sets");
    }

    return -1;
  }
}
