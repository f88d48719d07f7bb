/*
 * Collects the completed matches of one draw and round, grouped into lists keyed by draw order,
 * and builds a heading from draw and round names that are looked up in the application's
 * constants. AddMatch creates the map only on first use, so getMatches throws NullPointerException
 * if no match has been added yet. getMatches flattens the groups in the Hashtable's own iteration
 * order, which is not sorted by the draw-order key.
 */
package zendalix.live.classes;

import android.content.Context;

import zendalix.live.PTLApplication;

import java.util.ArrayList;
import java.util.Hashtable;

public class CompletedRoundMatches {
  private Context context;
  private String draw;
  private String round;
  private Hashtable<String, ArrayList<CompletedMatchDetails>> matchesByDraw;

  public CompletedRoundMatches(Context context, String draw, String round) {
    this.context = context;
    this.draw = draw;
    this.round = round;
  }

  public void AddMatch(CompletedMatchDetails match) {
    if (this.matchesByDraw == null)
      this.matchesByDraw = new Hashtable<String, ArrayList<CompletedMatchDetails>>();

    String drawOrder = match.getDrawOrder();
    ArrayList<CompletedMatchDetails> matches;
    // Hashtable rejects null keys, so a match whose draw order is null throws NullPointerException
    // here.
    if (this.matchesByDraw.containsKey(drawOrder))
      matches = this.matchesByDraw.get(drawOrder);
    else
      matches = new ArrayList<CompletedMatchDetails>();

    matches.add(match);

    // For an existing key this stores the same list again; the put matters only when a new list
    // was just created.
    this.matchesByDraw.put(drawOrder, matches);
  }

  public ArrayList<CompletedMatchDetails> getMatches() {
    ArrayList<CompletedMatchDetails> matches = new ArrayList<>();

    for (ArrayList<CompletedMatchDetails> item : this.matchesByDraw.values()) {
      matches.addAll(item);
    }

    return matches;
  }

  public String getDraw() {
    return draw;
  }

  public String getRound() {
    return round;
  }

  public String getHeader() {
    // If the round has no name, the header is the draw name alone; otherwise it is "draw name -
    // round name".
    String roundName = PTLApplication.getPTLApplication(context.getApplicationContext()).constants.getRoundName(round);
    if (roundName == null || roundName.length() == 0) {
      return PTLApplication.getPTLApplication(context.getApplicationContext()).constants.getDrawName(draw);
    }
    return String.format("%s - %s", PTLApplication.getPTLApplication(context.getApplicationContext()).constants.getDrawName(draw), roundName);
  }
}
