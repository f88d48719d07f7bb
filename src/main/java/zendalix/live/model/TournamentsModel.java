/*
 * Downloads a tournament list over a FeedConnection, parses the XML reply into Tournament objects
 * and serves filtered views of it. requestData starts the fetch, and the connection calls back
 * onDataReceived or onError on this object. On success the new list replaces the old one,
 * TournamentsModelListener instances are told first and Observable observers second, and then the
 * connection is closed. Parsing also writes app-wide values (feed version, calendar update date,
 * banner settings, app store ids) into Constants and the application object. Until the first
 * successful parse the list is empty, so the filters return empty lists and getTournament returns
 * null.
 */
package zendalix.live.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import zendalix.live.PTLApplication;
import zendalix.live.classes.Tournament;
import zendalix.live.communication.FeedConnection;
import zendalix.live.communication.WebServiceListener;
import zendalix.live.communication.eventobject.DataReceivedEvent;
import zendalix.live.communication.eventobject.ErrorEvent;
import zendalix.live.utils.Constants;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * This class handles all tournaments data and logic.
 */
public class TournamentsModel extends Observable implements WebServiceListener{
	/**
	 * Replaced as a whole on each successful parse and never edited in place here, so it always
	 * holds the last sorted result.
	 */
	private ArrayList<Tournament> tournaments;
	private FeedConnection fConnection;
	private Context context;
	private String url;
	private Handler handler;
	/**
	 * Raw list of TournamentsModelListener objects; every add, remove and fire goes through a
	 * synchronized method, so iteration and changes do not overlap across threads.
	 */
	private List _listeners = new ArrayList(); 

	public TournamentsModel(Context context) {
		super();
		this.context = context;
		this.handler = new Handler(Looper.getMainLooper());
		this.tournaments = new ArrayList<Tournament>();
	}
	

