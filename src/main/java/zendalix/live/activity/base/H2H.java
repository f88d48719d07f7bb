/*
 * Shows a head-to-head comparison for one match out of a list. The intent supplies the four player
 * ids, the ordered match ids and a parallel list of player-id arrays, and H2HModel is started with
 * the ids. When the model notifies this observer, updateH2H fills the table on the UI thread and
 * closes the model. Swipes and the prev/next images both call recreateActivity, which replaces
 * this activity with a new instance for the neighbouring match and wraps at either end;
 * finishedLoading gates that navigation and tells onDestroy whether the model still needs closing.
 */
package zendalix.live.activity.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import zendalix.live.PTLApplication;
import zendalix.live.R;
import zendalix.live.enums.IsBackKeyPressed;
import zendalix.live.enums.RootActivity;
import zendalix.live.model.H2HModel;
import zendalix.live.utils.ParcelableArrayList;
import zendalix.live.utils.activity.ActivityBase;
import zendalix.live.view.DotView;
import zendalix.live.view.NavBar;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class H2H extends ActivityBase implements Observer
{
private NavBar navBar;
private H2HModel h2hmodel;
private ProgressBar h2hPB;
private String t1p1, t2p1, t1p2, t2p2, currentMatchId;
private ArrayList<String> matchIDs;
/**
 * Parallel to matchIDs: entry i holds match i's ids in the order team 1 player 1, team 1 player 2,
 * team 2 player 1, team 2 player 2, as recreateActivity reads them.
 */
private ArrayList<String[]> playersIDs;
private DotView dotview;
private GestureDetector detector;
private ListView h2hLV;
private RelativeLayout layoutRoot;
private boolean initLoad  = true;
private String tournamentName;
/**
 * Stays false until updateH2H has posted its UI work and closed the model; recreateActivity
 * ignores navigation until then, and onDestroy closes the model only while it is still false.
 */
boolean finishedLoading;

@Override
protected void onCreate(Bundle savedInstanceState)
{
    super.onCreate(savedInstanceState);

    Intent intent = getIntent();
    finishedLoading = false;
    detector = new GestureDetector(this, new SwipeGestureDetector());
    tournamentName = intent.getStringExtra("tournamentName");
    t1p1 = intent.getStringExtra("t1p1");
    t2p1 = intent.getStringExtra("t2p1");
    t1p2 = intent.getStringExtra("t1p2");
    t2p2 = intent.getStringExtra("t2p2");
    currentMatchId = intent.getStringExtra("matchid");
    // The match ids arrive wrapped in ParcelableArrayList; recreateActivity wraps them again the
    // same way, so each new instance reads the same list.
    ParcelableArrayList matchIdsArrayList = intent.getParcelableExtra("matchesList");
    matchIDs = (ArrayList)matchIdsArrayList.getArrayList();
    playersIDs = (ArrayList)intent.getSerializableExtra("players");
    
    setContentView(R.layout.h2hform);
    navBar = (NavBar)findViewById(R.id.NavBar);
    navBar.setTitle(tournamentName);
    navBar.setBackButtonTitle("Back");
    navBar.setIsBackButtonVisible(true);
    navBar.setIsRefreshButtonVisible(false);
    navBar.setSelectedItem(RootActivity.None);
    
    ImageView prevBtn = (ImageView)findViewById(R.id.bioPrev);
    ImageView nextBtn = (ImageView)findViewById(R.id.bioNext);
    
    // The listener fires on each touch event the image receives and returns false, so the event is
    // not consumed; recreateActivity does nothing until loading has finished.
    prevBtn.setOnTouchListener(new View.OnTouchListener() {
   	  
  	    public boolean onTouch(View v, MotionEvent event)  
  	    {  
  	    	recreateActivity(false);
  	    	return false;  
  	    }  
  	 });  
    
    nextBtn.setOnTouchListener(new View.OnTouchListener() {
    
    	public boolean onTouch(View v, MotionEvent event)  
        {  
    		recreateActivity(true);
        	return false;  
        }  
     });  
    
    //Dot view
 int ind = matchIDs.indexOf(currentMatchId);
    dotview = (DotView)findViewById(R.id.HToHDotView);
    dotview.drawDots(matchIDs.size(), ind);

    // Gets the model and namely the data
    h2hmodel = new H2HModel(this);
    h2hmodel.addObserver(this);

    // Init takes team 1 player 1, team 2 player 1, then the two partners; when the model notifies
    // its observers, update runs updateH2H.
    h2hmodel.Init(t1p1, t2p1, t1p2, t2p2);
}


/**
 * Starts a fresh H2H with the same tournament, match list and player list plus the chosen match's
 * ids, finishes this one, and slides in from the side matching the direction. Example: with three
 * matches and the current one at index 2, next opens index 0 and previous opens index 1.
 */
public void recreateActivity(boolean isNext)
{
    if (!finishedLoading) { return; }
    int nextIndex = 0;
    int animIn = 0, animOut = 0;
    if (isNext) {
        nextIndex = getNextMatchIndex(currentMatchId);
        animIn = R.anim.slide_in_right;
        animOut = R.anim.slide_out_left;
    } else {
        nextIndex = getPreviousMatchIndex(currentMatchId);
        animIn = R.anim.slide_in_left;
        animOut = R.anim.slide_out_right;
    }
    
    // Both helpers return 0 for an unknown match or a list of at most one entry, so with a single
    // match, navigation reloads that same match.
    String[] nextPlayers = playersIDs.get(nextIndex);
    String nextMatchID = matchIDs.get(nextIndex);

    Intent intent = new Intent(this, H2H.class);
    intent.putExtra("tournamentName", tournamentName);
    intent.putExtra("t1p1", nextPlayers[0]);
    intent.putExtra("t1p2", nextPlayers[1]);
    intent.putExtra("t2p1", nextPlayers[2]);
    intent.putExtra("t2p2", nextPlayers[3]);
    intent.putExtra("matchid", nextMatchID);
    ParcelableArrayList matchIds = new ParcelableArrayList(matchIDs);
    intent.putExtra("matchesList", matchIds);
    intent.putExtra("players", playersIDs);
    finish();
    PTLApplication.getPTLApplication(getApplicationContext()).constants.isBackKeyPressed = IsBackKeyPressed.True;
    startActivity(intent);
   
    // overridePendingTransition is called right after startActivity so the chosen slides apply:
    // next enters from the right, previous from the left.
    overridePendingTransition(animIn, animOut);
}


/**
 * Returns the index after matchID, wrapping past the last entry to 0; a null or single-entry list,
 * or an id not in the list, also yields 0. Example: size 4, index 3 gives 0, index 1 gives 2.
 */
private int getNextMatchIndex(String matchID) {
    int targetIndex = 0;
    if (matchIDs == null || matchIDs.size() <= 1) {
        return 0;
    }
    
    int currentIndex = matchIDs.indexOf(matchID);
    if (currentIndex == -1) {
        return 0;
    }
    else if ((currentIndex + 1) < matchIDs.size()) {
        targetIndex = currentIndex + 1;
    }

    return targetIndex;
}


/**
 * Mirror of getNextMatchIndex, wrapping from 0 to the last entry. Example: size 4, index 0 gives
 * 3, index 2 gives 1; null, single-entry lists and unknown ids give 0.
 */
private int getPreviousMatchIndex(String matchID) {
    int targetIndex = 0;
    if (matchIDs == null || matchIDs.size() <= 1) {
        return 0;
    }
    
    int currentIndex = matchIDs.indexOf(matchID);

    if (currentIndex == -1) {
        return 0;
    }
    else 
    {
        if ((currentIndex - 1) < 0)
        {
            targetIndex = matchIDs.size() - 1;
        }
        else
        {
            targetIndex = currentIndex - 1;
        }
    }

    return targetIndex;
}

@Override
protected void onDestroy()
{
	super.onDestroy();
	// Left before updateH2H ran: its observer and feed are dropped here instead.
	h2hmodel.deleteObserver(this);
	if (!finishedLoading)
		h2hmodel.closeModel();
}

public void onConfigurationChanged(Configuration configuration)
{
	super.onConfigurationChanged(configuration);
}

public void update(Observable observable, Object data)
{
	// Notifications from any other Observable are ignored; data is unused because updateH2H reads
	// everything through the model's getters.
	if (observable == h2hmodel)
	{
		updateH2H();
	}
}

//Returns ( "ee pp / ee pp" )depending on bools true / false 
String initials(Boolean t1,String[] values)
{
	// With t1 the names come from values[4..7], otherwise from values[8..11]. Example:
	// "Ann","Bell","Cy","Dee" gives "AB / CD"; a player with either name empty is skipped, so an
	// empty first player leaves just " / CD".
	String str = "";
	
	//Player 1
	if (t1)
	{	
		if (values[4].length()>0 && values[5].length()>0)
			str+= String.format("%s%s", values[4].charAt(0), values[5].charAt(0));
		//Player 2
		if (values[6].length()>0 && values[7].length()>0)
			str+= String.format(" / %s%s", values[6].charAt(0), values[7].charAt(0));		
	}
	else
	{
		if (values[8].length()>0 && values[9].length()>0)
			str+= String.format("%s%s", values[8].charAt(0), values[9].charAt(0));
		//Player 2
		if (values[10].length()>0 && values[11].length()>0)
			str+= String.format(" / %s%s", values[10].charAt(0), values[11].charAt(0));
	}
	return str;
}

//Sets the view with id to the string, and hides it when the string empty
private void setText(int id, String str)
{
	// Any exception, such as a missing view or a parent that is not a TableRow, is swallowed and
	// leaves the row as it was.
	try		
	{
		TextView txtView = ((TextView) findViewById(id));
		txtView.setText(str);
		TableRow tableRow = (TableRow)txtView.getParent();
		// Hiding the whole parent row removes empty fields from the table, which also keeps them
		// out of the alternating colours in updateH2H.
		if (txtView.length() > 0) { tableRow.setVisibility(View.VISIBLE); }
		else { tableRow.setVisibility(View.GONE); }
	}
	catch (Exception exc) {}
}

//Sets values in the GUI
private void updateH2H()
{
	// The three results are held in finals before the runnable is posted, so the UI code keeps
	// these references after the model is closed below.
	final String[] values = h2hmodel.getValues();
	final String[] h2hval = h2hmodel.getH2hval();
	final ArrayList<String> h2hres = h2hmodel.getH2hres();
	
	// runOnUiThread runs the block at once when already on the UI thread, otherwise it queues it;
	// either way finishedLoading is set after posting.
	runOnUiThread(new Runnable()
	{
		public void run()
		{
			// One catch wraps the whole fill, so a failure on any field, such as a short values
			// array, leaves every later field and row unset.
			try
			{
				//Not found?
				String team1 = "Not found";
				String team1Partner = "";
				String team2 = "Not found";
				String team2Partner = "";
				
				// "N/F" in the first-name slot keeps the "Not found" label. A partner is added
				// only when that first name has at least two characters. Example:
				// "Ann","Bell","Cy","Dee" gives "Ann Bell/Cy Dee".
				if (!values[4].equals("N/F")) {
                    team1 = String.format("%s %s", values[4], values[5]);
                    if (values[6] != null && values[6].length() >= 2) {
                        team1Partner = String.format("/%s %s", values[6],
                                values[7]);
                    }
				}
				if (!values[8].equals("N/F")) {
                    team2 = String.format("%s %s", values[8], values[9]);
                    if (values[10] != null && values[10].length() >= 2) {
                        team2Partner = String.format("/%s %s", values[10],
                                values[11]);
                    }
				}

                setText(R.id.oneTeam, team1.concat(team1Partner));
                setText(R.id.twoTeam, team2.concat(team2Partner));
			
				setText(R.id.Initials1TextView, initials(true, values));
				setText(R.id.Initials2TextView, initials(false, values));
						
				setText(R.id.Record1TextView, h2hval[0]);
				setText(R.id.Record2TextView, h2hval[1]);
				
				// From here values come in pairs: the even index fills team 1's column and the odd
				// one after it fills team 2's, through values[38] and values[39].
				setText(R.id.Ranking1TextView, values[16]);
				setText(R.id.Ranking2TextView, values[17]);
				
				setText(R.id.Age1TextView, values[18]);
				setText(R.id.Age2TextView, values[19]);
				
				setText(R.id.Birthplace1TextView, values[20]);
				setText(R.id.Birthplace2TextView, values[21]);
				
				setText(R.id.Residence1TextView, values[22]);
				setText(R.id.Residence2TextView, values[23]);
				
				setText(R.id.Height1TextView, values[24]);
				setText(R.id.Height2TextView, values[25]);
				
				setText(R.id.Weight1TextView, values[26]);
				setText(R.id.Weight2TextView, values[27]);
				
				setText(R.id.Plays1TextView, values[28]);
				setText(R.id.Plays2TextView, values[29]);
				
				setText(R.id.TurnedPro1TextView, values[30]);
				setText(R.id.TurnedPro2TextView, values[31]);
				
				setText(R.id.YTDWonLost1TextView, values[32]);
				setText(R.id.YTDWonLost2TextView, values[33]);
				
				setText(R.id.YTDTites1TextView, values[34]);
				setText(R.id.YTDTites2TextView, values[35]);
				
				setText(R.id.CareerTitles1TextView, values[36]);
				setText(R.id.CareerTitles2TextView, values[37]);
				
				setText(R.id.CareerPrizeMoney1TextView, values[38]);
				setText(R.id.CareerPrizeMoney2TextView, values[39]);
				
				//Table Colors
				TableLayout h2htable = (TableLayout)findViewById(R.id.H2HTable); 	//Table
				// TableRow14 is the boundary: rows before it are recoloured, and rows after it are
				// the dynamic results rebuilt below.
				TableRow table14 = (TableRow)h2htable.findViewById(R.id.TableRow14); 		//Previous Results Headline
	            int table14Index = h2htable.indexOfChild(table14);					//Where to color till
	            Boolean over = false;												//Used to color every other row
				// Children 0 and 1 are left uncoloured. Among the rest, only visible rows flip the
				// colour, so rows hidden by setText do not break the alternation. Example: if
				// child 3 is GONE, child 2 turns grey and child 4 black.
				for (int i = 2; i < table14Index; i++)
				{
					TableRow row = (TableRow)h2htable.getChildAt(i);
					if(row.getVisibility() != View.GONE)
					{	
						//Every other row
						over = !over;
						if(over) 	{ row.setBackgroundColor(0xFF353535); }
						else 		{ row.setBackgroundColor(0xFF000000); }
					}
				}
				//Previous H2H Headline text
				TextView previousResultsHeader = (TextView)table14.findViewById(R.id.PreviousResultsTextView); 
				if(h2hres.size() == 0)
				{ previousResultsHeader.setText(getResources().getString(R.string.first_meeting)); }
				else
				{ previousResultsHeader.setText(getResources().getString(R.string.previous_results)); }
				
				//Dispose of any previous dynamically created h2h records
				if (h2htable.getChildCount() - 1 != table14Index)
				{
					// Rows after TableRow14 are removed from the last child down, so each removal
					// leaves the remaining indices valid.
					for (int i = h2htable.getChildCount() - 1; i > table14Index; i--)
					{
						h2htable.removeViewAt(i);
					}
				}
				
				//Create result text in color every other row
				for (int i = 0; i < h2hres.size(); i++)
				{
					// Each result is a "~"-separated record. Fields 1 and 3 are dropped and the
					// rest are joined with a space after each. Example: "a~b~c~d~e" becomes "a c e
					// ".
					String[] hres = h2hres.get(i).split("~");
					String outText = "";
					//Construct h2h text
					for (int b = 0; b < hres.length; b++)
					{	//Add it, except fields 1 and 3
						if (!(b == 3 || b == 1))
							outText += hres[b] + " ";
					}
					
					//Creates rows to hold manually modified views
					TableRow trow = new TableRow(h2htable.getContext());
					// Odd result rows get grey and even rows keep the default background, so the
					// results alternate starting with the default.
					if (i % 2 == 1)
						trow.setBackgroundColor(0xFF353535);
					//Creates text view with bold text
					TextView tview = new TextView(h2htable.getContext());
					SpannableString sstr = new SpannableString(outText);
					StyleSpan bold = new StyleSpan(android.graphics.Typeface.BOLD);
					sstr.setSpan(bold, 0, outText.length(), 0);
					tview.setText(sstr);
					
					//Sets layout
					TableRow.LayoutParams layoutParams = new TableRow.LayoutParams();
					layoutParams.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
					layoutParams.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
					// A span of 3 lets the single text view cover three table columns; two minimum
					// lines and end ellipsis give each result row at least two lines and cut
					// overflowing text.
					layoutParams.span = 3;
					layoutParams.weight = 1;
					tview.setGravity(Gravity.CENTER_VERTICAL);
					tview.setTextSize(11);
			        tview.setMinLines(2);
			        tview.setEllipsize(TextUtils.TruncateAt.END);
					tview.setLayoutParams(layoutParams);
					
					//Adds view to table
					trow.addView(tview);
					h2htable.addView(trow);
				}
			}
			catch (Exception exc) { }
			
		}
	});
	// The observer is removed and the model closed right after the post, so no further
	// notification reaches this activity; onDestroy checks finishedLoading so the model is not
	// closed again.
	h2hmodel.deleteObserver(this);
	h2hmodel.closeModel();
	
	finishedLoading = true;
}


@Override
public boolean dispatchTouchEvent(MotionEvent me)
{
	// Every touch goes to the swipe detector first, even ones a child view will consume; the
	// detector's result never stops normal dispatch.
	detector.onTouchEvent(me);
	return super.dispatchTouchEvent(me);
}

//Detector of left / right screen swipe
class SwipeGestureDetector extends GestureDetector.SimpleOnGestureListener
{
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;


    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        // A fling drifting more than 250 px vertically is ignored. Otherwise, a move over 120 px
        // left at over 200 px/s opens the next match and the same to the right opens the previous
        // one. Example: x from 400 to 250 at velocityX -900 is 150 px left, so next.
        if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
    	{
        	return super.onFling(e1, e2, velocityX, velocityY);
    	}
        else if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
        {
        	recreateActivity(true);	
        }
        else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
        {
            recreateActivity(false);
        }
    	return super.onFling(e1, e2, velocityX, velocityY);
    }
}
}
