/*
 * Shows one tournament from a group as a banner: its date, its logo loaded in the background, up
 * to three sponsor logos, and previous/next arrows. The view observes the application's
 * TournamentsModel, reloads the group's list on each model update and redraws the current
 * tournament on the UI thread. Arrow clicks only notify registered listeners; the tournament
 * changes only when a caller invokes displayNextTournament or displayPrevTournament, which step
 * through the list cyclically and fire a change event. The XML constructor leaves the model and
 * list unset, so init must run before navigation, and closeModels detaches the view from the
 * model.
 */
package zendalix.live.view;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import zendalix.live.PTLApplication;
import zendalix.live.R;
import zendalix.live.classes.Tournament;
import zendalix.live.model.TournamentsModel;
import zendalix.live.utils.ImageCache;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

public class BannerView extends LinearLayout implements Observer, View.OnClickListener {
	
	/**
	 * Together with year and group, tournamentId marks the tournament being shown; getTournament
	 * locates the current position in the list by this id alone.
	 */
	protected String year;
	protected String tournamentId;
	protected String group;
	/**
	 * Last resolved logo URL, written by setLogoURL on a background thread and read on the UI
	 * thread; displaying the same tournament again reuses it instead of probing the server.
	 */
	protected String LogoURL = "";
	private Context context;
	
	private TournamentsModel tournamentsModel;

	private ArrayList<Tournament> tournaments;
	
	/**
	 * Created on the thread that builds the view, so update can post UI work to it even when the
	 * model notifies from another thread.
	 */
	final Handler uiHandler = new Handler();
	
