/*
 * Fetches one match's statistics feed, parses the first level of each response and publishes the
 * result to observers. Init builds the URL and starts a FeedConnection; each response reaches
 * onDataReceived, which decrypts it and pulls the csv and s1 to s5 attributes of Match elements
 * with a pull parser. It then splits csv into csvval and rebuilds the nested MatchStats, SetStats
 * and PlayerStats objects before notifying observers. Parsing errors are shown as a Toast on the
 * main thread, and no notification follows. requestData, stopRefreshing, resumeRefreshing and
 * closeModel need Init to have run first.
 */
package zendalix.live.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import zendalix.live.communication.FeedConnection;
import zendalix.live.communication.WebServiceListener;
import zendalix.live.communication.eventobject.DataReceivedEvent;
import zendalix.live.communication.eventobject.ErrorEvent;
import zendalix.live.utils.CryptRoutines;

import java.io.IOException;
import java.io.StringReader;
import java.util.Observable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class MatchFactsModel extends Observable implements WebServiceListener {
	private FeedConnection fConnection;
	private String parameters;
    /**
     * Starts as "" so getCsv is non-null before the first response. It becomes null once a Match
     * element without a csv attribute is parsed.
     */
    private String csv = "";
    private String[] csvval;
    
    /**
     * One instance is reused for the model's lifetime. Each response overwrites its slots in
     * place, so an observer holding getMatchStats sees later updates in the same object.
     */
    private MatchStats matchStats = new MatchStats();
    
	private Context context;
    private Handler handler;
    /**
     * Holds six SetStats slots. All are created up front, so getSetStats never contains null
     * entries.
     */
    public class MatchStats{
    	private Boolean exists;
    	private int noSets;
    	private SetStats [] setStats;
    	
    	public MatchStats(){
    		exists = false;
    		setStats = new SetStats[6];
    		noSets = 0;
    		for (int i = 0; i < setStats.length; i++) {
    			setStats[i] = new SetStats();
    		}
    	}
    	
    	public Boolean getExists() {
    		return exists;
    	}
    	
    	public SetStats[] getSetStats() {
    		return setStats;
    	}
    	
    	public int getNoSets() {
    		return noSets;
    	}
    	
    	/**
    	 * Slots 0 and 1 both receive set1Stats, and slots 2 to 5 receive sets 2 to 5. A null
    	 * argument leaves that slot, and its exists flag, as it was from an earlier response.
    	 */
    	public void createMatchStats(String set1Stats, String set2Stats, String set3Stats, String set4Stats, String set5Stats) {
    		noSets = 0;
    		setStats[0].createSetStats(set1Stats);
    		setStats[1].createSetStats(set1Stats);
    		setStats[2].createSetStats(set2Stats);
    		setStats[3].createSetStats(set3Stats);
    		setStats[4].createSetStats(set4Stats);
    		setStats[5].createSetStats(set5Stats);
    		exists = true;
    		// The count starts at index 1, so slot 0 never adds to noSets. If s1 and s2 exist and
    		// s3 to s5 are null on a first response, slots 1 and 2 exist and noSets is 2.
    		for (int i = 1; i < setStats.length; i++) {
    			if (setStats[i].getExists()) {
    				noSets++;
    			}
    		}
    	}
    }    
    
    public class SetStats{
    	private Boolean exists;
    	private PlayerStats [] playerStats;
    	
    	public SetStats(){
    		exists = false;
    		playerStats = new PlayerStats[2];
    		for (int i = 0; i < playerStats.length; i++) {
    			playerStats[i] = new PlayerStats();
    		}
    	}
    	
    	public Boolean getExists() {
    		return exists;
    	}
    	public PlayerStats[] getPlayerStats() {
    		return playerStats;
    	}
    	
    	public void createSetStats(String bothPlayersStats) {
    		if(bothPlayersStats!=null){
	    		// The bar is escaped because split takes a regex. "a|b" gives two parts, but "a" or
	    		// "a|" gives one, and then the second player's stats are left as they were.
	    		String[] statsPerPlayer = bothPlayersStats.split("\\|");
	    		playerStats[0].createPlayerStats(statsPerPlayer[0]);
	    		playerStats[1].createPlayerStats(statsPerPlayer.length > 1 ? statsPerPlayer[1] : null);
	    		exists = true;
    		}
    	}
    	
    }

    public class PlayerStats{
    	private String [] stats;
    	private Boolean exists;
    	
    	public PlayerStats(){
    		exists = false;
    	}
    	
    	public Boolean getExists() {
    		return exists;
    	}
    	
    	public String[] getStats() {
    		return stats;
    	}
    	
    	/**
    	 * A null input keeps the earlier stats. split drops trailing empty fields, so "4,2,,"
    	 * gives two values.
    	 */
    	public void createPlayerStats(String playerStats) {
    		if(playerStats!=null){
    			stats = playerStats.split(",");
    			exists = true;
    		}
    	}
    }
	
	public MatchFactsModel(Context con) {
		context = con;
		handler = new Handler(Looper.getMainLooper());
	}
	
	public String[] getCsvval(){
		return csvval;
	}
	
	public MatchStats getMatchStats() {
		return matchStats;
	}
	
	/**
	 * Posting to the main looper lets parse errors raised on any thread show a Toast, which must
	 * be shown from the main thread.
	 */
	private void displayErrorMessage(final String message) {
    	handler.post(new Runnable() {
		    @Override
		    public void run() {
		        Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG).show();
		    }
    	});
    }
	
	/**
	 * Must run before the other feed methods, since they use fConnection without a null check.
	 * Parameters are joined as given, with no URL encoding.
	 */
	public void Init(String matchId, String tournamentId, String year) {
        parameters = "year=" + year + "&id=" + tournamentId + "&mId=" + matchId;
        fConnection = new FeedConnection(context);
        fConnection.addEventListener(this);
        fConnection.initWithUrl("http://ws.scoreservice.example/LiveScoreSystem/M/Short/GetMatchStats.aspx?" + parameters,0,true);
        fConnection.startTimer(false);       	
		
	}
	
    /**
     * Throws if called before Init or after closeModel, because fConnection is then null.
     */
    public void requestData() {
        fConnection.refresh();
    }
    
	@Override
	public void onDataReceived(DataReceivedEvent dataReceivedEvent){
        String xmlData = new CryptRoutines().Decrypt(dataReceivedEvent.getData());
         
        XmlPullParserFactory factory;
		try {
            // These defaults reach createMatchStats when no Match tag appears. "" splits to one
            // empty field, so player 0 gets stats [""] and every slot is marked as existing.
            String set1Stats = "";
            String set2Stats = "";
            String set3Stats = "";
            String set4Stats = "";
            String set5Stats = "";
			if(xmlData==null || xmlData.length()==0){
        		throw new IllegalArgumentException("Data model error. No data received.");
        	}			
			factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			
			xpp.setInput( new StringReader ( xmlData ) );
			int eventType = xpp.getEventType();
			
			 while (eventType != XmlPullParser.END_DOCUMENT) {
				if(eventType == XmlPullParser.START_TAG) { 
					// If the response holds several Match elements, each overwrites the values
					// read so far, so the last one wins.
					if (xpp.getName().equals("Match"))
					{
						csv = xpp.getAttributeValue(null, "csv");
						set1Stats = xpp.getAttributeValue(null, "s1");
						set2Stats = xpp.getAttributeValue(null, "s2");
						set3Stats = xpp.getAttributeValue(null, "s3");
						set4Stats = xpp.getAttributeValue(null, "s4");
						set5Stats = xpp.getAttributeValue(null, "s5");
					}
				}
			    eventType = xpp.next();
			  }
	        // String.split drops trailing empty fields, so "a,b,,," yields two values and the
	        // array length varies with the feed. A Match without csv leaves no values (null).
	        csvval = getCsv() != null ? getCsv().split(",") : null;
	        
	        matchStats.createMatchStats(set1Stats, set2Stats, set3Stats, set4Stats, set5Stats);
	        
	        // notifyObservers does nothing unless setChanged was called first.
	        setChanged();
	        notifyObservers();
	        
	        
		} catch (XmlPullParserException e) {
			displayErrorMessage(e.getMessage());
		} catch (IOException e) {
        	displayErrorMessage(e.getMessage());
        } catch (IllegalArgumentException e){
        	displayErrorMessage(e.getMessage());
        }
	}

    public String getCsv() {
        return csv;
    }
    
    public void stopRefreshing() {
        fConnection.setIsInBackground(true);
    }
    
    /**
     * A second call throws, because fConnection is already null.
     */
    public void closeModel() {
        fConnection.closeConnection();
        fConnection = null;
    }
    
    public void resumeRefreshing() {
 		fConnection.setIsInBackground(false);
    }

	@Override
	public void onError(ErrorEvent errorEvent) {
	}

}
