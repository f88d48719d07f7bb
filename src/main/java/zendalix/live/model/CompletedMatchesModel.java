/*
 * Fetches the completed matches for one tournament day, decrypts the payload and groups the
 * matches by round for observers. init opens a FeedConnection for the year, tournament and day
 * sequence and registers the model as listener. onDataReceived decrypts with CryptRoutines,
 * parseXML builds the groups, and observers get the resulting map. Groups are keyed by a display
 * order from getDisplayOrder, so iterating the map yields rounds in that order, and getMatchesList
 * flattens them the same way. stopRefreshing and resumeRefreshing toggle the feed's background
 * flag.
 */
package zendalix.live.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import zendalix.live.PTLApplication;
import zendalix.live.classes.CompletedMatchDetails;
import zendalix.live.classes.CompletedRoundMatches;
import zendalix.live.communication.FeedConnection;
import zendalix.live.communication.WebServiceListener;
import zendalix.live.communication.eventobject.DataReceivedEvent;
import zendalix.live.communication.eventobject.ErrorEvent;
import zendalix.live.utils.CryptRoutines;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Observable;
import java.util.TreeMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class CompletedMatchesModel extends Observable implements WebServiceListener
{
	private FeedConnection completedMatchesFeed;
	/**
	 * Null until the first payload. Keyed by display order, each value holds every match of one
	 * draw order and round.
	 */
	private TreeMap<Integer, CompletedRoundMatches> matches;
	private Context context;
	private Handler handler;
	
	public CompletedMatchesModel(Context context)
	{
		this.context = context;
		matches = null;
		handler = new Handler(Looper.getMainLooper());
	}
	
	public void init(String tournamentYear, String tournamentId, String dateSequenceId)
	{
		String url;
		url = String.format("%s/Medium/GetCompResPerDateSeq.aspx?year=%s&id=%s&dSeq=%s", 
				"http://ws.scorefeed.example/LiveScoreSystem/M", tournamentYear, tournamentId, dateSequenceId);

		// The previous connection is closed before the field is overwritten and lost.
		if(completedMatchesFeed != null)
			completedMatchesFeed.closeConnection();

		completedMatchesFeed = new FeedConnection(context);
		completedMatchesFeed.addEventListener(this);
		completedMatchesFeed.initWithUrl(url, 0, true);
		completedMatchesFeed.startTimer(false);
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
		completedMatchesFeed.refresh();
	}
	
	public void stopRefreshing()
	{
		if(completedMatchesFeed != null)
			completedMatchesFeed.setIsInBackground(true);
	}
	
	public void resumeRefreshing()
	{
		if(completedMatchesFeed != null)
			completedMatchesFeed.setIsInBackground(false);
	}
	
	public void closeModel()
	{
		if(completedMatchesFeed != null)
		{
			completedMatchesFeed.closeConnection();
			completedMatchesFeed = null;
		}
	}

	public TreeMap<Integer, CompletedRoundMatches> getMatches()
	{
		return matches;
	}	
	
	/**
	 * Concatenates every group's matches in ascending key order. It needs a payload to have
	 * arrived first, since matches is read without a null check.
	 */
	public ArrayList<CompletedMatchDetails> getMatchesList()
	{
		ArrayList<CompletedMatchDetails> list = new ArrayList<CompletedMatchDetails>();
		
		for(CompletedRoundMatches matchesinRound : matches.values())
		{
			ArrayList<CompletedMatchDetails> matchesList = matchesinRound.getMatches();
			list.addAll(matchesList);
		}

		return list;
	}
	
	private TreeMap<Integer, CompletedRoundMatches> parseXML(String data)
	{
		TreeMap<Integer, CompletedRoundMatches> completedMatches = new TreeMap<Integer, CompletedRoundMatches>();
		
		try
		{
			if(data == null || data.length() == 0)
				throw new IllegalArgumentException("Data model error. No data received.");

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();			
			XmlPullParser xpp = factory.newPullParser();
			
			xpp.setInput(new StringReader(data));
			int eventType = xpp.getEventType();
			
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				if(eventType == XmlPullParser.START_TAG)
				{
					// Only Match start tags are read; nesting and other elements are ignored.
					if(xpp.getName().equals("Match"))
					{
						String matchId = xpp.getAttributeValue(null, "matchId");
						String draw = xpp.getAttributeValue(null, "draw");
						String drawOrder = xpp.getAttributeValue(null, "drawOrder");
						String round = xpp.getAttributeValue(null, "rnd");
						String csv = xpp.getAttributeValue(null, "csv");
						String numSets = xpp.getAttributeValue(null, "numSets");
						
						// Matches with missing attributes are skipped
						if(matchId != null && draw != null && drawOrder != null && round != null && csv != null && numSets != null)
						{
							// A non-numeric numSets throws NumberFormatException, which is an
							// IllegalArgumentException. The catch below then shows its message,
							// parsing stops, and the matches gathered so far are returned.
							CompletedMatchDetails match = new CompletedMatchDetails(matchId, draw, drawOrder, round, csv,
									Integer.parseInt(numSets));
							
							addMatchToList(completedMatches, match, round, draw, drawOrder);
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

		return completedMatches;
	}
	
	private void addMatchToList(TreeMap<Integer, CompletedRoundMatches> completedMatches, CompletedMatchDetails match, String round, String draw, String drawOrder)
	{
		if(completedMatches == null)
			completedMatches = new TreeMap<Integer, CompletedRoundMatches>();
		
		int displayOrder = getDisplayOrder(drawOrder, round);
		CompletedRoundMatches roundMatches = null;
		
		// A match joins an existing group with the same key. Otherwise a new group is made from
		// this match's draw and round, and those values then label it for later matches.
		if(completedMatches.containsKey(displayOrder))
		{
			roundMatches = completedMatches.get(displayOrder);
		}
		else
		{
			roundMatches = new CompletedRoundMatches(context, draw, round);
		}
		
		roundMatches.AddMatch(match);
		// put is needed for a new group; for an existing one it stores the same object again.
		completedMatches.put(displayOrder, roundMatches);
	}

	/**
	 * The key is drawOrder*1000 + roundOrder*10. For example, drawOrder "2" with a round order of
	 * 3 gives 2030, so draw order sorts first and round second.
	 */
	private int getDisplayOrder(String drawOrder, String round)
	{
		int drawOrderNumber = 0;
		try
		{
			drawOrderNumber = Integer.parseInt(drawOrder);
		}
		catch(Exception e)
		{
			// A missing or non-numeric draw order falls back to 12, giving 12000 plus the round
			// part. That sorts after draw orders 0 to 11 as long as the round part stays below
			// 1000.
			drawOrderNumber = 12;
		}
		
		// The round order comes from the application's shared constants, looked up by the round
		// text.
		int roundOrder = PTLApplication.getPTLApplication(context.getApplicationContext()).constants.getRoundOrderValue(round);
		
		return ((drawOrderNumber * 1000) + (roundOrder * 10));
	}

	@Override
	public void onDataReceived(DataReceivedEvent e)
	{
		CryptRoutines cr=new CryptRoutines();   
		// The payload is decrypted before parsing, so parseXML never sees the raw feed text.
		String data = cr.Decrypt(e.getData());
		matches = parseXML(data);
		setChanged();
		// Observers get the map as the argument; it is also available through getMatches.
		notifyObservers(matches);
	}

	@Override
	public void onError(ErrorEvent e)
	{
		// Do Nothing
		return;
	}
}
