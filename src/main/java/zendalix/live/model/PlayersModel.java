/*
 * Loads player biographies, one player per request, and hands them to observers as a list of
 * PlayerItem objects. For a doubles match, a cycle takes two responses: the first for playerId
 * replaces the list and redirects the connection to partnerId, and the second is appended before
 * observers are notified. For singles, the single response is appended straight away. The flag
 * secondFeedDownloaded holds this two-step state across callbacks, and Init or requestData set it.
 * Parse errors appear as a Toast on the main thread, and the partial list is kept.
 */
package zendalix.live.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import zendalix.live.classes.PlayerItem;
import zendalix.live.communication.FeedConnection;
import zendalix.live.communication.WebServiceListener;
import zendalix.live.communication.eventobject.DataReceivedEvent;
import zendalix.live.communication.eventobject.ErrorEvent;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Observable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PlayersModel extends Observable implements WebServiceListener {

	private FeedConnection fConnection;
	/**
	 * True means the next response completes the cycle and triggers notification. False means the
	 * next response is the first of a doubles pair.
	 */
	private Boolean secondFeedDownloaded = false;
	private Context context;
    private Handler handler;
    private String playerId = "";
    private String partnerId = "";
    
    private ArrayList<PlayerItem> players;
	
	public PlayersModel(Context con) {
		context = con;
		players = new ArrayList<PlayerItem>();
		handler = new Handler(Looper.getMainLooper());
	}
	
	/**
	 * A singles match starts with the flag true, so the first response is appended and published
	 * at once. requestData later derives the flag from partnerId instead of from doublesMatch.
	 */
	public void Init(Boolean doublesMatch, String playerId, String partnerId) {
		secondFeedDownloaded = !doublesMatch;
		this.playerId = playerId;
		this.partnerId = partnerId;
		
		
        fConnection = new FeedConnection(context);
        fConnection.addEventListener(this);
        
        String url = String.format("http://ws.scoreservice.example/LiveScoreSystem/M/Long/GetBioFull.aspx?p=%s",playerId);
        fConnection.initWithUrl(url, 0,false);
        fConnection.startTimer(false);        	
		
	}
	
	private void displayErrorMessage(final String message) {
    	handler.post(new Runnable() {
		    @Override
		    public void run() {
		        Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG).show();
		    }
    	});
    }


	
    /**
     * A null or empty partnerId marks a singles cycle. Any other value means the partner's
     * biography is fetched after the first response.
     */
    public void requestData() {
    	String url = String.format("http://ws.scoreservice.example/LiveScoreSystem/M/Long/GetBioFull.aspx?p=%s",playerId);
    	if (partnerId == null || partnerId.length() == 0) {
    		secondFeedDownloaded = true;
    	} else {
    		secondFeedDownloaded = false;
    	}
    	// A singles cycle appends its one response, so each cycle starts from an empty list.
    	players = new ArrayList<PlayerItem>();
        // Points the connection back at the first player, because a previous doubles cycle left it
        // on the partner's URL.
        fConnection.initWithUrl(url, 0,false);
        fConnection.refresh();
    }

    public void stopRefreshing() {
    	if (fConnection != null) {
    		fConnection.setIsInBackground(true);
    	}
    }

    public void resumeRefreshing() {
    	if (fConnection != null) {
    		fConnection.setIsInBackground(false);
    	}
    }
    
    public void closeModel() {
    	if (fConnection != null) {
    		fConnection.closeConnection();
    		fConnection = null;
    	}
    }
    
    public ArrayList<PlayerItem> getPlayers() {
        return players;
    }
    
	/**
	 * Builds one PlayerItem per Bio element. Its fields come from that element's attributes, and
	 * any missing attribute becomes a null field. Empty or null input, or a parse failure, shows a
	 * Toast and returns whatever was collected, which is an empty list for empty input.
	 */
	private ArrayList<PlayerItem> parseXML(String xmlData) {
		ArrayList<PlayerItem> returnPlayers = new ArrayList<PlayerItem>();
        XmlPullParserFactory factory;
		try {
			if(xmlData==null || xmlData.length()==0){
        		throw new IllegalArgumentException("Data model error. No data received.");
        	}			
			factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			
			xpp.setInput( new StringReader ( xmlData ) );
			int eventType = xpp.getEventType();
			
			// At START_DOCUMENT the name is null. That is harmless because only the default branch
			// runs for that event. The name is refreshed after every next call.
			String name = xpp.getName();
			PlayerItem playerItem = null;
			 while (eventType != XmlPullParser.END_DOCUMENT) {
				 switch (eventType) {
					 case XmlPullParser.START_TAG:
						 if (name.equals("Bio")) { 
							playerItem = new PlayerItem(); 
							playerItem.setPlayerNumber(xpp.getAttributeValue(null, "plyrnum"));
							playerItem.setFirstName(xpp.getAttributeValue(null, "fNam"));
							playerItem.setLastName(xpp.getAttributeValue(null, "lNam"));
							playerItem.setNationality(xpp.getAttributeValue(null, "natl"));
							playerItem.setCountryname(xpp.getAttributeValue(null, "cntrynam"));
							playerItem.setAge(xpp.getAttributeValue(null, "age"));
							playerItem.setBirthplace(xpp.getAttributeValue(null, "bcity"));
							playerItem.setResidence(xpp.getAttributeValue(null, "res"));
							playerItem.setHeight(xpp.getAttributeValue(null, "h"));
							playerItem.setWeight(xpp.getAttributeValue(null, "w"));
							playerItem.setPlays(xpp.getAttributeValue(null, "plays"));
							playerItem.setBackhand(xpp.getAttributeValue(null, "backhand"));
							playerItem.setTurnedPro(xpp.getAttributeValue(null, "yr_pro"));							
							playerItem.setPronunciation(xpp.getAttributeValue(null, "pronunciation"));
							playerItem.setImageUrl(xpp.getAttributeValue(null, "image_url"));
							playerItem.setImageCredit(xpp.getAttributeValue(null, "image_credit"));
							playerItem.setFacebook(xpp.getAttributeValue(null, "facebook"));
							playerItem.setTwitter(xpp.getAttributeValue(null, "twitter"));
							playerItem.setWebsite(xpp.getAttributeValue(null, "website"));
							playerItem.setSinglesRanking(xpp.getAttributeValue(null, "sglrnk"));
							playerItem.setDoublesRanking(xpp.getAttributeValue(null, "dblrnk"));
							playerItem.setSinglesHighestRanking(xpp.getAttributeValue(null, "shirank"));
							playerItem.setSinglesHighestRankingDate(xpp.getAttributeValue(null, "shirankdate"));
							playerItem.setDoublesHighestRanking(xpp.getAttributeValue(null, "dhirank"));
							playerItem.setDoublesHighestRankingDate(xpp.getAttributeValue(null, "dhirankdate"));
							playerItem.setSinglesCareerTitlesWon(xpp.getAttributeValue(null, "scartitl"));
							playerItem.setDoublesCareerTitlesWon(xpp.getAttributeValue(null, "dcartitl"));
							playerItem.setSinglesCarrerWonLost(xpp.getAttributeValue(null, "scarwl"));
							playerItem.setDoublesCarrerWonLost(xpp.getAttributeValue(null, "dcarwl"));
							playerItem.setSinglesYearTitlesWon(xpp.getAttributeValue(null, "sytdtitl"));
							playerItem.setDoublesYearTitlesWon(xpp.getAttributeValue(null, "dytdtitl"));
							playerItem.setSinglesYearWonLost(xpp.getAttributeValue(null, "sytdwl"));
							playerItem.setDoublesYearWonLost(xpp.getAttributeValue(null, "dytdwl"));
							playerItem.setCareerPrizeMoney(xpp.getAttributeValue(null, "carpz"));
							playerItem.setYearPrizeMoney(xpp.getAttributeValue(null, "ytdpz"));
						}
						break;
					case XmlPullParser.END_TAG:
						// The item is added only when its Bio closes. A parse error between start
						// and end therefore drops that player.
						if (name.equals("Bio")) {
							returnPlayers.add(playerItem);
						}	
	                    break;
					default:
						break;
				 }
				 eventType = xpp.next();
				 name = xpp.getName();
			 }
			
		} catch(XmlPullParserException e) {
			displayErrorMessage(e.getMessage());
		} catch (IOException e) {
        	displayErrorMessage(e.getMessage());
        } catch (IllegalArgumentException e){
        	displayErrorMessage(e.getMessage());
        }
		return returnPlayers;		
	}
	
	@Override
	public void onDataReceived(DataReceivedEvent dataReceivedEvent) {
		String xmlData = dataReceivedEvent.getData();
		
		// First half of a doubles cycle: the list is replaced, and observers are not yet notified.
		if (!secondFeedDownloaded) {
			players = parseXML(xmlData);
			String url = String.format("http://ws.scoreservice.example/LiveScoreSystem/M/Long/GetBioFull.aspx?p=%s",partnerId);
			// Set before the timer restarts, so the partner's response takes the appending branch.
			secondFeedDownloaded = true;
	        fConnection.initWithUrl(url, 0,false);
	        fConnection.startTimer(false);        	
        	
		} else {
			
			// The second response, or the only one for singles, is appended to the current list,
			// and observers are then notified once.
			ArrayList<PlayerItem> playersToAdd = parseXML(xmlData);
			for (PlayerItem p : playersToAdd) {
				players.add(p);
			}
			setChanged();
	        notifyObservers();
		}
		
	}

	@Override
	public void onError(ErrorEvent errorEvent) {
		
	}

}
