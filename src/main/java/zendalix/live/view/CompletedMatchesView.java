/*
 * Shows the completed matches of one tournament, one date at a time, with the rounds of that date
 * listed and previous and next buttons to move between dates. setTournament stores the tournament
 * and starts the dates model. When the dates arrive, update picks the current date (the last one
 * when displayLastDate is set) and starts the matches model for it. When the matches arrive,
 * update fills the list through the handler. currentDateSeq, selectedDotIndex, dateList and
 * refreshing are shared by the update, navigation and tracking paths, and registered listeners
 * hear of each step through the fire methods.
 */
package zendalix.live.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zendalix.live.PTLApplication;
import zendalix.live.R;
import zendalix.live.classes.CompletedMatchDetails;
import zendalix.live.classes.CompletedRoundMatches;
import zendalix.live.classes.Tournament;
import zendalix.live.model.CompletedDatesModel;
import zendalix.live.model.CompletedMatchesModel;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Observes both models, and handles clicks for the previous and next buttons and the date
 * navigation layout; clicks on the layout fall through the switch in onClick and do nothing.
 */
public class CompletedMatchesView extends LinearLayout implements Observer, View.OnClickListener {

	/**
	 * Each callback is called at once, in the order the listeners were added, by the matching fire
	 * method.
	 */
	public interface CompletedMatchClickedListener {
		public void onCompletedMatchClicked(CompletedMatchClickedEvent completedMatchClickedEvent);

		public void onCompletedDateChanged(CompletedDateChangedEvent completedDateChangedEvent);

		public void onCompletedDatesReceived(CompletedDatesReceivedEvent completedDatesReceivedEvent);

		public void onCompletedMatchesReceived();

		public void onPreviousDateButtonClicked();

		public void onNextDateButtonClicked();
	}

	/**
	 * Besides the clicked match id, it carries the ids of every match on the current date in list
	 * order, and the sets number, which is -1 when the id is not found in matchMap.
	 */
	public class CompletedMatchClickedEvent extends EventObject {
		private static final long serialVersionUID = 1L;
		private String tournamentId;
		private String year;
		private String matchId;
		private ArrayList<String> matchIdList;
		private int setsNumber;

		public String getTournamentId() {
			return tournamentId;
		}

		public String getYear() {
			return year;
		}

		public String getMatchId() {
			return matchId;
		}

		public ArrayList<String> getMatchIdList() {
			return matchIdList;
		}

		public int getSetsNumber() {
			return setsNumber;
		}

		public CompletedMatchClickedEvent(Object source, String tournamentId, String year, String matchId, ArrayList<String> matchIdList, int setsNumber) {
			super(source);
			this.tournamentId = tournamentId;
			this.year = year;
			this.matchId = matchId;
			this.matchIdList = matchIdList;
			this.setsNumber = setsNumber;
		}
	}

	/**
	 * dateSequence is a key of dateList and dotIndex is its zero-based position among the sorted
	 * keys.
	 */
	public class CompletedDateChangedEvent extends EventObject {
		private static final long serialVersionUID = 1L;
		private int dateSequence;
		private int dotIndex;

		public int getDateSequence() {
			return dateSequence;
		}

		public int getDotIndex() {
			return dotIndex;
		}

		public CompletedDateChangedEvent(Object source, int dateSequence, int dotIndex) {
			super(source);
			this.dateSequence = dateSequence;
			this.dotIndex = dotIndex;
		}
	}

	public class CompletedDatesReceivedEvent extends EventObject {
		private static final long serialVersionUID = 1L;
		private int datesCount;
		private int selectedDateIndex;

		public int getDatesCount() {
			return datesCount;
		}
		public int getSelectedDateIndex() {
			return selectedDateIndex;
		}

		public CompletedDatesReceivedEvent(Object source, int datesCount, int selectedDateIndex) {
			super(source);
			this.datesCount = datesCount;
			this.selectedDateIndex = selectedDateIndex;
		}
		
	}

	private String tournamentId;
	private String year;
	private String group;
	private String type;
	/**
	 * Round number to round data; as a TreeMap its values come out in ascending key order, and
	 * that order sets the list order.
	 */
	private TreeMap<Integer, CompletedRoundMatches> matchMap;
	/**
	 * Date sequence to the text shown in the date bar; the keys are sorted, so the position of a
	 * key equals the number of smaller keys.
	 */
	private TreeMap<Integer, String> dateList;

