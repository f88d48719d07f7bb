/*
 * Runs a tournament scoreboard screen that shows one child at a time in a ViewAnimator. Child 0 is
 * a progress indicator, and children 1 to 4 are the live scores, completed matches, schedule and
 * draws views. Tab buttons, horizontal flings and callbacks from the child views all act on
 * displayedView and on a Set and a Loaded flag per tab. These decide when a tab's data gets bound,
 * when the progress child is shown and which view keeps refreshing. A tournament change from the
 * banner rebinds the views in place, while next and previous navigation finishes this activity and
 * starts a new one with the neighbouring tournament id. On pause, the selected tab and date are
 * written into the Intent so that onCreate's extras reads can restore them.
 */
package zendalix.live.activity.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ViewAnimator;

import zendalix.live.PTLApplication;
import zendalix.live.R;
import zendalix.live.classes.Tournament;
import zendalix.live.enums.IsBackKeyPressed;
import zendalix.live.enums.RootActivity;
import zendalix.live.utils.ParcelableArrayList;
import zendalix.live.utils.ParcelableHashMap;
import zendalix.live.utils.activity.ActivityBase;
import zendalix.live.utils.debug.AppCrasher;
import zendalix.live.view.BannerView;
import zendalix.live.view.CompletedMatchesView;
import zendalix.live.view.DotView;
import zendalix.live.view.DrawView;
import zendalix.live.view.LiveScoresView;
import zendalix.live.view.NavBar;
import zendalix.live.view.ScheduleView;

/**
 * Acts as the listener for its own child views as well as for clicks and touches, so every event
 * from the banner, dots, tabs and content views lands in one of the methods below.
 */
