/*
 * Shows the live matches of one tournament as a table of MatchView rows, fed by a LiveMatchesModel
 * that this view observes from construction until stop is called. Each model notification is
 * handed to the UI thread. There the table is cleared, listeners are told data arrived, and one
 * MatchView per match is added, or a single message row when there are none. A click on a row is
 * matched by position to the current match list and passed to LiveScoresViewListener instances as
 * a StatsButtonClickedEvent. Refresh, pause, resume and close calls are forwarded to the model.
 */
package zendalix.live.view;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import zendalix.live.R;
import zendalix.live.classes.LiveMatch;
import zendalix.live.classes.Tournament;
import zendalix.live.model.LiveMatchesModel;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

public class LiveScoresView extends LinearLayout implements Observer,
		View.OnClickListener {
	Context context;
	TableLayout matchesTable;
	ArrayList<LiveMatch> matches;
	/**
	 * One MatchView per entry of matches, in the same order, so a view's index here is also its
	 * match's index in matches; both lists are rebuilt together in the same UI-thread pass.
	 */
	ArrayList<MatchView> views;
	LiveMatchesModel liveMatchesModel;
	Tournament currentTournament;
	/**
	 * Bound to the thread that constructs the view, normally the UI thread, so posted work runs
	 * there even when the model notifies from another thread.
	 */
	final Handler uiHandler = new Handler();
	/**
	 * Holds this view so the inner Runnable can hand it to each MatchView as its click listener.
	 */
	LiveScoresView layout;
	/**
	 * Cleared by refresh and set again once a rebuild finds the model reporting its data fetched.
	 */
	boolean fetched = false;
	OnTouchListener onTouchListener;

	public LiveScoresView(Context context, OnTouchListener onTouchListener) {
		super(context);
		this.context = context;
		this.onTouchListener = onTouchListener;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.livescoresview, this);

		matchesTable = findViewById(R.id.LSLLLayout);

		liveMatchesModel = new LiveMatchesModel(context);

		// Registers as observer immediately, so updates can arrive before any tournament is set;
		// stop undoes the registration.
		start();
	}

	public void setTournament(Tournament tournament) {
		// Kept for the court names given to each MatchView and for the ids carried by click
		// events, while the model receives the tournament's year and id.
		this.currentTournament = tournament;
		if (liveMatchesModel != null)
			liveMatchesModel.setTournament(tournament.getYear(),
					tournament.getId(), this.context);
	}

	public void refresh() {
		fetched = false;
		if (liveMatchesModel != null)
			liveMatchesModel.requestData();

	}

	public void start() {
		if (liveMatchesModel != null)
			liveMatchesModel.addObserver(this);
	}

	public void stop() {
		if (liveMatchesModel != null)
			liveMatchesModel.deleteObserver(this);

	}

	public void fillMatches() {
		if (liveMatchesModel != null)
			liveMatchesModel.fire();
	}

	private void showNoMatchesText() {

		TableRow row = new TableRow(context);

		TextView tv = new TextView(context);
		tv.setText(R.string.no_matches_currently_on_court);
		tv.setGravity(Gravity.CENTER);
		tv.setTypeface(Typeface.DEFAULT_BOLD);
		// place the text in the first column
		TableRow.LayoutParams lp = new TableRow.LayoutParams(0);
		// Layout margins are in pixels, giving the message a small gap above it.
		lp.topMargin = 6;

		row.addView(tv, lp);

		matchesTable.addView(row);
	}

	@Override
	public void update(Observable observable, Object data) {

		// Notifications from any other Observable are ignored.
		if (observable == liveMatchesModel)
			updateMatches();
	}

	private void updateMatches() {

		layout = this;

		uiHandler.post(new Runnable() {
			public void run() {

				// Old rows are dropped first, so each notification replaces the whole table
				// instead of appending to it.
				matchesTable.removeAllViews();

				if (!fetched && liveMatchesModel.getDataFetched()) {
					fetched = true;
				}

				// Listeners hear of new data on every notification, including ones with no
				// matches, and before the rows are rebuilt.
				fireLiveMatchesReceivedEvent();

				matches = liveMatchesModel.getMatches();

				if (matches == null || matches.size() == 0)
					showNoMatchesText();
				else {

					if (views == null)
						views = new ArrayList<MatchView>();
					else
						views.clear();

					for (LiveMatch match : matches) {

						MatchView mv = new MatchView(context,
								match.getSetsNumber());

						// Without a tournament, the view gets no court names.
						if (currentTournament != null)
							mv.setCourtNames(currentTournament.getCourts());

						mv.setMatchViewData(match.getCSV(), match.getMatchId());
						mv.setOnClickListener(layout);
						mv.setOnTouchListener(onTouchListener);

						matchesTable.addView(mv);

						views.add(mv);

					}
				}

			}
		});

	}

	@Override
	public void onClick(View v) {

		MatchView mv = (MatchView) v;

		// Example: with three matches, tapping the second view gives i = 1, so matches.get(1)
		// supplies the match id and set count, and matchesIds holds all three ids in table order.
		// The size check skips a view that is no longer in step with matches.
		int i = views.indexOf(mv);

		if (i >= 0 && matches.size() > i) {
			String matchId = matches.get(i).getMatchId();
			int setsNumber = matches.get(i).getSetsNumber();

			// Expects setTournament to have been called, since the tournament's id and year are
			// read here without a check.
			String tournamentId = currentTournament.getId();
			String tournamentYear = currentTournament.getYear();

			ArrayList<String> matchesIds = new ArrayList<String>();
			for (LiveMatch lm : matches)
				matchesIds.add(lm.getMatchId());

			fireStatsButtonClickedEvent(tournamentId, tournamentYear, matchId,
					matchesIds, setsNumber);

		}
	}

	public void stopRefreshing() {
		if (liveMatchesModel != null)
			liveMatchesModel.stopRefreshing();

	}

	public void resumeRefreshing() {
		if (liveMatchesModel != null)
			liveMatchesModel.resumeRefreshing();
	}

	public void closeModels() {
		if (liveMatchesModel != null)
			liveMatchesModel.closeModel();
	}

	public void trackWithCategoryAndLocation() {
	}

	// ---- Event Handlers ----

	// the list of listeners
	private ArrayList<LiveScoresViewListener> _listeners = new ArrayList<LiveScoresViewListener>();

	// the listener interface
	public interface LiveScoresViewListener {
		void onStatsButtonClicked(StatsButtonClickedEvent event);

		void onLiveMatchesReceived();
	}

	/**
	 * The same listener can be added more than once and is then called once per registration.
	 */
	public void addEventListener(LiveScoresViewListener listener) {
		_listeners.add(listener);
	}

	public void removeEventListener(LiveScoresViewListener listener) {
		_listeners.remove(listener);
	}

	// the event class
	public class StatsButtonClickedEvent extends EventObject {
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

		public StatsButtonClickedEvent(Object source, String tournamentId,
				String year, String matchId, ArrayList<String> matchIdList,
				int setsNumber) {
			super(source);

			this.tournamentId = tournamentId;
			this.year = year;
			this.matchId = matchId;
			// The list is kept as passed, not copied; onClick builds a new one for each click.
			this.matchIdList = matchIdList;
			this.setsNumber = setsNumber;
		}
	}

	// the event "trigger"
	private void fireStatsButtonClickedEvent(String tournamentId, String year,
			String matchId, ArrayList<String> matchIdList, int setsNumber) {

		StatsButtonClickedEvent event = new StatsButtonClickedEvent(this,
				tournamentId, year, matchId, matchIdList, setsNumber);

		// loop through the listeners and call back the event
		Iterator<LiveScoresViewListener> i = _listeners.iterator();
		// Listeners are called in the order they were added; adding or removing one from inside a
		// callback makes this ArrayList iterator throw.
		while (i.hasNext()) {
			i.next().onStatsButtonClicked(event);
		}
	}

	private void fireLiveMatchesReceivedEvent() {

		// loop through the listeners and call back the event
		Iterator<LiveScoresViewListener> i = _listeners.iterator();
		while (i.hasNext()) {
			i.next().onLiveMatchesReceived();
		}
	}

}