	/**
	 * Stays false until the first matches load is tracked; refresh and changeDate set it
	 * beforehand so their loads are not tracked again.
	 */
	private boolean refreshing = false;

	private CompletedDatesModel datesModel;
	private CompletedMatchesModel matchesModel;

	private Context context;
	private int selectedDotIndex;

	/**
	 * Null until a date is known, and while it is null initMatchesModel requests nothing.
	 */
	private Integer currentDateSeq;
	/**
	 * When true, the next dates update jumps to the last date and then clears this flag.
	 */
	private boolean displayLastDate = true;

	private boolean visible = false;
	/**
	 * Set by changeDate so the list goes back to the top once, after the next matches update.
	 */
	private boolean scrollListToTop = false;
	private MatchesAdapter matchesAdapter;
	private View.OnTouchListener onTouchListener = null;
	/**
	 * Rebuilt on each matches update, in the same order as the adapter rows.
	 */
	private ArrayList<String> matchIdList;
	
	/**
	 * Bound to the thread that builds the view; model updates post their UI work and listener
	 * calls through it.
	 */
	final Handler uiHandler = new Handler();
	
	private View.OnClickListener matchButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Match buttons carry the match id in their plain tag, which bindMatches sets.
			String matchId = (String) view.getTag();
			fireCompletedMatchClickedEvent(tournamentId, year, matchId, matchIdList, getMatchSetsNumber(matchId));
		}
	};

	private ArrayList<CompletedMatchClickedListener> _listeners = new ArrayList<CompletedMatchClickedListener>();

	
	/**
	 * A non-null dateItemSelected starts on that date instead of the last one, unless
	 * setTournament later turns displayLastDate back on.
	 */
	public CompletedMatchesView(Context context, View.OnTouchListener onTouchListener, Integer dateItemSelected) {
		super(context);

		((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.completedmatchesview, this);
		
		this.context = context;
		
		if (dateItemSelected != null) {
			this.displayLastDate  = false;
			this.currentDateSeq  = dateItemSelected;
		}

		((Button)findViewById(R.id.NextDateButton)).setOnClickListener(this);
		((Button)findViewById(R.id.PrevDateButton)).setOnClickListener(this);
		((RelativeLayout)findViewById(R.id.DateNavigationLayout)).setOnClickListener(this);
		
		// Starts empty and is filled only when a matches update arrives; with notify-on-change on,
		// each add and clear refreshes the ListView.
		matchesAdapter = new MatchesAdapter(context, R.layout.completedrounditem, new ArrayList<CompletedRoundMatches>());
		matchesAdapter.setNotifyOnChange(true);
		((ListView)findViewById(R.id.CompletedMatchesListView)).setAdapter(matchesAdapter);

		setOnTouchListeners(onTouchListener);
	}

	/**
	 * Gives this view and each of its touchable children the same touch listener and the same tag
	 * under the key R.id.CompletedMatchesLayout; rows built later by the adapter get the same
	 * pair.
	 */
	public void setOnTouchListeners(View.OnTouchListener onTouchListener) {
		
		this.onTouchListener = onTouchListener;
		
		this.setOnTouchListener(onTouchListener);
		this.setTag(R.id.CompletedMatchesLayout, "CompletedMatchesView");

		ListView lv = findViewById(R.id.CompletedMatchesListView);
		lv.setTag(R.id.CompletedMatchesLayout, "CompletedMatchesView");
		lv.setOnTouchListener(onTouchListener);

		RelativeLayout rl = findViewById(R.id.DateNavigationLayout);
		rl.setTag(R.id.CompletedMatchesLayout, "CompletedMatchesView");
		rl.setOnTouchListener(onTouchListener);

		TextView currentDateTextView = findViewById(R.id.CurrentDateTextView);
		currentDateTextView.setTag(R.id.CompletedMatchesLayout, "CompletedMatchesView");
		currentDateTextView.setOnTouchListener(onTouchListener);
		
		Button nextDateButton = findViewById(R.id.NextDateButton);
		nextDateButton.setTag(R.id.CompletedMatchesLayout, "CompletedMatchesView");
		nextDateButton.setOnTouchListener(onTouchListener);
		Button prevDateButton = findViewById(R.id.PrevDateButton);
		prevDateButton.setTag(R.id.CompletedMatchesLayout, "CompletedMatchesView");
		prevDateButton.setOnTouchListener(onTouchListener);
		
	}
	
	/**
	 * The model is created and observed only once, and later calls just re-init it, so year and
	 * tournamentId must already be set, as setTournament does.
	 */
	private void initDatesModel() {
		if (datesModel == null) {
			datesModel = new CompletedDatesModel(context);
			datesModel.addObserver(this);
		}
		
		datesModel.init(year, tournamentId);
	}
	
	private void initMatchesModel() {
		if (matchesModel == null) {
			matchesModel = new CompletedMatchesModel(context);
			matchesModel.addObserver(this);
		}
		// Without a date there is nothing to load; update calls this again once a date has been
		// chosen.
		if (currentDateSeq!=null)
			matchesModel.init(year, tournamentId, currentDateSeq.toString());
	}

	public void setTournament(Tournament tournament, boolean retainPosition) {
		tournamentId = tournament.getId();
		year = tournament.getYear();
		group = tournament.getGroup();
		type = tournament.getType();
		// For example, with currentDateSeq 4 and retainPosition false, the view stays on date 4;
		// with retainPosition true it moves to the last date when the dates arrive.
		if (retainPosition || currentDateSeq == null) {
			displayLastDate = true;
		} else {
			displayLastDate = false;
		}
		initDatesModel();
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	public boolean getVisible() {
		return visible;
	}
	
	public int getNumberOfDays() {
		return dateList != null ? dateList.size() : 0;
	}
	
	public int getSelectedDayIndex() {
		return selectedDotIndex;
	}

	/**
	 * refreshing is set first so the reload that follows is not tracked again in update.
	 */
	public void refresh() {
		if (matchesModel != null) {
			refreshing = true;
			matchesModel.requestData();
		}
	}

	/**
	 * An explicit date turns off the jump to the last date, and the matches of that date are
	 * requested.
	 */
	public void refresh(Integer dateSeq) {
		if (matchesModel != null) {
			displayLastDate = false;
			currentDateSeq = dateSeq;
			refreshing = true;
			initMatchesModel();
		}
	}

	public void stopRefreshing() {
		if (matchesModel != null) {
			matchesModel.stopRefreshing();
		}
		if (datesModel != null) {
			datesModel.stopRefreshing();
		}
	}

	public void resumeRefreshing() {
		if (matchesModel != null) {
			matchesModel.resumeRefreshing();
		}
		if (datesModel != null) {
			datesModel.resumeRefreshing();
		}
	}

	/**
	 * Observers are removed before closing so that a closed model no longer calls update on this
	 * view.
	 */
	public void closeModels() {
		if (matchesModel != null) {
			matchesModel.deleteObserver(this);
			matchesModel.closeModel();
		}

		if (datesModel != null) {
			datesModel.deleteObserver(this);
			datesModel.closeModel();
		}
	}

	public void trackWithCategoryAndLocation() {
		// Tracks nothing until at least one date is known. For group "C" the category is
		// "Challenger.<id>.<lang>", otherwise "<type>.<id>.<lang>"; with tournament 123, language
		// "en" and date 5 the location is "CompMatches.d5".
		if (dateList != null && dateList.size() > 0) {
			if (group.equals("C")) {
				PTLApplication.getPTLApplication(getContext().getApplicationContext()).nielsenTracking.trackWithCategoryAndLocation(
															String.format("Challenger.%s.%s", 
																		  tournamentId,
																		  PTLApplication.getPTLApplication(getContext().getApplicationContext()).constants.getCurrentLanguageShortName()),
															String.format("CompMatches.d%s", 
																		  currentDateSeq));
			} else {
				PTLApplication.getPTLApplication(getContext().getApplicationContext()).nielsenTracking.trackWithCategoryAndLocation(String.format("%s.%s.%s", 
						  																							      type,
						  																							      tournamentId,
																								  PTLApplication.getPTLApplication(getContext().getApplicationContext()).constants.getCurrentLanguageShortName()),
																								  String.format("CompMatches.d%s", 
																												currentDateSeq));
			}
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		if (observable == datesModel) {
			dateList = datesModel.getDates();
			if (dateList != null && dateList.size() > 0) {
				// With keys 3, 4 and 7, the current date becomes 7 and listeners are told its dot
				// index is 2.
				if (displayLastDate) {
					currentDateSeq = dateList.lastKey();
					displayLastDate = false;
					
					uiHandler.post(new Runnable(){
						@Override
						public void run() {
							fireCompletedDateChangedEvent(currentDateSeq, dateList.size() - 1);
						}
					});
				}
				// Runs after currentDateSeq may have changed, so the matches model loads the date
				// that was just chosen.
				initMatchesModel();
			}
			
			uiHandler.post(new Runnable(){
				public void run() {
					// With no dates the old rows are removed and listeners still get the
					// matches-received call, because no matches load will follow.
					if (dateList == null || dateList.size() == 0) {
						matchesAdapter.clear();
						fireCompletedMatchesReceivedEvent();
					}

					initDateBars();
					// selectedDotIndex has just been recomputed by initDateBars, so listeners get
					// the index of the current date.
					fireCompletedDatesReceivedEvent(dateList != null ? dateList.size() : 0, selectedDotIndex);
				}
			});
		} else {
			if (observable == matchesModel) {
				matchMap = matchesModel.getMatches();
				
				// Tracking fires only while refreshing is false, so only the first load is tracked
				// here. changeDate tracks the new date itself and sets it, as refresh does, so neither
				// a date change nor a periodic reload of the same date is tracked twice.
				if (!refreshing) {
					trackWithCategoryAndLocation();
					refreshing = true;
				}
				
				uiHandler.post(new Runnable(){
					@Override
					public void run() {
						// Listeners hear of the new matches before the adapter rows are replaced
						// on the UI thread.
						fireCompletedMatchesReceivedEvent();

						ArrayList<CompletedRoundMatches> roundMatches = new ArrayList<CompletedRoundMatches>(matchMap.values());
	
						// A new list each time, so an event that was fired earlier keeps the ids
						// it was given.
						matchIdList = new ArrayList<String>();
						
						matchesAdapter.clear();
						for (int i = 0; i < roundMatches.size(); i++) {
							CompletedRoundMatches roundMatch = roundMatches.get(i);
							for (CompletedMatchDetails match : roundMatch.getMatches()) {
								matchIdList.add(match.getMatchId());
							}
							matchesAdapter.add(roundMatch);
						}
						
						if (scrollListToTop) {
							((ListView)findViewById(R.id.CompletedMatchesListView)).setSelectionAfterHeaderView();
							scrollListToTop = false;
						}
					}
				});
			}
		}
		
	}

	/**
	 * A linear scan over every round; the first match with an equal id wins, and no match gives
	 * -1.
	 */
	private int getMatchSetsNumber(String matchId) {
		ArrayList<CompletedRoundMatches> roundMatches = new ArrayList<CompletedRoundMatches>(matchMap.values());

		for (int i = 0; i < roundMatches.size(); i++) {
			
			CompletedRoundMatches roundMatch = roundMatches.get(i);
			
			for (CompletedMatchDetails match : roundMatch.getMatches()) {
				if (match.getMatchId().equals(matchId))
					return match.getSetsNumber();
			}
		}

		return -1;
	}

	public void initDateBars() {
		if (dateList != null && dateList.size() > 0) {
			// subMap excludes its upper bound, so its size is the zero-based index of the current
			// date. With keys 3, 4 and 7 and current date 7, subMap(3, 7) holds 3 and 4, so the
			// index is 2.
			SortedMap<Integer, String> ssm = dateList.subMap(dateList.firstKey(), currentDateSeq);
			if (ssm != null) {
				selectedDotIndex = ssm.size();
				setTopDateBar(currentDateSeq);
			}
			
		} else {
			// With no dates, the bar shows the no-matches text and both arrows are hidden.
			TextView currentDate = findViewById(R.id.CurrentDateTextView);
			Button nextDateButton = findViewById(R.id.NextDateButton);
			Button prevDateButton = findViewById(R.id.PrevDateButton);
			currentDate.setText(CompletedMatchesView.this.getResources().getString(R.string.no_completed_matches));
			nextDateButton.setVisibility(View.INVISIBLE);
			prevDateButton.setVisibility(View.INVISIBLE);
		}
	}

	private void setTopDateBar(Integer dateSequence) {
		TextView currentDate = findViewById(R.id.CurrentDateTextView);
		currentDate.setText(dateList.get(dateSequence));
	
		Button nextDateButton = findViewById(R.id.NextDateButton);
		// At the last key the next arrow is hidden and at the first key the previous arrow is
		// hidden, so with a single date both are hidden.
		if (dateList.lastKey().equals(dateSequence)) {
			nextDateButton.setVisibility(View.INVISIBLE);
		} else {
			nextDateButton.setVisibility(View.VISIBLE);
		}

		Button prevDateButton = findViewById(R.id.PrevDateButton);
		if (dateList.firstKey().equals(dateSequence)) {
			prevDateButton.setVisibility(View.INVISIBLE);
		} else {
			prevDateButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sets refreshing first so the matches update that follows does not track again, then tells
	 * listeners, tracks, updates the bar and index, and only then loads the matches for the new
	 * date.
	 */
	private void changeDate(Integer dateSequence, int indexOfDot) {
		refreshing = true;
		currentDateSeq = dateSequence;
		
		fireCompletedDateChangedEvent(currentDateSeq, indexOfDot);
		trackWithCategoryAndLocation();
		setTopDateBar(currentDateSeq);

		selectedDotIndex = indexOfDot;
		scrollListToTop = true;
		initMatchesModel();
	}

	public void onDotClicked(int indexOfDot) {
		
		// Sorts the keys into an array so that a dot index maps to a date sequence; an index past
		// the end is ignored.
		TreeSet<Integer> ts = new TreeSet<Integer>(dateList.keySet());
		
		Object[] objects = new Object[ts.size()];
		ts.toArray(objects);
		
		Integer[] integers = new Integer[objects.length];
		System.arraycopy(objects, 0, integers, 0, objects.length);

		if (integers.length > indexOfDot) {
			changeDate(integers[indexOfDot], indexOfDot);
		}
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
			case R.id.PrevDateButton:
				displayPrevDate();
				break;
			case R.id.NextDateButton:
				displayNextDate();
				break;
		}
	}

	public void displayNextDate() {
		try {
			fireNextDateButtonClickedEvent();
			// tailMap includes the current key, so element 1 is the next date. With keys 3, 4 and
			// 7 and current date 4 it holds 4 and 7, which gives 7 at index +1. At the last date
			// element 1 does not exist; the exception is caught and the date stays as it was,
			// although the button event has already gone out.
			SortedMap<Integer, String> ssm = dateList.tailMap(currentDateSeq);
			TreeSet<Integer> ts = new TreeSet<Integer>(ssm.keySet());
			
			Integer[] nextDate = new Integer[ts.size()];
			ts.toArray(nextDate);
			changeDate(nextDate[1], selectedDotIndex + 1);
		} catch (Exception e) {

		}
	}
	
	public void displayPrevDate() {
		try {
			firePreviousDateButtonClickedEvent();
			// subMap excludes the current key, so its last key is the previous date. At the first
			// date it is empty, lastKey throws and the catch leaves the date unchanged.
			SortedMap<Integer, String> ssm = dateList.subMap(dateList.firstKey(), currentDateSeq);
			changeDate(ssm.lastKey(), selectedDotIndex - 1);
		} catch (Exception e) {
			// Do nothing
		}
	}

	public void addEventListener(CompletedMatchClickedListener listener) {
		_listeners.add(listener);
	}

	public void removeEventListener(CompletedMatchClickedListener listener) {
		_listeners.remove(listener);
	}

	/**
	 * Every listener gets the same event object, in the order they were added.
	 */
	private void fireCompletedMatchClickedEvent(String tournamentId, String year, String matchId, ArrayList<String> matchIdList, int setsNumber) {
		CompletedMatchClickedEvent event = new CompletedMatchClickedEvent(this, tournamentId, year, matchId, matchIdList, setsNumber);
		Iterator<CompletedMatchClickedListener> i = _listeners.iterator();
		while (i.hasNext()) {
			i.next().onCompletedMatchClicked(event);
		}
	}

	private void fireCompletedDateChangedEvent(int dateSequence, int dotIndex) {
		CompletedDateChangedEvent event = new CompletedDateChangedEvent(this, dateSequence, dotIndex);
		Iterator<CompletedMatchClickedListener> i = _listeners.iterator();
		while (i.hasNext()) {
			i.next().onCompletedDateChanged(event);
		}
	}

	private void fireCompletedMatchesReceivedEvent() {
		Iterator<CompletedMatchClickedListener> i = _listeners.iterator();
		while (i.hasNext()) {
			i.next().onCompletedMatchesReceived();
		}
	}

	private void fireCompletedDatesReceivedEvent(int datesCount, int selectedDateIndex) {
		CompletedDatesReceivedEvent event = new CompletedDatesReceivedEvent(this, datesCount, selectedDateIndex);
		Iterator<CompletedMatchClickedListener> i = _listeners.iterator();
		while (i.hasNext()) {
			i.next().onCompletedDatesReceived(event);
		}
	}

	private void firePreviousDateButtonClickedEvent() {
		Iterator<CompletedMatchClickedListener> i = _listeners.iterator();
		while (i.hasNext()) {
			i.next().onPreviousDateButtonClicked();
		}
	}

	private void fireNextDateButtonClickedEvent() {
		Iterator<CompletedMatchClickedListener> i = _listeners.iterator();
		while (i.hasNext()) {
			i.next().onNextDateButtonClicked();
		}
	}

	/**
	 * matchesList is the same list handed to ArrayAdapter, so get(position) sees the rows that
	 * update adds and clears.
	 */
	private class MatchesAdapter extends ArrayAdapter<CompletedRoundMatches> {

		private ArrayList<CompletedRoundMatches> matchesList;

		public MatchesAdapter(Context context, int textViewResourceId, ArrayList<CompletedRoundMatches> objects) {
			super(context, textViewResourceId, objects);
			this.matchesList = objects;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			// A recycled row is reused as is; bindMatches rebuilds its match buttons below.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) CompletedMatchesView.this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.completedrounditem, null);
			}

			CompletedRoundMatches roundMatch = matchesList.get(position);
			
			if (roundMatch != null) {
				
				TextView header = v.findViewById(R.id.CompletedRoundHeader);
				if (header != null) {
					header.setText(roundMatch.getHeader());
					// Round headers get the same touch listener and tag as the rest of the view.
					header.setOnTouchListener(onTouchListener);
					header.setTag(R.id.CompletedMatchesLayout, "CompletedMatchesView");
				}

				LinearLayout ll = v.findViewById(R.id.CompletedMatchesList);
				if (ll != null)
					bindMatches(ll, roundMatch.getMatches());
			}
			
			return v;
		}
		
		private void bindMatches(LinearLayout matchAreaLayout, ArrayList<CompletedMatchDetails> matches) {
			LayoutInflater inflater = (LayoutInflater) CompletedMatchesView.this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Removes the buttons left from an earlier round when the row is reused.
			matchAreaLayout.removeAllViewsInLayout();
			
			// Only rows whose button is found count toward the alternation, so the first, third
			// and fifth rows get the dark background and the others keep the layout's own.
			boolean darkBackground = true;
			
			for (CompletedMatchDetails match : matches) {
				View matchAreaView = inflater.inflate(R.layout.completedmatchitem, null);
				Button matchButton = matchAreaView.findViewById(R.id.CompletedMatchButton);
				if (matchButton !=null) {
					matchButton.setText(match.getHeader());
					// The plain tag holds the match id that matchButtonClickListener reads; the
					// keyed tag below does not overwrite it.
					matchButton.setTag(match.getMatchId());
					matchButton.setOnClickListener(matchButtonClickListener);
					matchButton.setOnTouchListener(onTouchListener);
					matchButton.setTag(R.id.CompletedMatchesLayout, "CompletedMatchesView");
					
					if (darkBackground){
						matchButton.setBackgroundDrawable(new ColorDrawable(0xFF383838));
					}
					
					darkBackground = !darkBackground;
					
					matchAreaLayout.addView(matchAreaView);
				}
			}

		}
	}
}