	/**
	 * Used for layout inflation; no model or list is attached here, so init must be called before
	 * navigation or display.
	 */
	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.bannerview, this);
		this.context = context;
	}
	
	public BannerView(Context context, String tournamentId, String year, String group) {
		super(context);
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.bannerview, this);
		this.context = context;
		
		this.tournamentId = tournamentId;
		this.year = year;
		this.group = group;
		
		tournamentsModel = PTLApplication.getPTLApplication(getContext().getApplicationContext()).tournamentsModel;
		tournamentsModel.addObserver(this);
		tournaments = tournamentsModel.getTournaments(group);
		
		ImageView prevTournament = findViewById(R.id.PrevTournamentImageView);
		ImageView nextTournament = findViewById(R.id.NextTournamentImageView);
		
		// With zero or one tournament there is nothing to cycle to, so both arrows get blank
		// images.
		if (tournaments.size() <= 1  ) {
			prevTournament.setImageResource(R.drawable.tournamentlogo_left_blank);
			nextTournament.setImageResource(R.drawable.tournamentlogo_right_blank);
		}
		
		prevTournament.setOnClickListener(this);
		nextTournament.setOnClickListener(this);
		
		// Direction 0 shows the tournament matching tournamentId without firing a change event; if
		// the id is not in the list nothing is drawn.
		displayTournament(0);
	}
	
	/**
	 * Sets up a view built from XML the same way the four-argument constructor does, starting from
	 * the given tournament.
	 */
	public void init(Tournament tournament) {
		this.tournamentId = tournament.getId();
		this.year = tournament.getYear();
		this.group = tournament.getGroup();
		
		tournamentsModel = PTLApplication.getPTLApplication(getContext().getApplicationContext()).tournamentsModel;
		tournamentsModel.addObserver(this);
		tournaments = tournamentsModel.getTournaments(group);
		
		ImageView prevTournament = findViewById(R.id.PrevTournamentImageView);
		ImageView nextTournament = findViewById(R.id.NextTournamentImageView);
		
		if (tournaments.size() <= 1  ) {
			prevTournament.setImageResource(R.drawable.tournamentlogo_left_blank);
			nextTournament.setImageResource(R.drawable.tournamentlogo_right_blank);
		}
		
		prevTournament.setOnClickListener(this);
		nextTournament.setOnClickListener(this);
		
		displayTournament(0);
	}
	
	/**
	 * The same listener is set on the banner and on both arrows, so touches on the arrows reach it
	 * too.
	 */
	public void setOnTouchListeners(OnTouchListener onTouchListener) {
		this.setOnTouchListener(onTouchListener);
		
		ImageView prevTournament = findViewById(R.id.PrevTournamentImageView);
		prevTournament.setOnTouchListener(onTouchListener);
		ImageView nextTournament = findViewById(R.id.NextTournamentImageView);
		nextTournament.setOnTouchListener(onTouchListener);
	}
	
	/**
	 * Without this the model keeps a reference to the view and keeps calling update.
	 */
	public void closeModels() {
		if (tournamentsModel != null) {
			tournamentsModel.deleteObserver(this);
		}
	}
	
	
	@Override
	public void update(Observable o, Object arg) {
		if (o == tournamentsModel){
			// Captured before the list is replaced so the posted task can tell whether the arrows
			// went from blank to active.
			final int prevTournamentsCount = tournaments.size();
			tournaments = tournamentsModel.getTournaments(group);

			uiHandler.post(new Runnable() {
				public void run() {
					// Going from 1 to 3 tournaments activates the arrows, going from 3 to 1 blanks
					// them, and going from 2 to 4 leaves them as they are.
					if (prevTournamentsCount <= 1 && tournaments.size() > 1) {
						ImageView prevTournament = findViewById(R.id.PrevTournamentImageView);
						ImageView nextTournament = findViewById(R.id.NextTournamentImageView);
						
						prevTournament.setImageResource(R.drawable.tournamentlogo_left);
						nextTournament.setImageResource(R.drawable.tournamentlogo_right);
						
					} else if (tournaments.size() <= 1) {
						ImageView prevTournament = findViewById(R.id.PrevTournamentImageView);
						ImageView nextTournament = findViewById(R.id.NextTournamentImageView);
						
						prevTournament.setImageResource(R.drawable.tournamentlogo_left_blank);
						nextTournament.setImageResource(R.drawable.tournamentlogo_right_blank);
					}
					// Redraws the current tournament with direction 0, so no change event fires
					// and the cached logo URL is reused when set.
					displayTournament(0);
				}
			});
		}
	}
	
	@Override
	public void onClick(View v) {
		// A click does not move the banner; listeners decide whether to call displayNextTournament
		// or displayPrevTournament.
		if (v.getId() == R.id.PrevTournamentImageView) {
			firePreviousTournamentButtonClickedEvent();
		}
		else if (v.getId() == R.id.NextTournamentImageView) {
			fireNextTournamentButtonClickedEvent();
		}
	}
	
	public void displayNextTournament() {
		// With a single tournament, stepping would wrap to the same one and still fire a change
		// event, so it is skipped.
		if (tournaments.size() > 1) {
			displayTournament(+1);
		}
	}
	
	public void displayPrevTournament() {
		if (tournaments.size() > 1) {
			displayTournament(-1);
		}
	}
	
	/**
	 * Direction 0 redraws the current tournament, while +1 and -1 show its cyclic neighbours;
	 * tournamentId is updated so the next call is relative to the new one.
	 */
	public void displayTournament(int direction) {
		Tournament tournament = getTournament(direction);
		
		if (tournament != null) {
			tournamentId = tournament.getId();
			year = tournament.getYear();
			group = tournament.getGroup();
			
			TextView tournamentDate = findViewById(R.id.TournamentDateTextView);
			ImageView tournamentLogo = findViewById(R.id.TournamentLogoImageView);
			LinearLayout sponsorLogos = findViewById(R.id.BannerLogosLinearLayout);
			
			// Logos from the previously shown tournament are removed before the new ones are
			// added.
			sponsorLogos.removeAllViews();
			
			String[] tournamentLogosIds = new String [] {tournament.getLogo1(), tournament.getLogo2(), tournament.getLogo3()};
			String tournamentLogoId = null;
			int logo;
			ImageView imageView;
			LinearLayout.LayoutParams params;
			for(int i = 0; i < 3; i++) {
				tournamentLogoId = tournamentLogosIds[i];
				
				// Null or empty ids are skipped, as are ids for which getLogoById returns 0.
				if (tournamentLogoId != null && !tournamentLogoId.equals("")) {
					logo = Tournament.getLogoById(tournamentLogoId);
					if (logo != 0) {
						imageView = new ImageView(context);
						imageView.setImageResource(logo);
						imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
						params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT);
						params.weight = 1;
						params.gravity = Gravity.CENTER;
						
						// Inserting at index 0 reverses the order, so logo3 ends up leftmost;
						// width 0 with weight 1 gives each shown logo an equal share.
						sponsorLogos.addView(imageView, 0, params);
					}
				}
			}
			
			sponsorLogos.invalidate();
			
			if (tournamentDate != null) {
				tournamentDate.setText(tournament.getDate());
			}
			
			if (tournamentLogo != null) {		
				// Clears the old logo so it is not shown while the new one loads.
				tournamentLogo.setImageBitmap(null);
				
				final ImageCache imageCache = new ImageCache(context);
				final ImageView logoView = tournamentLogo;
				final Tournament shownTournament = tournament;
				
				// The URL is resolved on the first display and after each move to another
				// tournament; showing the current one again reuses it. setLogoURL checks the network,
				// so it runs in the background, and the logo is set on the UI thread afterwards.
				final boolean resolveLogoURL = LogoURL == null || LogoURL.equals("") || direction != 0;
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						if (resolveLogoURL) {
							setLogoURL(shownTournament);
						}
						return null;
					}
					
					@Override
					protected void onPostExecute(Void result) {
						imageCache.setImage(LogoURL, false, logoView, false);
					}
				}.execute();
			}
			
			// A change event fires only when moving: true for forward, false for backward.
			if (direction != 0) {
			
				if (direction > 0) {
					fireTournamentChangedEvent(tournament, true);}
				else {
					fireTournamentChangedEvent(tournament, false);
				}
			}
		}
	}
	
	public int getTournamentsCount() {
		return tournaments != null ? tournaments.size() : 0;
	}
	
	/**
	 * Looks at the neighbour without changing the shown tournament; with a single tournament it
	 * returns that tournament's own id.
	 */
	public String getNextTournamentId() {
		Tournament tournament = getTournament(1);
		return tournament != null ? tournament.getId() : null;
	}
	
	public String getPreviousTournamentId() {
		Tournament tournament = getTournament(-1);
		return tournament != null ? tournament.getId() : null;
	}
	
	/**
	 * Linear search by id; returns -1 when the list is null or no tournament has the id.
	 */
	public int getTournamentIndex(String tournamentId) {
		int tournamentIndex = -1;
		if (tournaments != null) {
			int i = 0;
			while(i < tournaments.size() && !tournaments.get(i).getId().equals(tournamentId)) {
				i++;
			}
			tournamentIndex = i < tournaments.size() ? i : -1;
		}
		return tournamentIndex;
	}
	
	/**
	 * Wraps at both ends: with 3 tournaments, index 2 plus 1 gives 3, which becomes 0, and index 0
	 * minus 1 gives -1, which becomes 2. Returns null when the current id is not in the list.
	 */
	public Tournament getTournament(int direction) {
		Tournament tournament = null;
		int tournamentIndex = getTournamentIndex(tournamentId);
		
		if (tournamentIndex == -1) {
			tournament = null;
		} else if (direction == 0) {			
			tournament = tournaments.get(tournamentIndex);
		} else {
			tournamentIndex += direction;
			if (tournamentIndex < 0) {
				tournamentIndex = tournaments.size() - 1;
			} else if (tournamentIndex >= tournaments.size()) {
				tournamentIndex = 0;
			}
			tournament = tournaments.get(tournamentIndex);
		}

		return tournament;
	}
	
	/**
	 * onTournamentChanged follows an actual move, while the two button methods only report arrow
	 * clicks.
	 */
	public interface TournamentChangedListener {
		void onTournamentChanged(TournamentChangedEvent e);
		void onPreviousTournamentButtonClicked();
		void onNextTournamentButtonClicked();
	}
	
	/**
	 * ArrayList allows duplicates, so a listener added twice is called twice, and each remove
	 * drops one occurrence.
	 */
	private ArrayList<TournamentChangedListener> _listeners = new ArrayList<TournamentChangedListener>();
	
	public void addEventListener(TournamentChangedListener listener) {
		_listeners.add(listener);
	}
	
	public void removeEventListener(TournamentChangedListener listener) {
		_listeners.remove(listener);
	}
	
	/**
	 * Listeners are called in order of registration on the calling thread.
	 */
	private void fireTournamentChangedEvent(Tournament tournament, boolean indicator) {
		TournamentChangedEvent event = new TournamentChangedEvent(this, tournament, indicator);
		Iterator<TournamentChangedListener> i = _listeners.iterator();
		while(i.hasNext()) {
			i.next().onTournamentChanged(event);
		}
	}
	
	private void fireNextTournamentButtonClickedEvent() {
		Iterator<TournamentChangedListener> i = _listeners.iterator();
		while(i.hasNext()) {
			i.next().onNextTournamentButtonClicked();
		}
	}
	
	private void firePreviousTournamentButtonClickedEvent() {
		Iterator<TournamentChangedListener> i = _listeners.iterator();
		while(i.hasNext()) {
			i.next().onPreviousTournamentButtonClicked();
		}
	}
	
	public class TournamentChangedEvent extends EventObject {
		private static final long serialVersionUID = 1L;
		private Tournament tournament;
		private boolean  indicator;
		
		public Tournament getTournament() {
			return tournament;
		}
		
		/**
		 * True when the move was forward (+1), false when backward.
		 */
		public boolean getDirection() {
			return indicator;
		}
		
		public TournamentChangedEvent(Object source, Tournament tournament, boolean indicator) {
			super(source);
			this.tournament = tournament;
			this.indicator = indicator; 

		}
	}
	
	// Uses the high resolution logo only if it is reachable and the screen density is high enough.
	// It connects to the server, so it must not run on the UI thread.
	private void setLogoURL(Tournament tournament) {
		Boolean exists = false;
		try {
			// Probes the high resolution URL with a GET; any exception, such as a malformed URL or
			// an I/O error, counts as not found.
			HttpURLConnection con =  (HttpURLConnection) new URL(tournament.getHighResTournamentLogoUrl()).openConnection();
			con.setRequestMethod("GET");
			con.connect();
			exists = (con.getResponseCode() == HttpURLConnection.HTTP_OK);
			con.disconnect();
			
			
		}
		catch (Exception e) {
			exists = false;
		}	
		
		if (exists) {
			// 1.5 is the Android high-density factor; below it the normal logo is used even when
			// the high resolution one exists.
			if (context.getResources().getDisplayMetrics().density >= 1.5f) {
				LogoURL = tournament.getHighResTournamentLogoUrl();
			}
			else {
				LogoURL = tournament.getTournamentLogoUrl();
			}
		} 
		else {
			LogoURL = tournament.getTournamentLogoUrl();
		}
	}

}
