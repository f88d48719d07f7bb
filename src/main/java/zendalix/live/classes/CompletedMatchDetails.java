/*
 * Holds one completed match, parsed from a comma-separated record that must have exactly 41
 * fields, along with a match id, draw, draw order, round and sets count that are passed in
 * separately. The constructor splits the record and copies each field by position into its own
 * member. If the record has any other field count, only csv is kept and every other member stays
 * null, false or zero. getHeader then builds a one-line singles result or a two-line doubles
 * result from the seed and entry prefixes, the first initials and last names, and the all-sets
 * score, putting the side that the winner code selects first.
 */
package zendalix.live.classes;

public class CompletedMatchDetails {
  private String matchId;
  private String draw;
  private String drawOrder;
  private String rnd;
  private String csv;

  private boolean isDoubles;
  private boolean isQuals;

  private String seedA;
  private String seedB;
  private String entryA;
  private String entryB;

  private String nAF;
  private String nAL;
  private String nA2F;
  private String nA2L;
  private String nBF;
  private String nBL;
  private String nB2F;
  private String nB2L;

  private String cA;
  private String cA2;
  private String cB;
  private String cB2;

  private String sS;

  private String s1A;
  private String s1B;
  private String s2A;
  private String s2B;
  private String s3A;
  private String s3B;
  private String s4A;
  private String s4B;
  private String s5A;
  private String s5B;
  private String tb1;
  private String tb2;
  private String tb3;
  private String tb4;
  private String tb5;

  private String winner;
  private String msg;
  private String mt;
  private String idA;
  private String idA2;
  private String idB;
  private String idB2;

  private int setsNumber;

  public CompletedMatchDetails() {
  }

  public CompletedMatchDetails(String matchId, String draw, String drawOrder, String round, String csv, int setsNumber) {
    this.csv = csv;
    // The -1 limit keeps trailing empty fields, so a record whose last fields are blank still
    // counts as 41 entries; without it, those trailing blanks would be dropped and the length
    // check would reject the record.
    String[] fields = csv.split(",", -1);

    // On a mismatch, matchId, draw, drawOrder, round and setsNumber are also left unset, even
    // though they came in as arguments.
    if (fields.length != 41) {
      return;
    }

    this.matchId = matchId;
    this.draw = draw;
    this.drawOrder = drawOrder;
    this.rnd = round;
    // Only the exact string "1" gives true; "0", an empty string or anything else gives false.
    this.isDoubles = fields[0].equals("1");
    this.isQuals = fields[1].equals("1");
    this.seedA = fields[2];
    this.seedB = fields[3];
    this.entryA = fields[4];
    this.entryB = fields[5];
    this.nAF = fields[6];
    this.nAL = fields[7];
    this.nA2F = fields[8];
    this.nA2L = fields[9];
    this.nBF = fields[10];
    this.nBL = fields[11];
    this.nB2F = fields[12];
    this.nB2L = fields[13];
    this.cA = fields[14];
    this.cA2 = fields[15];
    this.cB = fields[16];
    this.cB2 = fields[17];
    this.sS = fields[18];
    this.s1A = fields[19];
    this.s1B = fields[20];
    this.s2A = fields[21];
    this.s2B = fields[22];
    this.s3A = fields[23];
    this.s3B = fields[24];
    this.s4A = fields[25];
    this.s4B = fields[26];
    this.s5A = fields[27];
    this.s5B = fields[28];
    this.tb1 = fields[29];
    this.tb2 = fields[30];
    this.tb3 = fields[31];
    this.tb4 = fields[32];
    this.tb5 = fields[33];
    this.winner = fields[34];

    this.msg = fields[35];
    this.mt = fields[36];
    this.idA = fields[37];
    this.idA2 = fields[38];
    this.idB = fields[39];
    this.idB2 = fields[40];

    this.setsNumber = setsNumber;
  }

  public String getMatchId() {
    return matchId;
  }

  public String getDrawOrder() {
    return drawOrder;
  }

  public String getDraw() {
    return draw;
  }

  public String getRound() {
    return rnd;
  }

  public String getCSV() {
    return csv;
  }

  public String getHeader() {
    // Each prefix has the form "[seed/entry] " when both are present, "[seed] " or "[entry] " when
    // only one is, and stays empty when neither is; for example, seedA "3" and entryA "Q" give
    // "[3/Q] ".
    String prefixA = "";
    String prefixB = "";

    //Player 1 name
    if (seedA != null && seedA.length() > 0) {
      if (entryA != null && entryA.length() > 0) {
        prefixA = String.format("[%s/%s] ", seedA, entryA);
      } else {
        prefixA = String.format("[%s] ", seedA);
      }
    } else {
      if (entryA != null && entryA.length() > 0) {
        prefixA = String.format("[%s] ", entryA);
      }
    }

    //Player 2 name
    if (seedB != null && seedB.length() > 0) {
      if (entryB != null && entryB.length() > 0) {
        prefixB = String.format("[%s/%s] ", seedB, entryB);
      } else {
        prefixB = String.format("[%s] ", seedB);
      }
    } else {
      if (entryB != null && entryB.length() > 0) {
        prefixB = String.format("[%s] ", entryB);
      }
    }

    //winner codes 3, 5 and 7 put side B first
    int winnerInt = Integer.parseInt(winner);
    // Any other number puts side A first. A winner that is null or not numeric, as it is for a
    // record that failed the 41-field check, makes parseInt throw NumberFormatException.
    if (winnerInt == 3 || winnerInt == 5 || winnerInt == 7) {
      if (!isDoubles) {
        // Each name is printed as the first character of the first name plus the last name, so an
        // empty first name throws StringIndexOutOfBoundsException. For example, B Ann Kim over A
        // Bo Lee with sS "6-4 6-3" gives "A Kim d B Lee 6-4 6-3".
        return String.format("%s%s %s d %s%s %s %s", prefixB, nBF.charAt(0), nBL, prefixA, nAF.charAt(0), nAL, sS);
      } else {
        // For doubles the partners are joined by " / ", and a newline after "d" puts the losing
        // pair and the score on a second line.
        return String.format("%s%s %s / %s %s d \n%s%s %s / %s %s %s", prefixB, nBF.charAt(0), nBL, nB2F.charAt(0), nB2L,
            prefixA, nAF.charAt(0), nAL, nA2F.charAt(0), nA2L, sS);
      }
    } else {
      if (!isDoubles) {
        return String.format("%s%s %s d %s%s %s %s", prefixA, nAF.charAt(0), nAL, prefixB, nBF.charAt(0), nBL, sS);
      } else {
        return String.format("%s%s %s / %s %s d \n%s%s %s / %s %s %s", prefixA, nAF.charAt(0), nAL, nA2F.charAt(0), nA2L, prefixB,
            nBF.charAt(0), nBL, nB2F.charAt(0), nB2L, sS);
      }
    }
  }

  public String getAllSetsScore() {
    return sS;
  }

  public int getSetsNumber() {
    return setsNumber;
  }
}
