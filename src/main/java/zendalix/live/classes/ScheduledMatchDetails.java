/*
 * A mutable record of one scheduled match, filled through setters. The placeholder and known-side
 * flags start false. getMatchSeqInt turns the sequence string into the number that
 * ScheduledMatchesGroup and OneDaySchedule sort by. getEventCode returns the first two characters
 * of the match id.
 */
package zendalix.live.classes;

public class ScheduledMatchDetails {
  private String matchId;
  private String matchSeq;

  private boolean isPlaceholder;

  private boolean isKnownT1;
  private boolean isKnownT2;

  /**
   * The fields are named by team and player: t1p1 and t1p2 for team 1, and t2p1 and t2p2 for team
   * 2.
   */
  private String t1p1;
  private String t1p2;
  private String t2p1;
  private String t2p2;

  private String t1Display;
  private String t2Display;
  private String matchDisplay;

  private String notBefore;
  private String freeTxt;

  public ScheduledMatchDetails() {
    isPlaceholder = false;

    isKnownT1 = false;
    isKnownT2 = false;
  }

  public String getMatchId() {
    return matchId;
  }

  public void setMatchId(String value) {
    matchId = value;
  }


  public String getT1p1() {
    return t1p1;
  }

  public void setT1p1(String value) {
    t1p1 = value;
  }

  public String getT2p1() {
    return t2p1;
  }

  public void setT2p1(String value) {
    t2p1 = value;
  }

  public String getT1p2() {
    return t1p2;
  }

  public void setT1p2(String value) {
    t1p2 = value;
  }

  public String getT2p2() {
    return t2p2;
  }

  public void setT2p2(String value) {
    t2p2 = value;
  }

  public String getMatchDisplay() {
    return matchDisplay;
  }

  public void setMatchDisplay(String value) {
    matchDisplay = value;
  }

  public String getT1Display() {
    return t1Display;
  }

  public void setT1Display(String value) {
    t1Display = value;
  }

  public String getT2Display() {
    return t2Display;
  }

  public void setT2Display(String value) {
    t2Display = value;
  }

  public String getMatchSeq() {
    return matchSeq;
  }

  /**
   * A null or non-numeric sequence makes parseInt throw NumberFormatException, which is caught,
   * and the method returns -1. Such matches therefore sort ahead of any match with a non-negative
   * sequence.
   */
  public int getMatchSeqInt() {
    try {
      return Integer.parseInt(matchSeq);
    } catch (NumberFormatException ex) {
    }
    return -1;
  }

  public void setMatchSeq(String value) {
    matchSeq = value;
  }


  public boolean isPlaceholder() {
    return isPlaceholder;
  }

  public void setPlaceholder(boolean value) {
    isPlaceholder = value;
  }

  public String getNotBefore() {
    return notBefore;
  }

  public void setNotBefore(String value) {
    notBefore = value;
  }

  public String getFreeTxt() {
    return freeTxt;
  }

  public void setFreeTxt(String value) {
    freeTxt = value;
  }

  public boolean isKnownT1() {
    return isKnownT1;
  }

  /**
   *
   * @param value "1" if T1 is known
   */
  public void setKnownT1(String value) {
    // Only the string "1" marks the side as known; null, an empty string, "0" and every other
    // value give false.
    if (value == null)
      isKnownT1 = false;
    else
      if (value.equalsIgnoreCase("1"))
        isKnownT1 = true;
      else
        isKnownT1 = false;
  }

  public boolean isKnownT2() {
    return isKnownT2;
  }

  /**
   *
   * @param value "1" if T2 is known
   */
  public void setKnownT2(String value) {
    // Follows the same rule as setKnownT1: only "1" gives true.
    if (value == null)
      isKnownT2 = false;
    else
      if (value.equalsIgnoreCase("1"))
        isKnownT2 = true;
      else
        isKnownT2 = false;
  }

  public String getEventCode() {
    // A null id, or one shorter than two characters, gives an empty string. For example, "MS001"
    // gives "MS".
    if (getMatchId() == null || getMatchId().length() < 2)
      return "";

    return getMatchId().substring(0, 2);
  }

}
