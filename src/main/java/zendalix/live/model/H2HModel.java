/*
 * Loads head-to-head data and a player bio, either for a match or for an explicit player pairing,
 * and exposes them through getters once observers are notified. Either Init overload replaces the
 * FeedConnection and registers the model as listener. onDataReceived parses the reply, splits the
 * bio text on "~" into values and the win-loss text on "-" into h2hval, and collects each results
 * row's csv in h2hres. Observers are notified with no argument and read the arrays themselves.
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

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Observable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class H2HModel extends Observable implements WebServiceListener
{
	private FeedConnection fConnection;
	private String[] values;
	private String[] h2hval;
	/**
	 * Rebuilt empty at the start of each payload, so rows never carry over between refreshes.
	 */
	private ArrayList<String> h2hres;
	private Context context;
	private Handler handler;

	public H2HModel(Context context)
	{
		this.context = context;
		handler = new Handler(Looper.getMainLooper());
	}

	// Initializes the feed to get the H2H details of a match
	public void Init(String matchId, String tournamentId, String tournamentYear)
	{
		if(fConnection != null)
			fConnection.closeConnection();
		fConnection = new FeedConnection(context);
		fConnection.addEventListener(this);
		
		String url =  String.format("%s/Long/GetBioAndH2H.aspx?year=%s&id=%s&mId=%s", 
				"http://ws.scorefeed.example/LiveScoreSystem/M", tournamentYear, tournamentId, matchId);
	
		// Initialize the connection...
		fConnection.initWithUrl(url, 0, false);
		
		// Start the timer thread
		fConnection.startTimer(false);
	}
	
	// Initializes the feed to get the H2H details for a player combination
	public void Init(String team1Player1, String team2Player1, String team1Player2, String team2Player2)
	{
		String url = null;
		
		// Both first players are required. Otherwise url stays null and the current connection is
		// left untouched.
		if(team1Player1 != null && team2Player1 != null ) 
		{
			String t1p1 = "t1p1=".concat(team1Player1);
			String t1p2 = "";
			String t2p1 = "&t2p1=".concat(team2Player1);
			String t2p2 = "";
			// Second players are added only when both are non-empty, so a half-filled pair is sent
			// as singles.
			if(team1Player2 != null && team1Player2.length() > 0 && team2Player2 != null && team2Player2.length() > 0)
			{
				// Doubles players valid. So, we add player2 information too
				t1p2 = "&t1p2=".concat(team1Player2);
				t2p2 = "&t2p2=".concat(team2Player2);
			}
			
			// Parameters go out as t1p1, t1p2, t2p1, t2p2; players "A" and "B" alone give
			// t1p1=A&t2p1=B.
			url = String.format("%s/Long/GetBioAndH2HByPlayerId.aspx?%s%s%s%s", 
					"http://ws.scorefeed.example/LiveScoreSystem/M",t1p1, t1p2, t2p1, t2p2);
		}
		
		if(url != null)
		{
			if(fConnection != null)
				fConnection.closeConnection();
			fConnection = new FeedConnection(context);
			fConnection.addEventListener(this);
			
			// Initialize the feed...
			fConnection.initWithUrl(url, 0, false);
			
			// start the timer thread ...
			fConnection.startTimer(false);
		}
	}
	
	private void displayErrorMessage(String message)
	{
		handler.post(new Runnable() {
			   public void run() {
				   Toast.makeText(context.getApplicationContext(),  message, Toast.LENGTH_LONG).show();
			   }
			});
	}
	
	/**
	 * function to request Data from the server 
	 */
	public void requestData()
	{
		if(fConnection != null)
			fConnection.refresh();
	}
	
	/**
	 * function to close the model's connection
	 */
	public void closeModel()
	{
		if(fConnection != null)
			fConnection.closeConnection();
		fConnection = null;
	}
	
	/**
	 * One-based: with h2hval ["5", "3"], index 1 gives "5" and 2 gives "3". Index 0, an
	 * out-of-range index or a null array yields an empty string.
	 */
	public String getRecord(int index)
	{
		try
		{
			return getH2hval()[index-1];
		}
		catch(Exception ex)
		{
			return "";
		}
	}

	@Override
	public void onDataReceived(DataReceivedEvent e)
	{
		String data = e.getData();
		String csv = "";
		String h2hwl = "";
		
		setH2hres(new ArrayList<String>());
		
		try
		{
			if(data == null || data.length() == 0)
				throw new IllegalArgumentException("Data model error. No data received.");
			
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			
			xpp.setInput(new StringReader ( data ));
			int eventType = xpp.getEventType();
			
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				// If several Bio or H2H tags appear, the last one's attribute wins.
				if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("Bio"))
				{
					// Extract the Bio
					csv = xpp.getAttributeValue(null, "csv");
				}
				else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("H2H"))
				{
					// Extract the H2HWL
					h2hwl= xpp.getAttributeValue(null, "h2HWL");
				}
				else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("H2HResults"))
				{
					// Extract the H2H Results 
					getH2hres().add(xpp.getAttributeValue(null, "csv"));
				}
				
				eventType = xpp.next();
			}
		}
		catch(XmlPullParserException xmle)
		{
			displayErrorMessage(xmle.getMessage());
		}
		catch(IOException io)
		{
			displayErrorMessage(io.getMessage());
		}
		catch(IllegalArgumentException ie)
		{
			displayErrorMessage(ie.getMessage());
		}

		// Runs even after a caught error. When no tag was seen the strings stay empty, and each
		// split yields one empty element.
		setH2hval(h2hwl.split("-"));
		setValues(csv.split("~"));
		setChanged();
		// No argument is passed; observers read getValues, getH2hval and getH2hres.
		notifyObservers();
	}

	@Override
	public void onError(ErrorEvent e)
	{
		return;
	}
	
	private void setH2hval(String[] h2hval) {
		this.h2hval = h2hval;
	}


	public String[] getH2hval() {
		return h2hval;
	}

	private void setValues(String[] values) {
		this.values = values;
	}

	public String[] getValues() {
		return values;
	}
	
	private void setH2hres(ArrayList<String> h2hres) {
		this.h2hres = h2hres;
	}


	public ArrayList<String> getH2hres() {
		return h2hres;
	}

}