	/**
	 * Toasts must be shown from a thread with a Looper, so the message is posted to the main
	 * looper, letting parse errors from any thread reach the user.
	 */
	private void displayErrorMessage(final String msg){
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * Perform the request. Parsing will occur after receiving the data.
	 * 
	 * @param language language code
	 */
	public void requestData(String language){
		
		// Each call builds a fresh connection and registers this model for its callbacks,
		// replacing the reference held in fConnection.
		fConnection = new FeedConnection(context);
		fConnection.addEventListener(this);
		this.url = String.format("%s/Long/GetTournaments.aspx?lang=%s&wkno=91", "http://ws.scorefeed.example/LiveScoreSystem/M", language);
        fConnection.initWithUrl(url, 0, false);
        fConnection.startTimer(false);
	}
	
	/**
	 * Unlike closeConnection, this keeps the reference and lets exceptions from the close reach
	 * the caller.
	 */
	public void closeModel(){
		if (fConnection != null)
			fConnection.closeConnection();
	}
	
	/**
	 * Stop all web service connections.
	 */
	public void closeConnection()
	{
		// The reference is cleared after closing, so a second call, or a call before any request,
		// does nothing.
		if (fConnection != null) {
			try {
				fConnection.closeConnection();
				fConnection = null;
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * @return List containing all available tournaments.
	 */
	public ArrayList<Tournament> getTournaments(){
		// Returns the held list itself, not a copy.
		return tournaments;
	}
	
	/**
	 * @param group Tournament group
	 * @return List containing tournaments from specified group.
	 */
	public ArrayList<Tournament> getTournaments(String group){
		// Builds a new list on every call, in the sorted order of the held list, matching groups
		// by exact, case-sensitive equality; an unknown group gives an empty list.
		ArrayList<Tournament> filtered = null;
		
		// Loop over all tournaments and filter by group
		filtered = new ArrayList<Tournament>();
		
		
		for(Tournament tour : tournaments){
			if(tour.getGroup().equals(group)){
				filtered.add(tour);
			}
		}
		
		return filtered;
	}
	
	/**
	 * Create a list of tournaments from specific groups.
	 * 
	 * @param group1 first tournament group
	 * @param group2 second tournament group
	 * @return List containing tournaments from group1 and group2
	 */
	public ArrayList<Tournament> getTournaments(String group1, String group2){
		// Same filter as the one-group version, but a tournament is kept if its group equals
		// either argument; each tournament is added at most once even when both arguments are the
		// same.
		ArrayList<Tournament> filtered = null;
		String tourGroup = "";
		
		// Loop over all tournaments and filter by group
		filtered = new ArrayList<Tournament>();

		for(Tournament tour : tournaments){
			tourGroup = tour.getGroup();
			if(tourGroup.equals(group1) || tourGroup.equals(group2)){
				filtered.add(tour);
			}
		}
		return filtered;
	}
	
	/**
	 * Linear search that returns the first tournament whose id equals the argument, or null when
	 * none matches.
	 */
	public Tournament getTournament(String id){
		Tournament t = null;
		for(Tournament tour : tournaments){
			if(tour.getId().equals(id)){
				t = tour;
				break;
			}
		}
		return t;
	}
	
	@Override
	public void onDataReceived(DataReceivedEvent event) {
			// A failed parse gives null: the tournaments held so far stay and listeners hear an error.
			ArrayList<Tournament> received = parseXML(event.getData());
			// Listeners are fired before observers are notified, and the connection is closed on
			// both the success and the error path.
			if(received != null){
				tournaments = received;
				fireTournamentsReceivedEvent();
				
				setChanged();
				notifyObservers(tournaments);
			}
			else
				fireErrorEvent();
		   closeConnection();
	}

	@Override
	public void onError(ErrorEvent event) {
		// Forwards the failure to listeners only; observers are not notified and the held
		// tournaments stay as they were.
		fireErrorEvent ();
	}
	
	
	/**
	 * Walks the pull parser's events, filling one Tournament at a time and adding it on its
	 * closing tag, then sorts the result; returns null on empty input or any parse or read error,
	 * after showing a toast.
	 */
	private ArrayList<Tournament> parseXML(String data){
        XmlPullParser parser = null;
        
        // A single Tournament object collects attributes from its own tag and from any Court and
        // PDF tags that follow, until the closing Tournament tag hands it to the list and starts a
        // new one.
        Tournament t = new Tournament();
		ArrayList<Tournament> list = new ArrayList<Tournament>();
        
        
        try{
        	  if(data == null || data.length()==0){
				throw new IllegalArgumentException("Data model error. No data received.");
			  }else{
		        // Factory creating a new parser instance
		        XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
		        parser =  parserFactory.newPullParser();
		        parser.setInput(new StringReader((data)));
			  }
	        
	        // Find event type
	        int evtType = parser.getEventType();
	 
	        // Process the document until we reach the end
	        while (evtType != XmlPullParser.END_DOCUMENT) {
	 
	            switch (evtType) {
	 
	            case XmlPullParser.START_TAG:
	                // Get the tag name where
	                String startTagName = parser.getName();
	 
	                // Match the tag name and perform related features
	                if (startTagName.equals("Tournaments")) {
	                 
	                    // Attributes of the root Tournaments tag go into application-wide
	                    // constants rather than into any Tournament.
	                    PTLApplication.getPTLApplication(context.getApplicationContext()).constants.setFeedAppVersion(parser.getAttributeValue(null, "Android"));
	                    PTLApplication.getPTLApplication(context.getApplicationContext()).constants.setLastCalendarUpdateDate(parser.getAttributeValue(null, "CalLUp"));
	                 
	                } else if (startTagName.equals("Tournament")) {
	                    
	                	t.setName(parser.getAttributeValue(null, "name"));
	                	t.setDescription(parser.getAttributeValue(null, "secMessage"));
	                	t.setLogo1(parser.getAttributeValue(null, "bLogo1"));
	                    t.setLogo2(parser.getAttributeValue(null, "bLogo2"));
	                    t.setLogo3(parser.getAttributeValue(null, "bLogo3"));
	                    t.setId(parser.getAttributeValue(null, "id"));
	                    t.setTournamentLogoUrl(parser.getAttributeValue(null, "tLogoUrl"));
	                    t.setStartDate(parser.getAttributeValue(null, "bDate"));
	                    t.setEndDate(parser.getAttributeValue(null, "eDate"));
	                    t.setYear(parser.getAttributeValue(null, "year"));
	                    t.setGroup(parser.getAttributeValue(null, "group"));
	                    t.setGender(parser.getAttributeValue(null, "gen"));
	                    
	                    t.setATPCode(parser.getAttributeValue(null, "ATP"));
	                    t.setWTACode(parser.getAttributeValue(null, "WTA"));
	                    
	                    t.setSponG(parser.getAttributeValue(null,"sponG"));
	                    t.setSponBio(parser.getAttributeValue(null,"sponBio"));
	                    t.setSponH2H(parser.getAttributeValue(null,"sponH2H"));
	                    
	                	// Needs the id set a few lines above, so this call has to stay after
	                	// setId.
	                	Constants.addTournamentAppStoreId(t.getId(), parser.getAttributeValue(null, "androidAppStoreId"));
	                                        
	                    // Map the sponMS code onto the sponMS/sponSAP flags
	                    String sponMS = parser.getAttributeValue(null, "sponMS");
            
	    	    		// The sponMS code is mapped like this: "1" gives sponMS 1 and sponSAP 1,
	    	    		// "2" gives 1 and 0, "3" gives 0 and 1, and null or "0" gives 0 and 0; any
	    	    		// other value calls neither setter.
	    	    		if ((sponMS != null) && !(sponMS.equalsIgnoreCase("0")))
	    	    		{
	    	    		    if (sponMS.equalsIgnoreCase("1"))
	    	    		    {
	    	    		    	t.setSponMS("1");
	    	    		    	t.setSponSAP("1");
	    	    		    }
	    	    		    else if (sponMS.equalsIgnoreCase("2"))
	    	    		    {
	    	    		    	t.setSponMS("1");
	    	    		    	t.setSponSAP("0");
	    	    		    }
	    	    		    else if (sponMS.equalsIgnoreCase("3"))
	    	    		    {
	    	    		    	t.setSponMS("0");
	    	    		    	t.setSponSAP("1");
	    	    		    }
	    	    		}
	    	    		else
	    	    		{
	    	    			t.setSponMS("0");
	    	    			t.setSponSAP("0");
	    	    		}
	                    
	    	    		// These global banner settings are set again for each Tournament tag, so
	    	    		// the last tournament in the document decides their final values.
	    	    		Constants.SetBannerUsage(("1".equals(parser.getAttributeValue(null, "androidPromoBanner"))));
	    	    		Constants.SetBannerUrl(parser.getAttributeValue(null, "promoBannerUrl"));
	                    
	                } else if(startTagName.equals("Court")){	                	
	                	
	                	// Court and PDF tags are attached to the tournament whose tag is currently
	                	// open.
	                	t.addCourt(parser.getAttributeValue(null, "courtId"), parser.getAttributeValue(null, "name"));
	                	
	                } else if(startTagName.equals("PDF")){
	                	
	                	t.addDrawPDFs(parser.getAttributeValue(null, "eventType"), parser.getAttributeValue(null, "atpDrawUrl"), parser.getAttributeValue(null, "wtaDrawUrl"));
	                }
	                break;
	 
	                // End of tag
	            case XmlPullParser.END_TAG:
	                // Get the tag name where
	                String endTagName = parser.getName();
	 
	                // Match the tag name and perform related features
	                if (endTagName.equals("Tournament")){
	                	list.add(t);
	                	t = new Tournament();
	                }
	                break;
	 
	            default:
	                break;
	            }
	 
	            // Get the next event
	            evtType = parser.next();
	        }
	        
        } catch (XmlPullParserException e) {
        	displayErrorMessage(e.getMessage());
        	list = null;
		} catch (IOException e) {
			displayErrorMessage(e.getMessage());
			list = null;
		} catch (IllegalArgumentException e) {
			displayErrorMessage(e.getMessage());
			list = null;
		}
        
        // Collections.sort is stable, so tournaments in groups "G" or "D" move ahead of all others
        // while each part keeps its document order.
        if(list != null && list.size() > 0){
        	Collections.sort(list, new Comparator<Tournament>() {

				@Override
				public int compare(Tournament a, Tournament b) {
					boolean aFirst = a.getGroup().equals("G") || a.getGroup().equals("D");
					boolean bFirst = b.getGroup().equals("G") || b.getGroup().equals("D");
					// Arguments are swapped so that true sorts first: a in "G" and b in "W" gives
					// compare(false, true) = -1, which puts a before b.
					return Boolean.compare(bFirst, aFirst);
				}
			});
        }
        
        return list;

	}
	
	 //--------------------------
    // Listener methods
    //--------------------------
 
    public synchronized void addEventListener(TournamentsModelListener listener) 
    {
        _listeners.add(listener);
    }
 
    public synchronized void removeEventListener(TournamentsModelListener listener)   
    {
    	_listeners.remove(listener);
    }
    
 
    /**
     * Notifies all listeners that the tournaments were received.
     */
 
    private synchronized void fireTournamentsReceivedEvent() {
 
    	TournamentsModelListener listener = null;
		
		for(Iterator i = _listeners.iterator(); i.hasNext();){
			listener = (TournamentsModelListener)i.next();
			
			listener.onTournamentsReceived();
		}
		
		listener = null;
    }
    
    /**
     * Notifies all listeners of an error.
     */
 
    private synchronized void fireErrorEvent() {
 
    	TournamentsModelListener listener = null;
		
		for(Iterator i = _listeners.iterator(); i.hasNext();){
			listener = (TournamentsModelListener)i.next();
			
			listener.onError();
		}
		
		listener = null;
    }
    
    

}
