package zendalix.live.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zendalix.live.PTLApplication;
import zendalix.live.R;
import zendalix.live.activity.base.ScoreBoard;
import zendalix.live.classes.OneDaySchedule;
import zendalix.live.classes.ScheduledMatchDetails;
import zendalix.live.classes.ScheduledMatchesGroup;
import zendalix.live.classes.Tournament;
import zendalix.live.model.ScheduleModel;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.Observable;
import java.util.Observer;

public class ScheduleView extends LinearLayout implements Observer, View.OnClickListener {
	
	/*ScheduleModel for getting current schedule*/
	private ScheduleModel scheduleModel;
	/*The list of schedule days*/
	private ArrayList<OneDaySchedule> schedule;
	/*The next date button*/
	private Button nextDateButton;
	/*The previous date button*/
	private Button prevDateButton;
	/*The text view on top of schedule view indicating what day is displayed*/
	private TextView dateTextView;
	/*The list view to display the schedule*/
	private ListView scheduleListView;
	/*Adapter for the list view*/
	private ScheduleAdapter scheduleAdapter;
	/*The context in which this view is used*/
	private Context context;
	/*The day index currently displayed*/
	private int displayedDayIndex = 0;
	/*Indicates whether any refresh activity currently occurs*/
	private boolean refreshing = false;
	/*The current tournament for which this view displays the schedule*/
	private Tournament currentTournament;
	/*Indicates if the view is the default view in the view animator*/
	private boolean visible = false;
	/*The touch listener used to detect gestures for this view*/
	private OnTouchListener onTouchListener = null;
	/*The handler that should be used to post action to UI thread from other threads*/
	final Handler uiHandler = new Handler();
	
