package zendalix.live.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import zendalix.live.classes.LiveMatch;
import zendalix.live.communication.FeedConnection;
import zendalix.live.communication.WebServiceListener;
import zendalix.live.communication.eventobject.DataReceivedEvent;
import zendalix.live.communication.eventobject.ErrorEvent;
import zendalix.live.utils.CryptRoutines;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Observable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Data model which has the purpose of getting the tournament feed, parsing it and notifying the 
 * observer for the event
 */
public class LiveMatchesModel extends Observable implements WebServiceListener {

    /**
     * Replaced as a whole on each parse and never modified in place, so a list already returned by
     * getMatches keeps its old contents. It is null until the first parse.
     */
    ArrayList<LiveMatch> matchesArray;
    FeedConnection feed;
    String year;  
    String tournamentId;
    /**
     * Holds the last decrypted feed text. Starting empty means the first delivery counts as a
     * change.
     */
    String lastXml = "";
    boolean dataFetched = false;
	Context context;
    Handler handler;
    
    public LiveMatchesModel(Context context) {
    	this.context = context;
    	handler = new Handler(Looper.getMainLooper());
    }
    
    /**
     * Posts to the main looper because a toast needs a thread with a looper, so this works from
     * any calling thread.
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
     * Sets the TournamentId for the current model and initializes network communication to start
     * downloading feeds refer to WebServiceListener for further information
     * @param year
     * @param tournamentId
     * @param context current context of the activity which instantiated the model
     */
    public void setTournament(String year, String tournamentId, Context context) {
        this.year = year;
    	this.tournamentId = tournamentId;
    	this.context = context;
    	setFeed();
    }
    
    /**
     * Creates a FeedConnection object that initiates the connection with an URL using HTTP Communication
     */
    private void setFeed() {
        String url = String.format("%s/Short/GetLiveMatchesPerTournament.aspx?year=%s&id=%s", "http://ws.scoreservice.example/LiveScoreSystem/M",year,tournamentId);
        // The old connection still has this model as a listener. Closing it first keeps a previous
        // tournament's responses from overwriting the new tournament's matches.
        if(feed!=null) { feed.closeConnection(); }
        feed = new FeedConnection(context);
        feed.addEventListener(this);
        feed.initWithUrl(url, 0,true );
        feed.startTimer(false);
    }

    /**
     * Forces the Feedconnection to establish a connection with the URL and retrieve data
     */
    public void requestData() {
    	// Clearing the flag makes the next delivery notify observers even if the XML is unchanged.
    	dataFetched = false;
    	if (feed != null) {
    		feed.refresh();
    	}
    }
    
    /**
     * Puts the FeedConnection into background mode
     */
    public void stopRefreshing() {
    	if (feed != null) {
	        feed.setIsInBackground(true);
    	}
    }
    
    /**
     * Takes the FeedConnection out of background mode
     */
    public void resumeRefreshing() {
    	if (feed != null) {
    		feed.setIsInBackground(false);
    	}
    }
    
    /**
     * Closes the FeedConnection and releases the context
     */
    public void closeModel() {
    	if (feed != null) {
	    	feed.closeConnection();
	    	feed = null;
    	}
    	
    	context = null;
    }
    
    /**
     * Parses the XML data and transforms it into a LiveMatch ArrayList
     * @param xml
     * @return returns a LiveMatch ArrayList which has parsed the imported XML data
     */
    private ArrayList<LiveMatch> parseMatchesXML(String xml) {
    	ArrayList<LiveMatch> parsedMatches = new ArrayList<LiveMatch>();
    	
        try {
        	// Empty input goes through the same toast path as parse errors and yields an empty
        	// list.
        	if(xml==null || xml.length()==0){
        		throw new IllegalArgumentException("Data model error. No data received.");
        	}
        	
        	DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        	try {
        		// reject DOCTYPE declarations where the parser supports it
        		dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        	} catch (ParserConfigurationException e) {
        		// feature not supported by this parser
        	}
        	// If the feature is unsupported, parsing continues with the parser's defaults.
        	DocumentBuilder db = dbf.newDocumentBuilder();
        	Document dom = db.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
            
        	// Finds Match elements at any depth, in document order. An absent attribute reads as
        	// an empty string, not null.
        	NodeList nodes = dom.getElementsByTagName("Match");
            
        	String court,matchId,csv;
        	if (nodes != null && nodes.getLength()>0){
	        	for (int i = 0; i < nodes.getLength(); i++) {
	        		Element element = (Element) nodes.item(i);
	        		court = element.getAttribute("crt");
	        		matchId = element.getAttribute("mId");
	        		csv = element.getAttribute("csv");
	        		parsedMatches.add(new LiveMatch(court, matchId, csv));
	        	}
        	}      	
        } catch (ParserConfigurationException e) {
        	displayErrorMessage(e.getMessage());
        } catch (SAXException e) {
        	displayErrorMessage(e.getMessage());
        } catch (IOException e) {
        	displayErrorMessage(e.getMessage());
        } catch (IllegalArgumentException e){
        	displayErrorMessage(e.getMessage());
        }
        // Never returns null. After a caught error the caller gets only what was added before it.
        return parsedMatches;
    }