public class ScoreBoard extends ActivityBase
		implements BannerView.TournamentChangedListener, View.OnClickListener,View.OnTouchListener,
		CompletedMatchesView.CompletedMatchClickedListener, ScheduleView.ScheduledMatchClickedListener,
		DotView.DotClickedListener, DrawView.DrawViewEventListener, LiveScoresView.LiveScoresViewListener {

	BannerView bannerView;
	DotView navigationDots;

	Button livescoresButton;
	Button completedButton;
	Button scheduleButton;
	Button drawsButton;
	NavBar navBar;

	Button[] buttons;
	ViewAnimator viewFlipper;
	Tournament currentTournament;

	LiveScoresView liveMatchesView;
	CompletedMatchesView completedMatchesView;
	ScheduleView scheduleView;
	DrawView drawView;

	/**
	 * A Loaded flag becomes true when that view reports its data through closeProgressBar. A Set
	 * flag becomes true once setTournament has been called for the current tournament.
	 * onTournamentChanged clears all six.
	 */
	Boolean completedLoaded = false;
	Boolean liveLoaded = false;
	Boolean scheduleLoaded = false;
	Boolean completedSet = false;
	Boolean liveSet = false;
	Boolean scheduleSet = false;
	/**
	 * True between DrawView's download-starting and download-finished events. While it is true,
	 * the draws tab shows the progress child instead of child 4.
	 */
	Boolean pdfDownloading = false;

	/**
	 * The selected tab. Its ordinal is also its ViewAnimator child index and its index in the
	 * buttons array.
	 */
	ScoreBoardView displayedView = ScoreBoardView.LiveScores;
	/**
	 * Date sequence of the completed-matches day last chosen. It stays null until a date-change
	 * event or an Intent extra supplies one.
	 */
	Integer displayedDateSequence = null;

	GestureDetector gestureDetector;
	/**
	 * Written by onTouch on every touch event and read by onFling: 1 pages completed-match dates,
	 * 2 pages schedule days, and 0 pages tournaments.
	 */
	int swipeElement = 0;

	/**
	 * Each index value equals its ordinal, so getValue() and ordinal() give the same number.
	 * setupButtons relies on ordinal().
	 */
	public enum ScoreBoardView {
		ProgressBar(0),LiveScores(1),CompletedMatches(2),Schedule(3),Draws(4);
		private final int index;
		ScoreBoardView(final int index){ this.index = index; }
		public int getValue(){ return this.index; }
	}

	/**
	 * An inner (non-static) class, so onFling can read swipeElement and call the activity's views
	 * and methods directly.
	 */
	public class SwipeGestureDetector extends GestureDetector.SimpleOnGestureListener {
        /**
         * The thresholds are raw pixels and pixels per second. A fling acts only if it travels
         * more than 120 horizontally, drifts no more than 250 vertically, and moves faster than
         * 200 horizontally.
         */
        private static final int SWIPE_MIN_DISTANCE = 120;
        private static final int SWIPE_MAX_OFF_PATH = 250;
        private static final int SWIPE_THRESHOLD_VELOCITY = 200;
        
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Either event may be null, and a fling that drifts too far vertically is treated as a
            // scroll. Both cases report the event as not handled.
            if (e1 == null || e2 == null || Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                return false; 
            
            // Right-to-left fling moves forward. For example, a fling from x=400 to x=200 at 900
            // px/s gives 200 > 120 and 900 > 200, so it shows the next date, the next day or the
            // next tournament, depending on swipeElement.
            if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
			{
				if(swipeElement == 1)
				{
					completedMatchesView.displayNextDate();
				}
				else if(swipeElement == 2)
				{
					scheduleView.displayNextDay();
				}
				else
				{
					onNextTournamentButtonClicked();
				}

			}
            else if(e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
			{
				if(swipeElement == 1)
				{
					completedMatchesView.displayPrevDate();
				}
				else if(swipeElement == 2)
				{
					scheduleView.displayPrevDay();
				}
				else
				{
					onPreviousTournamentButtonClicked();
				}
			}
            // A fling that passes the vertical check is reported as consumed even when it was too
            // short or too slow to page anything.
            return true;
        }
    }
	
	/**
	 * The whole setup runs inside one try, so an exception shows a toast instead of ending the
	 * activity. Fields not yet assigned stay null, and onResume, onDestroy and
	 * onRefreshButtonClicked test for that.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceData) {
		try {

			super.onCreate(savedInstanceData);

			setContentView(R.layout.scoreboardform);

			// getExtras() is dereferenced directly, so this activity expects to be started with
			// extras that include tournamentId.
			Bundle bundle = getIntent().getExtras();

			String tournamentId = bundle.getString("tournamentId");

			// A null or empty tournament id asks AppCrasher to restart the application.
			if (tournamentId == null) {
				AppCrasher.RestartApplication(this);
			}
			if (tournamentId.length() == 0) {
				AppCrasher.RestartApplication(this);
			}

			// The application-wide current tournament takes priority. The copy saved in
			// onSaveInstanceState is used only when the application holds none.
			currentTournament = PTLApplication.getPTLApplication(
					getApplicationContext()).getCurrentTournament();
			
			if(currentTournament == null && savedInstanceData != null) {
				currentTournament = (Tournament) savedInstanceData.getParcelable("currentTournament");
			}

			if (currentTournament == null) {
				AppCrasher.RestartApplication(this);
			}

			RelativeLayout layout = (RelativeLayout) findViewById(R.id.ScoreboardActualTournamentLayoutRoot);

			navBar = (NavBar) findViewById(R.id.NavBar);
			navBar.setTitle(currentTournament.getName());
			navBar.setIsBackButtonVisible(true);
			navBar.setBackButtonTitle("Home");
			navBar.setIsRefreshButtonVisible(true);
			navBar.setSelectedItem(RootActivity.None);

			bannerView = (BannerView) findViewById(R.id.ScoreBoardBannerView);
			bannerView.init(currentTournament);
			bannerView.addEventListener(this);

			navigationDots = (DotView) findViewById(R.id.ScoreBoardNavigationDots);
			// At this point the dots page through tournaments: one dot per banner tournament, with
			// the Intent's tournament highlighted.
			navigationDots.drawDots(bannerView.getTournamentsCount(),bannerView.getTournamentIndex(tournamentId));
			navigationDots.addEventListener(this);

			// onTouch is attached to both the root layout and the banner views, so flings on
			// either reach gestureDetector.
			gestureDetector = new GestureDetector(this, new SwipeGestureDetector());
			layout.setOnTouchListener(this);
			bannerView.setOnTouchListeners(this);

			livescoresButton = (Button) findViewById(R.id.showLiveScoresButton);
			livescoresButton.setOnClickListener(this);

			completedButton = (Button) findViewById(R.id.showCompletedMatchesButton);
			completedButton.setOnClickListener(this);

			scheduleButton = (Button) findViewById(R.id.showScheduleButton);
			scheduleButton.setOnClickListener(this);
			
			drawsButton = (Button) findViewById(R.id.showDrawsButton);
			drawsButton.setOnClickListener(this);

			// Clicks on the root layout reach onClick but match none of the buttons, so they
			// change nothing.
			layout.setOnClickListener(this);
			// Slot 0 is left empty so that a tab's ordinal (1 to 4) indexes its button directly.
			// setupButtons never reads slot 0.
			buttons = new Button[5];
			buttons[1] = livescoresButton;
			buttons[2] = completedButton;
			buttons[3] = scheduleButton;
			buttons[4] = drawsButton;

			viewFlipper = (ViewAnimator)findViewById(R.id.LCViewFlipper);

			// This key is present only when onPause stored a chosen date.
			if(bundle.containsKey("dateSequence"))
				this.displayedDateSequence = bundle.getInt("dateSequence");

			completedMatchesView = new CompletedMatchesView(this,this,this.displayedDateSequence);
			completedMatchesView.addEventListener(this);

			liveMatchesView = new LiveScoresView(this,this);
			liveMatchesView.addEventListener(this);

			scheduleView = new ScheduleView(this);
			scheduleView.addEventListener(this);

			drawView = new DrawView(this,this,this.currentTournament);
			drawView.addEventListener(this);

			// The flipper must already hold the progress child that showProgressBar selects at
			// index 0. That puts these four views at indexes 1 to 4, matching the ScoreBoardView
			// values that every setDisplayedChild call uses.
			viewFlipper.addView(liveMatchesView);// 1
			viewFlipper.addView(completedMatchesView); // 2
			viewFlipper.addView(scheduleView); // 3
			viewFlipper.addView(drawView); // 4

			// The screen starts on the progress child, and closeProgressBar reveals the real view
			// once that view reports its data.
			this.showProgressBar();

			// displayedView is present when onPause wrote it into this Intent, or when
			// recreateActivity passed the previous tab to the new instance.
			if(bundle.containsKey("displayedView")) {

				this.displayedView = (ScoreBoardView)bundle.get("displayedView");
				
				// Only the restored tab is bound to the tournament here. Other tabs are bound
				// lazily on their first click, as their Set flags record.
				if(this.displayedView == ScoreBoardView.LiveScores) {
					this.liveMatchesView.resumeRefreshing();
					this.liveMatchesView.setTournament(this.currentTournament);
					this.liveSet = true;
				}
				
				if(this.displayedView == ScoreBoardView.CompletedMatches) {

					// Restoring any tab other than live scores explicitly stops the live view's
					// refreshing.
					this.liveMatchesView.stopRefreshing();
					this.completedMatchesView.setVisible(true);
					// Passes false here, where tab clicks and tournament changes pass true.
					this.completedMatchesView.setTournament(this.currentTournament, false);
					this.completedSet = true;
				}
				else if(this.displayedView == ScoreBoardView.Schedule) {

					this.liveMatchesView.stopRefreshing();
					this.scheduleView.setVisible(true);
					this.scheduleView.setTournament(this.currentTournament);
					this.scheduleSet = true;
				}
				else if(this.displayedView == ScoreBoardView.Draws) {

					this.liveMatchesView.stopRefreshing();
					// Draws has no Loaded flag and pdfDownloading starts false, so child 4 is
					// shown immediately without waiting for a callback.
					viewFlipper.setDisplayedChild(4);
				}
			}
			else {

				// With no stored tab, the default LiveScores tab is bound and starts refreshing.
				this.liveMatchesView.resumeRefreshing();
				this.liveMatchesView.setTournament(this.currentTournament);
				this.liveSet = true;
			}

			this.setupButtons();
			this.setupInfoSysBanner();

		}
		catch(Exception e){
			// Any failure during setup, including a null lookup, ends up as this toast with the
			// exception text.
			Toast.makeText(this, "Error : " + e.toString(), Toast.LENGTH_LONG).show();
		}

	}

    /**
     * Saves the tournament so onCreate can recover it when the application's current tournament is
     * null.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState ) {
        super.onSaveInstanceState(outState);   
        outState.putParcelable("currentTournament", currentTournament);
    }

    /**
     * Restarts refreshing only for the visible tab, since onPause stopped both refreshing views.
     * Schedule has no refresh control here.
     */
    @Override
	protected void onResume()
    {
    	super.onResume();

		if(this.displayedView == ScoreBoardView.LiveScores && this.liveMatchesView != null)
			this.liveMatchesView.resumeRefreshing();
		else if(this.displayedView == ScoreBoardView.CompletedMatches && this.completedMatchesView != null)
			this.completedMatchesView.resumeRefreshing();
		// An independent if, not an else-if: on the draws tab, child 4 is reselected unless a PDF
		// download is still running.
		if(this.displayedView == ScoreBoardView.Draws && this.pdfDownloading == false)
			this.viewFlipper.setDisplayedChild(4);
    }

	/**
	 * Stores the tab and date as extras on getIntent(), the Intent whose extras onCreate reads on
	 * its next run.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();

		Intent intent = this.getIntent();
		intent.putExtra("displayedView",this.displayedView);
		// Only a chosen date is written: onCreate would read a stored null as date 0.
		if(this.displayedDateSequence != null)
			intent.putExtra("dateSequence",this.displayedDateSequence);

		// Both refreshing views are stopped whatever the tab is. onResume restarts only the
		// displayed one.
		if(this.liveMatchesView != null)
			this.liveMatchesView.stopRefreshing();

		if(this.completedMatchesView != null)
			this.completedMatchesView.stopRefreshing();
	}

	/**
	 * Releases each view's models before super.onDestroy(). The null checks cover an onCreate that
	 * stopped before a view was made.
	 */
	@Override
	protected void onDestroy() {

		if(this.liveMatchesView != null) {
			// The live view is also stopped outright, in addition to having its models closed.
			this.liveMatchesView.stop();
			this.liveMatchesView.closeModels();
		}
		
		if(this.completedMatchesView != null)
			this.completedMatchesView.closeModels();
		
		if(this.scheduleView != null)
			this.scheduleView.closeModels();
		
		if(this.bannerView != null) 
			this.bannerView.closeModels();

		super.onDestroy();
	}

	/**
	 * Android calls this instead of recreating the activity only for configuration changes the
	 * manifest declares as handled. Here it just delegates.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Switches tournament by starting a fresh ScoreBoard rather than rebinding views. The argument
	 * next chooses the slide direction and whether the banner's next or previous id is used. A
	 * null neighbouring id leaves the screen unchanged.
	 */
	public void recreateActivity(boolean next) {

		int inAnimation = 0;
		int outAnimation = 0;
		String tournamentId = null;

		if(next == true) {

			inAnimation = R.anim.slide_in_right;
			outAnimation = R.anim.slide_out_left;
			tournamentId = bannerView.getNextTournamentId();
		}
		else {

			inAnimation = R.anim.slide_in_left;
			outAnimation = R.anim.slide_out_right;
			tournamentId = bannerView.getPreviousTournamentId();
		}

		if(tournamentId != null) {

			Intent intent = new Intent(this, ScoreBoard.class);
			intent.putExtra("tournamentId", tournamentId);

			// setCurrentTournament must run before startActivity, because the new onCreate takes
			// the tournament from the application, not from the Intent.
			Tournament tournament = PTLApplication.getPTLApplication(
					getApplicationContext()).tournamentsModel.getTournament(tournamentId);

			PTLApplication.getPTLApplication(
					getApplicationContext()).setCurrentTournament(tournament);

            intent.putExtra("displayedView", displayedView);

			// The tracking category is Challenger.<id>.<language> for group "C" and
			// <type>.<id>.<language> otherwise. For example, id 123 in group C gives
			// Challenger.123.<language>. Only the live scores and draws tabs are logged on a
			// tournament switch.
			if(displayedView == ScoreBoardView.LiveScores) {

				if(tournament.getGroup().equals("C")) {
					PTLApplication.getPTLApplication(
							getApplicationContext()).nielsenTracking.trackWithCategoryAndLocation(String.format("Challenger.%s.%s",tournament.getId(), PTLApplication.getPTLApplication(
							getApplicationContext()).constants.getCurrentLanguageShortName()),"LiveScores");}
				else {
					PTLApplication.getPTLApplication(
							getApplicationContext()).nielsenTracking.trackWithCategoryAndLocation(String.format("%s.%s.%s",tournament.getType(),tournament.getId(), PTLApplication.getPTLApplication(
							getApplicationContext()).constants.getCurrentLanguageShortName()),"LiveScores");}
			}
			else if(displayedView == ScoreBoardView.Draws) {
				if(tournament.getGroup().equals("C")) {
					PTLApplication.getPTLApplication(
							getApplicationContext()).nielsenTracking.trackWithCategoryAndLocation(String.format("Challenger.%s.%s",tournament.getId(), PTLApplication.getPTLApplication(
							getApplicationContext()).constants.getCurrentLanguageShortName()),"Draws");}
				else {
					PTLApplication.getPTLApplication(
							getApplicationContext()).nielsenTracking.trackWithCategoryAndLocation(String.format("%s.%s.%s",tournament.getType(),tournament.getId(), PTLApplication.getPTLApplication(
							getApplicationContext()).constants.getCurrentLanguageShortName()),"Draws");}
			}

			// overridePendingTransition must follow startActivity to apply the slide pair chosen
			// above.
			finish();
			PTLApplication.getPTLApplication(getApplicationContext()).constants.isBackKeyPressed = IsBackKeyPressed.True;
			startActivity(intent);
			overridePendingTransition(inAnimation, outAnimation);
		}
	}
	
	/**
	 * Each tab branch acts only if the flipper already holds that tab's child (child count above
	 * the tab's index) and the tab is not already shown. Animations are set to none first, so tab
	 * switches never slide.
	 */
	public void onClick(View view) {
		
		try {
			viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.none));
			viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.none));

		if(view == livescoresButton) {
		
			if(viewFlipper.getChildCount() > 1 && displayedView != ScoreBoardView.LiveScores) {
	
				// Lazy binding: setTournament runs only on the first visit since the last
				// tournament change.
				if(this.liveSet == false) {
					this.liveMatchesView.setTournament(currentTournament);
					this.liveSet = true;
				}
				this.liveMatchesView.resumeRefreshing();

				// If data has not arrived yet, the progress child is shown, and
				// closeProgressBar(LiveScores) reveals child 1 later.
				if(liveLoaded)
					viewFlipper.setDisplayedChild(1);
				else
					this.showProgressBar();

				// Stops or hides whatever the previous tab was doing before displayedView is
				// overwritten.
				if(displayedView == ScoreBoardView.CompletedMatches) {

					this.completedMatchesView.stopRefreshing();
					this.completedMatchesView.setVisible(false);
				}
				else if(displayedView == ScoreBoardView.Schedule)
					this.scheduleView.setVisible(false);

				// Live scores and draws both use tournament dots, so the dots are redrawn only
				// when coming from completed or schedule, which show day dots.
				if(displayedView != ScoreBoardView.Draws) {

					this.navigationDots.drawDots(
							this.bannerView.getTournamentsCount(),
							this.bannerView.getTournamentIndex(this.currentTournament.getId()));
				}

				this.displayedView = ScoreBoardView.LiveScores;

				// Called after displayedView changes so the highlighted button follows the new
				// tab.
				this.setupButtons();

				if(currentTournament.getGroup().equals("C")) {
					PTLApplication.getPTLApplication(
							getApplicationContext()).nielsenTracking.trackWithCategoryAndLocation(String.format("Challenger.%s.%s",currentTournament.getId(), PTLApplication.getPTLApplication(
							getApplicationContext()).constants.getCurrentLanguageShortName()),"LiveScores");}
				else {
					PTLApplication.getPTLApplication(
							getApplicationContext()).nielsenTracking.trackWithCategoryAndLocation(String.format("%s.%s.%s",currentTournament.getType(),currentTournament.getId(), PTLApplication.getPTLApplication(
							getApplicationContext()).constants.getCurrentLanguageShortName()),"LiveScores");}
			}
		}
		else if(view == completedButton) {

			if(viewFlipper.getChildCount() > 2 && displayedView != ScoreBoardView.CompletedMatches) {
	
				if(this.completedSet == false) {

					this.completedMatchesView.setTournament(currentTournament,true);
					this.completedSet = true;
				}
				
				this.completedMatchesView.setVisible(true);
				this.completedMatchesView.resumeRefreshing();

				// Each visit to this tab logs a tracking event through the view.
				this.completedMatchesView.trackWithCategoryAndLocation();
				
				if(this.displayedView == ScoreBoardView.LiveScores)
					this.liveMatchesView.stopRefreshing();
				else if(displayedView == ScoreBoardView.Schedule)
					this.scheduleView.setVisible(false);
				
				// Tournament dots are cleared. Day dots are drawn now if the data is loaded, or
				// later by onCompletedDatesReceived.
				this.navigationDots.clearLayout();

				this.displayedView = ScoreBoardView.CompletedMatches;

				this.setupButtons();

				if(this.completedLoaded) {

					viewFlipper.setDisplayedChild(2);
					this.navigationDots.drawDots(
							this.completedMatchesView.getNumberOfDays(),
							this.completedMatchesView.getSelectedDayIndex());
				}
				else {

					this.showProgressBar();
					navigationDots.clearLayout();
				}
			}
		}
		else if(view == scheduleButton) {

			// Mirrors the completed-matches branch for the schedule, but the schedule view has no
			// refreshing to start or stop.
			if(viewFlipper.getChildCount() > 3 && displayedView != ScoreBoardView.Schedule) {
	
				if(this.scheduleSet == false) {

					this.scheduleView.setTournament(currentTournament);
					this.scheduleSet = true;
				}
				
				if(displayedView == ScoreBoardView.LiveScores)
					this.liveMatchesView.stopRefreshing();
				
				if(displayedView == ScoreBoardView.CompletedMatches) {

					this.completedMatchesView.setVisible(false);
					this.completedMatchesView.stopRefreshing();
				}

				this.scheduleView.setVisible(true);

				this.scheduleView.trackWithCategoryAndLocation();
				
				this.navigationDots.clearLayout();

				this.displayedView = ScoreBoardView.Schedule;

				this.setupButtons();

				// If the schedule is not loaded yet, closeProgressBar(Schedule) switches to child
				// 3 when it arrives.
				if(scheduleLoaded) {

					viewFlipper.setDisplayedChild(3);
					this.navigationDots.drawDots(
							this.scheduleView.getNumberOfDays(),
							this.scheduleView.getSelectedDayIndex());
				}
				else {

					this.showProgressBar();
					navigationDots.clearLayout();
				}
			}
		}
		else if(view == drawsButton) {
			
			// Draws need no lazy binding, because DrawView received the tournament at construction
			// and receives updateDrawList on tournament changes.
			if(viewFlipper.getChildCount() > 4 && displayedView != ScoreBoardView.Draws) {

				if(displayedView == ScoreBoardView.LiveScores)
					this.liveMatchesView.stopRefreshing();
				else if(displayedView == ScoreBoardView.CompletedMatches) {
					
					this.completedMatchesView.stopRefreshing();
					this.completedMatchesView.setVisible(false);
				}
				else if(displayedView == ScoreBoardView.Schedule)
					this.scheduleView.setVisible(false);

				// Coming from live scores, the tournament dots are already drawn.
				if(displayedView != ScoreBoardView.LiveScores)
					navigationDots.drawDots(this.bannerView.getTournamentsCount(), this.bannerView.getTournamentIndex(this.currentTournament.getId()));
				
				this.displayedView = ScoreBoardView.Draws;

				this.setupButtons();

				// A running PDF download keeps the progress child up until onDrawDownloadFinished.
				if(this.pdfDownloading == false)
					viewFlipper.setDisplayedChild(4);
				else
					this.showProgressBar();

				if(currentTournament.getGroup().equals("C")) {
					PTLApplication.getPTLApplication(
							getApplicationContext()).nielsenTracking.trackWithCategoryAndLocation(String.format("Challenger.%s.%s",currentTournament.getId(), PTLApplication.getPTLApplication(
							getApplicationContext()).constants.getCurrentLanguageShortName()),"Draws");}
				else {
					PTLApplication.getPTLApplication(
							getApplicationContext()).nielsenTracking.trackWithCategoryAndLocation(String.format("%s.%s.%s",currentTournament.getType(),currentTournament.getId(), PTLApplication.getPTLApplication(
							getApplicationContext()).constants.getCurrentLanguageShortName()),"Draws");}
			}
		}
		}
		catch (Exception e) {
			Toast.makeText(this, "Error : " + e.toString(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Every loading path calls this, then waits for closeProgressBar to select the tab's own
	 * child.
	 */
	public void showProgressBar() {
		this.viewFlipper.setDisplayedChild(0);
	}
	
	public ViewAnimator getViewAnimator() {
		return this.viewFlipper;
	}	
	
	/**
	 * Handles a view reporting its data. It marks that tab loaded and selects the tab's child only
	 * if that tab is still displayed, so a late callback, such as live data arriving after the
	 * user moved to Schedule, leaves the current child alone.
	 */
	public void closeProgressBar(ScoreBoardView v) {

		if(v == ScoreBoardView.LiveScores) {

			// On a tab's first load while another tab is shown, the view's refreshing is stopped.
			if(this.liveLoaded == false && this.displayedView != ScoreBoardView.LiveScores)
				this.liveMatchesView.stopRefreshing();

			this.liveLoaded = true;

			if(this.displayedView == ScoreBoardView.LiveScores)
				viewFlipper.setDisplayedChild(1);
		}
		else if(v == ScoreBoardView.CompletedMatches) {

			if(this.completedLoaded == false && this.displayedView != ScoreBoardView.CompletedMatches)
				this.completedMatchesView.stopRefreshing();

			this.completedLoaded = true;

			if(this.displayedView == ScoreBoardView.CompletedMatches)
				viewFlipper.setDisplayedChild(2);
		}
		else if(v == ScoreBoardView.Schedule) {

			// The schedule has no refreshing to stop, so it only records the load.
			this.scheduleLoaded = true;

			if(this.displayedView == ScoreBoardView.Schedule)
				viewFlipper.setDisplayedChild(3);
		}
		else if(v == ScoreBoardView.Draws) {
			
			// Also clears the download flag, so onResume and tab clicks select child 4 again.
			this.pdfDownloading = false;
			
			if(this.displayedView == ScoreBoardView.Draws)
				viewFlipper.setDisplayedChild(4);
		}
	}
	
	public void setPDFDownloadingFlag(boolean downloading) {
		this.pdfDownloading = downloading;
	}

	/**
	 * Dot taps page only the completed-matches dates. While any other tab is shown, taps do
	 * nothing.
	 */
	public void onDotClicked(DotView.DotClickedEvent e) {
		
		if(this.displayedView == ScoreBoardView.CompletedMatches)
			this.completedMatchesView.onDotClicked(e.getDotIndex());
	}

	public DotView getNavigationDotsView() {
		return this.navigationDots;
	}

	/**
	 * Highlights the selected tab's button. For example, Schedule has ordinal 3, so buttons[3]
	 * gets button_black and buttons 1, 2 and 4 get the default background.
	 */
	public void setupButtons() {

		int value = (this.displayedView).ordinal();

		for(int i = 1;i < 5;i++) {

			if(i == value)
				this.buttons[i].setBackgroundResource(R.drawable.button_black);
			else
				this.buttons[i].setBackgroundResource(R.layout.button_style);
		}
	}

	/**
	 * Shows the banner image only for the two tournament ids listed. Any other id sets it to GONE,
	 * so it takes no layout space.
	 */
	public void setupInfoSysBanner() {

		String tournamentId = this.currentTournament.getId();

		boolean displayInfoSys = false;

		if(tournamentId.equals("0605") || tournamentId.equals("0001"))
			displayInfoSys = true;

		ImageView infoSysBanner = (ImageView)findViewById(R.id.InfoSysImageView);

		infoSysBanner.setVisibility(displayInfoSys ? View.VISIBLE : View.GONE);
	}

	/**
	 * Rebinds the views in place when the banner reports a new tournament. The progress child is
	 * skipped on draws because DrawView updates its own list.
	 */
	public void onTournamentChanged(BannerView.TournamentChangedEvent e) {

		if(this.displayedView != ScoreBoardView.Draws)
			this.showProgressBar();

		// Clearing the flags makes every tab rebind and reload on its next visit.
		this.liveLoaded = false;
		this.liveSet = false;
		this.completedLoaded = false;
		this.completedSet = false;
		this.scheduleLoaded = false;
		this.scheduleSet = false;
		this.currentTournament = e.getTournament();

		if(currentTournament == null)
			AppCrasher.RestartApplication(this);

		// Only the displayed tab is bound now. Completed and schedule wait for their own load
		// callbacks.
		if(this.displayedView == ScoreBoardView.LiveScores) {
			
			this.liveMatchesView.setTournament(this.currentTournament);
			this.liveSet = true;
			this.liveMatchesView.resumeRefreshing();
		}
		else if(this.displayedView == ScoreBoardView.CompletedMatches) {
			
			this.completedMatchesView.setTournament(this.currentTournament,true);
			this.completedSet = true;
		}
		else if(this.displayedView == ScoreBoardView.Schedule) {

			this.scheduleView.setTournament(this.currentTournament);
			this.scheduleSet = true;
		}

		this.drawView.updateDrawList(this.currentTournament);
		this.navBar.setTitle(this.currentTournament.getName());

		// Tournament dots are shown only on live scores and draws. When the dot count already
		// matches, only the selection moves, and nothing is redrawn.
		if(this.displayedView == ScoreBoardView.LiveScores || this.displayedView == ScoreBoardView.Draws) {

			if(this.bannerView.getTournamentsCount() != this.navigationDots.getDotCount())
				this.navigationDots.drawDots(
						this.bannerView.getTournamentsCount(),
						this.bannerView.getTournamentIndex(this.currentTournament.getId()));
			else
				this.navigationDots.selectDot(
						this.bannerView.getTournamentIndex(this.currentTournament.getId()));
		}
		else
			this.navigationDots.clearLayout();
	}

	public void onNextTournamentButtonClicked() {
		this.recreateActivity(true);
	}

	public void onPreviousTournamentButtonClicked() {
		this.recreateActivity(false);
	}

	/**
	 * Remembers the date, which onPause stores and onRefreshButtonClicked reloads. The progress
	 * child stays until onCompletedMatchesReceived.
	 */
	public void onCompletedDateChanged(CompletedMatchesView.CompletedDateChangedEvent e) {

		this.showProgressBar();
		
		this.displayedDateSequence = e.getDateSequence();

		this.navigationDots.selectDot(e.getDotIndex());
	}
	
	/**
	 * Opens match details with the clicked match, the list to page through and the current
	 * tournament's flags, name and courts. isBackKeyPressed is set before the launch.
	 */
	public void onCompletedMatchClicked(CompletedMatchesView.CompletedMatchClickedEvent e) {

		Intent intent = new Intent(this, MatchDetails.class);

		intent.putExtra("tournamentId", e.getTournamentId());
		intent.putExtra("year", e.getYear());
		intent.putExtra("matchId", e.getMatchId());
		intent.putExtra("matchIdList", new ParcelableArrayList(e.getMatchIdList()));
		intent.putExtra("setsNumber", e.getSetsNumber());
		intent.putExtra("backButtonLabel", this.getResources()
				.getString(R.string.results));
		intent.putExtra("sponMS", currentTournament.getSponMS());
		intent.putExtra("sponH2H", currentTournament.getSponH2H());
		intent.putExtra("sponSAP", currentTournament.getSponSAP());
		intent.putExtra("isAtp", currentTournament.isAtp());
		intent.putExtra("isWta", currentTournament.isWta());
		intent.putExtra("isJoint", currentTournament.isJoint());
		intent.putExtra("name", currentTournament.getName());
		intent.putExtra("courts", new ParcelableHashMap(
				currentTournament.getCourts()));

		PTLApplication.getPTLApplication(this.getApplicationContext()).
				constants.isBackKeyPressed = IsBackKeyPressed.True;

		startActivity(intent);
		this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
	/**
	 * Animations are reset to none before leaving the progress child, replacing any slide set by
	 * the date button callbacks.
	 */
	public void onCompletedMatchesReceived() {
		
		viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.none));
		viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.none));
		this.closeProgressBar(ScoreBoardView.CompletedMatches);
	}
	
	/**
	 * Dots are drawn only while the completed view is visible, so dates arriving after the user
	 * left the tab do not replace tournament dots. A count of zero clears the dots.
	 */
	public void onCompletedDatesReceived(CompletedMatchesView.CompletedDatesReceivedEvent e) {
	
		if(this.completedMatchesView.getVisible() == true) {
		
			if(e.getDatesCount() == 0)
				this.navigationDots.clearLayout();
			else
				this.navigationDots.drawDots(
					e.getDatesCount(),
					e.getSelectedDateIndex());
		}
	}

	/**
	 * Sets only the slide direction for the next flipper switch.
	 */
	public void onPreviousDateButtonClicked() {
		
		viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_left));
		viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_right));		
	}
	
	public void onNextDateButtonClicked() {
		
		viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_right));
		viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_left));		
	}
	
	/**
	 * Opens the H2H screen with both teams' player values plus the schedule's match and player
	 * lists. No custom transition is applied.
	 */
	public void onScheduledMatchClicked(ScheduleView.ScheduledMatchClickedEvent e) {

		Intent intent = new Intent(this, H2H.class);
			intent.putExtra("tournamentName", this.currentTournament.getName());
			intent.putExtra("t1p1", e.getT1p1());
			intent.putExtra("t2p1", e.getT2p1());
			intent.putExtra("t1p2", e.getT1p2());
			intent.putExtra("t2p2", e.getT2p2());
			intent.putExtra("matchid", e.getMatchId());
			intent.putExtra("matchesList", new ParcelableArrayList(this.scheduleView.getMatchIDs()));
			intent.putExtra("players", this.scheduleView.getPlayerIDs());

		PTLApplication.getPTLApplication(this.getApplicationContext()).
				constants.isBackKeyPressed = IsBackKeyPressed.True;

		startActivity(intent);
	}

	/**
	 * Sends the same extras as onCompletedMatchClicked, but with the live label as the back button
	 * title and no slide transition.
	 */
	public void onStatsButtonClicked(LiveScoresView.StatsButtonClickedEvent e) {

		Intent intent = new Intent(this, MatchDetails.class);
		intent.putExtra("tournamentId", e.getTournamentId());
		intent.putExtra("year", e.getYear());
		intent.putExtra("matchId", e.getMatchId());
		intent.putExtra("setsNumber", e.getSetsNumber());
		intent.putExtra("matchIdList", new ParcelableArrayList(
				e.getMatchIdList()));
		intent.putExtra("backButtonLabel", this.getResources()
				.getString(R.string.live));
		intent.putExtra("sponMS", currentTournament.getSponMS());
		intent.putExtra("sponH2H", currentTournament.getSponH2H());
		intent.putExtra("sponSAP", currentTournament.getSponSAP());
		intent.putExtra("isAtp", currentTournament.isAtp());
		intent.putExtra("isWta", currentTournament.isWta());
		intent.putExtra("isJoint", currentTournament.isJoint());
		intent.putExtra("name", currentTournament.getName());
		intent.putExtra("courts", new ParcelableHashMap(
				currentTournament.getCourts()));

		PTLApplication.getPTLApplication(this.getApplicationContext()).
				constants.isBackKeyPressed = IsBackKeyPressed.True;

		startActivity(intent);
	}

	public void onLiveMatchesReceived() {
		this.closeProgressBar(ScoreBoardView.LiveScores);
	}

	public void onDrawDownloadStarting(DrawView.DrawDownloadStartingEvent e) {
		this.setPDFDownloadingFlag(true);
		this.showProgressBar();
	}
	
	/**
	 * Clears the flag first, then lets closeProgressBar select child 4 if draws is still
	 * displayed.
	 */
	public void onDrawDownloadFinished(DrawView.DrawDownloadFinishedEvent e) {
		this.setPDFDownloadingFlag(false);
		this.closeProgressBar(ScoreBoardView.Draws);
	}

	/**
	 * Fields may be null if onCreate stopped early, so they are recovered from flipper children 1
	 * to 3 by position. The refresh is abandoned if any is still missing.
	 */
	public void onRefreshButtonClicked() {

		if(this.viewFlipper == null)
			this.viewFlipper = (ViewAnimator)findViewById(R.id.LCViewFlipper);
		if(this.liveMatchesView == null)
			this.liveMatchesView = (LiveScoresView)this.viewFlipper.getChildAt(1);
		if(this.completedMatchesView == null)
			this.completedMatchesView = (CompletedMatchesView)this.viewFlipper.getChildAt(2);
		if(this.scheduleView == null)
			this.scheduleView = (ScheduleView)this.viewFlipper.getChildAt(3);

		if(this.viewFlipper == null || this.liveMatchesView == null
				|| this.completedMatchesView == null || this.scheduleView == null)
			return;

		this.viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.none));
		this.viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.none));

		// Live and completed show the progress child until their data callback arrives. Schedule
		// refreshes without it, and draws refresh nothing.
		if(this.displayedView == ScoreBoardView.LiveScores) {

			this.showProgressBar();
			this.liveMatchesView.refresh();
		}
		else if(this.displayedView == ScoreBoardView.CompletedMatches) {

			this.showProgressBar();

			// Reloads the date the user last chose. With no chosen date, the view's default
			// refresh runs.
			if(this.displayedDateSequence != null)
				this.completedMatchesView.refresh(this.displayedDateSequence);
			else
				this.completedMatchesView.refresh();
		}
		else if(this.displayedView == ScoreBoardView.Schedule) {
			this.scheduleView.refresh();
		}
	}
	
	/**
	 * Runs on every touch event of the attached views. A tag under the CompletedMatchesLayout key
	 * is checked before ScheduleLayoutRoot, and the gesture's final event decides swipeElement for
	 * onFling. Only events the detector handled are consumed.
	 */
	public boolean onTouch(View v, MotionEvent event) {

		if(v.getTag(R.id.CompletedMatchesLayout) != null)
			swipeElement = 1;
		else if(v.getTag(R.id.ScheduleLayoutRoot) != null)
			swipeElement = 2;
		else
			swipeElement = 0;

		if (gestureDetector.onTouchEvent(event))
			return true;
		else
			return false;
	}
}