	/*
	 * An on click listener for clicking events from all buttons representing a scheduled match.
	 */
	private OnClickListener matchButtonClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The tag holds the ScheduledMatchDetails set in bindMatches, and this listener is
			// only attached to buttons that passed the clickable filter.
			ScheduledMatchDetails match = (ScheduledMatchDetails)v.getTag();
			ScheduleView.this.fireScheduledMatchClickedEvent(match.getT1p1(), match.getT2p1(), match.getT1p2(), match.getT2p2(), match.getMatchId());
		}
	};
	
	/*
	 * The constructor with the mandatory params.
	 */
	public ScheduleView(Context context) {
		super(context);
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.scheduleview, this);
		
		this.context = context;
		
		// Get handlers to all UI elements
		nextDateButton = findViewById(R.id.NextScheduleDateButton);
		prevDateButton = findViewById(R.id.PrevScheduleDateButton);
		dateTextView = findViewById(R.id.ScheduleDateTextView);
		
		// Initial value for the buttons
		nextDateButton.setVisibility(View.INVISIBLE);
		prevDateButton.setVisibility(View.INVISIBLE);
		
		// Registered current instance of this class as the listener 
		nextDateButton.setOnClickListener(this);
		prevDateButton.setOnClickListener(this);
		
		// Initialize schedule adapter
		scheduleAdapter = new ScheduleAdapter(context, R.layout.completedrounditem, new ArrayList<ScheduledMatchesGroup>());
		// Each clear() and add() on the adapter then refreshes the list at once, so a day switch
		// redraws once per group added.
		scheduleAdapter.setNotifyOnChange(true);
		
		// Initialize list view
		scheduleListView = findViewById(R.id.ScheduleListView);
		scheduleListView.setAdapter(scheduleAdapter);
		
		// The context must be a ScoreBoard; the cast throws ClassCastException otherwise, and
		// later casts rely on the same type.
		setOnTouchListeners((ScoreBoard)context);
	}
	
	/*
	 * Sets the main touch listener for this view. Also registers the view and its components to send
	 * received touch events to the given listener
	 */
	public void setOnTouchListeners(OnTouchListener listener)
	{
		// Registers for touch events
		onTouchListener = listener;
		
		RelativeLayout mainLayout = findViewById(R.id.ScheduleLayoutRoot);
		mainLayout.setOnTouchListener(listener);
		// Every view given the shared touch listener also carries this tag under the same key and
		// value; new touchable views should get both.
		this.setTag(R.id.ScheduleLayoutRoot, "ScheduleView");
		
		scheduleListView.setTag(R.id.ScheduleLayoutRoot, "ScheduleView");
		scheduleListView.setOnTouchListener(listener);
		
		RelativeLayout navigationLayout = findViewById(R.id.ScheduleDateNavigationLayout);
		navigationLayout.setTag(R.id.ScheduleLayoutRoot, "ScheduleView");
		navigationLayout.setOnTouchListener(listener);
		// Clicks on this layout also reach onClick, which has no case for its id and does nothing.
		navigationLayout.setOnClickListener(this);
		
		dateTextView.setTag(R.id.ScheduleLayoutRoot, "ScheduleView");
		dateTextView.setOnTouchListener(listener);
		
		nextDateButton.setTag(R.id.ScheduleLayoutRoot, "ScheduleView");
		nextDateButton.setOnTouchListener(listener);
		
		prevDateButton.setTag(R.id.ScheduleLayoutRoot, "ScheduleView");
		prevDateButton.setOnTouchListener(listener);
	}
	
	/*
	 * Initialize the receiver model for getting the tournament schedule
	 */
	private void initScheduleModel()
	{
		// Release the previous model, if any
		if (scheduleModel != null) {
			// The observer is removed before closing, so the old model cannot notify this view
			// afterwards.
			scheduleModel.deleteObserver(this);
			scheduleModel.closeModel();
		}
		scheduleModel = new ScheduleModel(context);
		scheduleModel.addObserver(this);
		// Requires currentTournament to be set; setTournament assigns it just before this call.
		scheduleModel.Init(currentTournament.getYear(), currentTournament.getId());
	}
	
	/*
	 * Sets the current tournament for which this view refreshes schedule data.
	 */
	public void setTournament(Tournament tournament)
	{
		currentTournament = tournament;
		initScheduleModel();
	}
	
	/*
	 * Sets the visibility of the view
	 */
	public void setVisible(boolean vis)
	{
		visible = vis;
	}
	
	/*
	 * Returns the number of schedule days found for the tournament
	 */
	public int getNumberOfDays()
	{
		// Before the first model update the schedule is null and this reports 0 days.
		if (schedule != null)
		{
			return schedule.size();
		}
		else
		{
			return 0;
		}
	}
	
	/*
	 * Returns the position of the schedule day currently displayed 
	 */
	public int getSelectedDayIndex()
	{
		return displayedDayIndex;
	}
	
	/*
	 * Returns the list with all match IDs for the schedule day currently displayed
	 */
	public ArrayList<String> getMatchIDs()
	{
		ArrayList<String> toReturn = new ArrayList<String>();
		// Precondition: the schedule is loaded and holds displayedDayIndex, as the day is read
		// without a check.
		for (ScheduledMatchesGroup group : schedule.get(displayedDayIndex).getMatchGroups())
		{
			for (ScheduledMatchDetails matchDetails : group.getMatches())
			{
				// Placeholders, LD and RD event codes and matches with an unknown team are
				// skipped.
				if (!matchDetails.isPlaceholder() && !matchDetails.getEventCode().equalsIgnoreCase("LD") && !matchDetails.getEventCode().equalsIgnoreCase("RD"))
				{
					if (matchDetails.isKnownT1() && matchDetails.isKnownT2()) {
						toReturn.add(matchDetails.getMatchId());
					}
				}
			}
		}
		
		return toReturn;
	}
	
	/*
	 * Returns the list with all player IDs for the schedule day currently displayed
	 * Each match is represented by a string array that contains: player 1 of team 1, player 2 of team 1, player 1 of team 2 and player 2 of team 2
	 */
	public ArrayList<String[]> getPlayerIDs()
	{
		ArrayList<String[]> toReturn = new ArrayList<String[]>();
		for (ScheduledMatchesGroup group : schedule.get(displayedDayIndex).getMatchGroups())
		{
			for (ScheduledMatchDetails matchDetails : group.getMatches())
			{
				if (!matchDetails.isPlaceholder() && !matchDetails.getEventCode().equalsIgnoreCase("LD") && !matchDetails.getEventCode().equalsIgnoreCase("RD"))
				{
					if (matchDetails.isKnownT1() && matchDetails.isKnownT2()) {
						// Array order is t1p1, t1p2, t2p1, t2p2, both players of team 1 first.
						toReturn.add(new String[] {matchDetails.getT1p1(), matchDetails.getT1p2(), matchDetails.getT2p1(), matchDetails.getT2p2()});
					}
				}
			}
		}
		
		return toReturn;
	}
	
	/*
	 * Refreshes the model of this view by calling requestData on it
	 */
	public void refresh()
	{
		// The flag must be set before requestData, so that the resulting update keeps the
		// displayed day instead of jumping to the last one.
		refreshing = true;
		((ScoreBoard)context).showProgressBar();
		// Requires setTournament to have run first, since scheduleModel is null until then.
		scheduleModel.requestData();
	}
	
	/*
	 * Closes any models instantiated by this class
	 */
	public void closeModels()
	{
		if (scheduleModel != null) {
			scheduleModel.deleteObserver(this);
			scheduleModel.closeModel();
		}
	}
	
	public void onClick(View v) {
		
		switch(v.getId())
		{
		case R.id.PrevScheduleDateButton:
		{
			displayPrevDay();
			break;
		}
		
		case R.id.NextScheduleDateButton:
		{
			displayNextDay();
			break;
		}
		}
	}
	
	public void displayNextDay()
	{
		if (schedule != null)
		{
			// Moves forward only when a later day exists; the navigation dots advance one step
			// with the index.
			if ((schedule.size() > 0) && (displayedDayIndex < schedule.size() - 1))
			{
				((ScoreBoard)context).getViewAnimator().setInAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_in_right));
				((ScoreBoard)context).getViewAnimator().setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_out_left));
				((ScoreBoard)context).showProgressBar();					
							
				// Moves to the next day
				displayedDayIndex++;
				
				scheduleAdapter.clear();
				ArrayList<ScheduledMatchesGroup> matchGroups = schedule.get(displayedDayIndex).getMatchGroups();
				if (matchGroups != null)
				{
					for (int i = 0; i < matchGroups.size(); i++)
					{
						scheduleAdapter.add(matchGroups.get(i));
					}
				}
				// Scroll ListView to the top-most item and remain there until user scrolls
				scheduleListView.setSelectionAfterHeaderView();
				
				// Select the dot of the new day
				((ScoreBoard)context).getNavigationDotsView().selectNextDot();
				
				// Shows the prev button as the day is no longer the first available
				dateTextView.setText(schedule.get(displayedDayIndex).getDisplayDate());
				prevDateButton.setVisibility(View.VISIBLE);
				// On reaching the last day there is no next day, so the next button is hidden.
				if (displayedDayIndex == schedule.size() -1)
				{
					nextDateButton.setVisibility(View.INVISIBLE);
				}
				
				trackWithCategoryAndLocation();
				
				((ScoreBoard)context).closeProgressBar(ScoreBoard.ScoreBoardView.Schedule);
			}
		}
	}
	
	public void displayPrevDay()
	{
		if (schedule != null)
		{
			// Moves back only when an earlier day exists and the index is still within the
			// schedule.
			if ((schedule.size() > 0) && (displayedDayIndex > 0) && (displayedDayIndex < schedule.size()))			
			{
				((ScoreBoard)context).getViewAnimator().setInAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_in_left));
				((ScoreBoard)context).getViewAnimator().setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_out_right));
				((ScoreBoard)context).showProgressBar();
				
				// Moves to the previous day
				displayedDayIndex--;
				
				scheduleAdapter.clear();
				ArrayList<ScheduledMatchesGroup> matchGroups = schedule.get(displayedDayIndex).getMatchGroups();
				if (matchGroups != null)
				{
					for (int i = 0; i < matchGroups.size(); i++)
					{
						scheduleAdapter.add(matchGroups.get(i));
					}
				}
				// Scroll ListView to the top-most item and remain there until user scrolls
				scheduleListView.setSelectionAfterHeaderView();
				
				// Select the dot of the new day
				((ScoreBoard)context).getNavigationDotsView().selectPrevDot();
				
				// Shows the next button as the day is no longer the last available
				dateTextView.setText(schedule.get(displayedDayIndex).getDisplayDate());
				nextDateButton.setVisibility(View.VISIBLE);
				// On reaching day 0 there is no earlier day, so the previous button is hidden.
				if (displayedDayIndex == 0)
				{
					prevDateButton.setVisibility(View.INVISIBLE);
				}

				trackWithCategoryAndLocation();
				
				((ScoreBoard)context).closeProgressBar(ScoreBoard.ScoreBoardView.Schedule);
			}
		}
	}
	
	// Implementation of Observer interface
	public void update(Observable observable, Object data) {
		if (observable == scheduleModel) {
			// Method called from scheduleModel notifyObservers() 
			schedule = scheduleModel.getSchedule();
			
			// Select the last day if there is no current refresh flow
			if (!refreshing) {
				// Without a pending refresh (first load or new tournament) the view always jumps
				// to the last available day, or 0 when there are no days.
				displayedDayIndex = 0;
				if (schedule.size() > 0) {
					displayedDayIndex = schedule.size() - 1;
				}
				trackWithCategoryAndLocation();
			} else {
				// The flag is cleared once per notification, so only the first update after
				// refresh() keeps the chosen day.
				refreshing = false;				
			
				// Preserve chosen day for background refresh
				if (displayedDayIndex > schedule.size() - 1) {
					displayedDayIndex = 0;
					if (schedule.size() > 0) {
						displayedDayIndex = schedule.size() - 1;
					}
				}
			}
			
			// Widgets are only touched inside this Runnable, on the looper of the thread that
			// constructed the view, so the model may notify from any thread.
			uiHandler.post(new Runnable() {

				public void run() {
					((ScoreBoard)context).closeProgressBar(ScoreBoard.ScoreBoardView.Schedule);

					// The navigation dots are cleared and redrawn only while this view is the
					// visible one.
					if (visible) {
						((ScoreBoard)context).getNavigationDotsView().clearLayout();
					}
					
					int numberOfDays = 0;
					ArrayList<ScheduledMatchesGroup> scheduledMatchesGroups = null;
					if (schedule != null)
					{
						numberOfDays = schedule.size();
					}
					if ((schedule != null) && (numberOfDays > 0))
					{
						OneDaySchedule selectedDay = schedule.get(displayedDayIndex);
						scheduledMatchesGroups = selectedDay.getMatchGroups();
						
						if (visible) {
							((ScoreBoard)context).getNavigationDotsView().drawDots(numberOfDays, displayedDayIndex);
						}
						dateTextView.setText(selectedDay.getDisplayDate());
						// Next is shown only with more than one day and when not on the last; e.g.
						// 3 days at index 1 shows both buttons.
						if ((numberOfDays > 1) && (displayedDayIndex < numberOfDays - 1))
						{
							nextDateButton.setVisibility(View.VISIBLE);
						}
						else
						{
							nextDateButton.setVisibility(View.INVISIBLE);
						}
						if (displayedDayIndex == 0)
						{
							prevDateButton.setVisibility(View.INVISIBLE);
						}
						else
						{
							prevDateButton.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						// No data to be displayed
						dateTextView.setText(getResources().getString(R.string.no_schedule));
						nextDateButton.setVisibility(View.INVISIBLE);
						prevDateButton.setVisibility(View.INVISIBLE);
					
					}
					
					scheduleAdapter.clear();
					if (scheduledMatchesGroups != null)
					{
						for (int i = 0; i < scheduledMatchesGroups.size(); i++)
						{
							scheduleAdapter.add(scheduledMatchesGroups.get(i));
						}
					}
					// Scroll ListView to the top-most item and remain there until user scrolls
					scheduleListView.setSelectionAfterHeaderView();
				}
				
			});
		}
	}
	
	/*
	 * A scoped adapter to display all groups of scheduled matches within the scheduleview
	 */
	private class ScheduleAdapter extends ArrayAdapter<ScheduledMatchesGroup> {

		/*ArrayList of all scheduled match groups - one row will be formed from each group*/
		private ArrayList<ScheduledMatchesGroup> matchGroups;
		
		public ScheduleAdapter(Context context, int textViewResourceId, ArrayList<ScheduledMatchesGroup> items) {
			super(context, textViewResourceId, items);
			// This is the same list handed to ArrayAdapter, so clear() and add() on the adapter
			// also change what get(position) reads here.
			matchGroups = items;
		}
		
		/*
		 * We need a custom getView() method to iterate over ScheduledMatchDetails and display them in a row.
		 * Each group is displayed in an inflated view from R.layout.completedrounditem.
		 */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                View row = convertView;
                if (row == null) {
                	LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					row = inflater.inflate(R.layout.completedrounditem, null);
                }
                
                // Get hold of the item to display
                ScheduledMatchesGroup item = matchGroups.get(position);
                if (item != null)
                {
	                // Set the text view with the header of the row                	                
	                TextView headerTextView = row.findViewById(R.id.CompletedRoundHeader);
	                if (headerTextView != null)
	                {
	                	headerTextView.setText(item.getHeader());
	                	headerTextView.setOnTouchListener(onTouchListener);
	                	headerTextView.setTag(R.id.ScheduleLayoutRoot, "ScheduleView");
	                }
	                
	                // Set the layout containing the match information
	                LinearLayout matchesLayout = row.findViewById(R.id.CompletedMatchesList);
	                if (matchesLayout != null)
	                {
	                	bindMatches(matchesLayout, item.getMatches());
	                }
                }
                return row;
        }
        
        /*
         * Binding of the match information to the existing layout for the entire group
         */
        private void bindMatches(LinearLayout matchesLayout, ArrayList<ScheduledMatchDetails> matches)
        {
        	// Matches are displayed in rows, the rows have alternate colors
        	boolean isEven = true;
        	LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	// Rows come back through convertView still holding the previous group's match lines,
        	// so they are cleared before binding.
        	matchesLayout.removeAllViewsInLayout();
        	
        	// Add the matches to the linear layout (rows)
        	for(ScheduledMatchDetails match : matches)
        	{
        		View matchLine = inflater.inflate(R.layout.scheduleitem, null);
        		Button scheduledButton = matchLine.findViewById(R.id.ScheduledMatchButton);
        		if (scheduledButton != null)
        		{
        			scheduledButton.setText(match.getMatchDisplay());
        			scheduledButton.setTag(match);

        			// Register the scheduled match button event handler if the match can be clicked and sent to match center details view
        			// This is done for non-placeholder matches with known teams whose event code is neither LD nor RD
    				if ((!match.isPlaceholder()) &&
    						(!match.getEventCode().equalsIgnoreCase("LD")) && 
    						(!match.getEventCode().equalsIgnoreCase("RD")) && 
    						(match.isKnownT1()) && 
    						(match.isKnownT2()))
    				{
    					// display the match as clickable
			        	scheduledButton.setOnClickListener(matchButtonClickListener);
			        	scheduledButton.setOnTouchListener(onTouchListener);
    				} else {
    					// Matches that fail the filter get no click listener and lose their
    					// compound drawables.
    					scheduledButton.setCompoundDrawables(null, null, null, null);
    				}
        			scheduledButton.setTag(R.id.ScheduleLayoutRoot, "ScheduleView");
        			
	        		// Sets the background color for the line
	        		if (isEven)
	        		{
	        			// Only every other row gets this color, the first, third, fifth and so on.
	        			// The rows between keep the background from the layout.
	        			scheduledButton.setBackgroundDrawable(new ColorDrawable(0xFF383838));
	        		}
	        		// Switch row color for the next iteration
	        		isEven = !isEven;
	        		// Add the line to the layout
        			matchesLayout.addView(matchLine);
        		}
        	}
        }

		
	}

	/*
	 * Send tracking information to the Nielsen Online Measure service. 
	 * For challengers the category starts with the fixed "Challenger" text. For the other groups the param values are built from the tournament object.
	 */
	public void trackWithCategoryAndLocation()
	{
		// Nothing is tracked while the schedule is missing or empty, since there is no day to
		// report.
		if ((schedule != null) && (schedule.size() > 0)) {
			// Challenger tournaments (group "C") use the fixed "Challenger" prefix instead of the
			// type. For example, category "Challenger.<id>.<language>" with location
			// "Schedule.d<daySeq>". Requires currentTournament to be set.
			if (currentTournament.getGroup().equals("C")) {
				PTLApplication.getPTLApplication(getContext().getApplicationContext()).nielsenTracking.trackWithCategoryAndLocation
					(String.format("Challenger.%s.%s", 
						currentTournament.getId(), PTLApplication.getPTLApplication(getContext().getApplicationContext()).constants.getCurrentLanguageShortName()),
						String.format("Schedule.d%s", schedule.get(displayedDayIndex).getDaySeq()));
			} else {
				PTLApplication.getPTLApplication(getContext().getApplicationContext()).nielsenTracking.trackWithCategoryAndLocation
				(String.format("%s.%s.%s", 
					currentTournament.getType(), currentTournament.getId(), PTLApplication.getPTLApplication(getContext().getApplicationContext()).constants.getCurrentLanguageShortName()),
					String.format("Schedule.d%s", schedule.get(displayedDayIndex).getDaySeq()));
			}
		}
	}
	
	/*
	 * Events to be sent to MatchCenter details view
	 */
	public class ScheduledMatchClickedEvent extends EventObject
		{
		
			private static final long serialVersionUID = 1L;
			
			private String t1p1, t1p2, t2p1, t2p2, matchId;
			public String getMatchId() {
				return matchId;
			}

			public void setMatchId(String matchId) {
				this.matchId = matchId;
			}

			public String getT1p1() {
				return t1p1;
			}

			public String getT2p1() {
				return t2p1;
			}

			public String getT1p2() {
				return t1p2;
			}

			public String getT2p2() {
				return t2p2;
			}
			/**
	         * 
	         * @param source source of the event
	         * @param team1p1 player 1 of team 1
	         * @param team2p1 player 1 of team 2
	         * @param team1p2 player 2 of team 1
	         * @param team2p2 player 2 of team 2
	         * @param matchId id of the clicked match
	         */
			public ScheduledMatchClickedEvent(Object source, String team1p1, String team2p1, String team1p2, String team2p2, String matchId) {
				super(source);
				// Parameters are mapped to fields by name; the constructor's own order is team1p1,
				// team2p1, team1p2, team2p2.
				t1p1 = team1p1;
				t1p2 = team1p2;
				t2p1 = team2p1;
				t2p2 = team2p2;
				this.matchId = matchId;
			}
		}

		public interface ScheduledMatchClickedListener {
			public void onScheduledMatchClicked(ScheduledMatchClickedEvent e);
		}
		
		// Here's where we keep the list of Listeners
		private ArrayList<ScheduledMatchClickedListener>_listeners = new ArrayList<ScheduledMatchClickedListener>();
		
		// Here's where the program registers a Listener as an observer
		public void addEventListener(ScheduledMatchClickedListener listener) {
			_listeners.add(listener);
			
		}
		
		// Here's where the program unregisters a Listener
		public void removeEventListener(ScheduledMatchClickedListener listener)	{
			_listeners.remove(listener);
		}
		
		private void fireScheduledMatchClickedEvent(String team1p1, String team2p1, String team1p2, String team2p2, String matchId) {
			// Argument order is team1p1, team2p1, team1p2, team2p2, which differs from the array
			// order in getPlayerIDs.
			ScheduledMatchClickedEvent e = new ScheduledMatchClickedEvent(this, team1p1, team2p1, team1p2, team2p2, matchId);
			
			// Listeners run synchronously on the calling thread. A listener that adds or removes
			// listeners during dispatch makes the ArrayList iterator throw
			// ConcurrentModificationException.
			for (ScheduledMatchClickedListener listener : _listeners) {
				listener.onScheduledMatchClicked(e);
			}
		}

}