    /**
     * @return return the LiveMatch ArrayList object to be used and displayed by the controller and the view
     */
    public ArrayList<LiveMatch> getMatches() {
        return matchesArray;
    }
    
    /**
     * Searches the parsed matches for one with the specified matchId 
     * @param matchId match identification number
     * @return the LiveMatch object that has the same matched ID as the target one 
     */
    public LiveMatch getMatch(String matchId) {
    	// Returns the first match with an equal id, or null when none matches or nothing has been
    	// parsed yet.
    	if(matchesArray!=null){
    		for(LiveMatch match : matchesArray) {
    			if(match.getMatchId().compareTo(matchId)==0) {
    				return match;
    			}
    		}
    	}
    	return null;
    }
    
    /**
     * Replaces the matches with the built-in sample and always notifies. lastXml and dataFetched
     * are left as they are.
     */
    public void fire() {
    	 // parses built-in sample data instead of the feed
        String stringTestXml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><LiveMatches rt=\"0\" stk=\"634262666097202790\" etk=\"634262666097202790\"><Tournament year=\"2010\" id=\"0605\" rl=\"10\" isOn=\"0\"><Match crt=\"0\" mId=\"MD008\" csv=\"0,Nov 25 2010 12:22PM,1,0,3,9,P,1,4,,,Bob,Bryan,Mike,Bryan,Lukas,Dlouhy,Leander,Paes,USA,USA,CZE,IND,30,15,0,0,,,,,,,,,,,,,,0,0,{7},00:01:10,,,,,,B588,B589,D487,P269,13\" /><Match crt=\"0\" mId=\"MD009\" csv=\"0,Nov 25 2010 12:22PM,1,0,3,9,P,1,4,,,Rafael,Nadal,,,Roger,Federer,,,ESP,,SUI,,30,15,0,0,,,,,,,,,,,,,,0,0,{7},00:01:10,,,,,,B588,B589,D487,P269,13\" /><Match crt=\"0\" mId=\"MD010\" csv=\"0,Nov 25 2010 12:22PM,1,0,3,9,P,1,4,,,Novak,Djokovic,,,Andy,Murray,,,SER,,GBR,,30,15,0,0,,,,,,,,,,,,,,0,0,{7},00:01:10,,,,,,B588,B589,D487,P269,13\" /></Tournament></LiveMatches>";      
        matchesArray = parseMatchesXML(stringTestXml);
        setChanged();
        notifyObservers();
    }
    
    /**
     * Called when the feed delivers data; the observers are notified when the data
     * changed or was explicitly requested
     */
	@Override
	public void onDataReceived(DataReceivedEvent dataReceivedEvent) {
		String xmlData = new CryptRoutines().Decrypt(dataReceivedEvent.getData());
		
		// Observers are notified when the text differs from the previous delivery, or when
		// requestData cleared dataFetched. A parse failure still notifies, with an empty list.
		if (!lastXml.equals(xmlData) || !dataFetched) {
			dataFetched = true;
	    	lastXml = xmlData;
	        matchesArray = parseMatchesXML(xmlData);
	        setChanged();
	        notifyObservers();
		}
	}
	
	public boolean getDataFetched() {
		return dataFetched;
	}

	@Override
	public void onError(ErrorEvent errorEvent) {
		
	}

}
