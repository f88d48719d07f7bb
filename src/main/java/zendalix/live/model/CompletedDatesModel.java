/*
 * Fetches a tournament's completed dates from a feed and publishes them to observers as a map from
 * day sequence number to date text. init points a FeedConnection at the request and registers the
 * model as its listener. Each payload arrives in onDataReceived, is parsed by parseXML, stored in
 * dates and pushed to observers. Parse failures show a toast and still publish whatever was
 * gathered.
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
import java.util.Observable;
import java.util.TreeMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class CompletedDatesModel extends Observable implements WebServiceListener
{
	private FeedConnection completedDatesFeed;
	/**
	 * Null until the first payload arrives. TreeMap keeps keys ascending, so dSeq 3 then 1
	 * iterates as 1, 3.
	 */
	private TreeMap<Integer, String> dates;
	private Context context;
	/**
	 * Bound to the main looper so toasts posted from any thread show on the UI thread.
	 */
	private Handler handler;

	public CompletedDatesModel(Context context)
	{
		this.context = context;
		dates = null;
		handler = new Handler(Looper.getMainLooper());
	}
	
	public void init(String tournamentYear, String tournamentId)
	{
		String url;
		url = String.format("%s/Medium/GetCompletedDates.aspx?year=%s&id=%s", 
			"http://ws.scorefeed.example/LiveScoreSystem/M", tournamentYear, tournamentId);

		// The previous connection is closed before the field is replaced, since no reference to it
		// would remain.
		if(completedDatesFeed != null)
			completedDatesFeed.closeConnection();
		
		completedDatesFeed = new FeedConnection(context);
		completedDatesFeed.addEventListener(this);
		completedDatesFeed.initWithUrl(url, 0, false);
		completedDatesFeed.startTimer(false);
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
	 * Call only after init and before closeModel, since the feed is used without a null check.
	 */
	public void requestData()
	{
		completedDatesFeed.refresh();
	}
	
	public void stopRefreshing()
	{
		if(completedDatesFeed != null)
			completedDatesFeed.setIsInBackground(true);
	}
	
	public void resumeRefreshing()
	{
		if(completedDatesFeed != null)
			completedDatesFeed.setIsInBackground(false);
	}

	public void closeModel()
	{
		if(completedDatesFeed != null)
		{
			completedDatesFeed.closeConnection(); 
			completedDatesFeed = null;
		}
	}
	
	public TreeMap<Integer, String> getDates()
	{
		return dates;
	}
	
	private TreeMap<Integer, String> parseXML(String data)
	{
		TreeMap<Integer, String> completedDates = new TreeMap<Integer, String>();
		
		try
		{
			// Empty input becomes an IllegalArgumentException so it reaches the same toast path as
			// parse errors, and an empty map is returned.
			if(data == null || data.length() == 0)
				throw new IllegalArgumentException("Data model error. No data received.");

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();			
			XmlPullParser xpp = factory.newPullParser();
			
			xpp.setInput(new StringReader (data));
			int eventType = xpp.getEventType();
			
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				if(eventType == XmlPullParser.START_TAG)
				{
					if(xpp.getName().equals("Date"))
					{
						String datesequencetext = xpp.getAttributeValue(null, "dSeq");
						String datetext = xpp.getAttributeValue(null, "dVal");
						
						if(datesequencetext != null && datetext != null)
						{
							try
							{
								// A repeated dSeq overwrites the earlier date; a non-numeric one
								// is skipped and parsing goes on.
								completedDates.put(Integer.parseInt(datesequencetext), datetext);
							}
							catch(NumberFormatException nfe)
							{
								// no action
							}
						}
					}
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

		// On any caught error the map holds only the dates read before it.
		return completedDates;
	}

	@Override
	public void onDataReceived(DataReceivedEvent e)
	{
		// Observers receive the new map as the argument, and can also read it later through
		// getDates.
		dates = parseXML(e.getData());
		setChanged();
		notifyObservers(dates);
	}

	@Override
	public void onError(ErrorEvent e)
	{
		// Do nothing
		return;
	}
}
