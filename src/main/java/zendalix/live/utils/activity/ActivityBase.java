/*
 * Shared base for screens: it connects the NavBar and the options menu to NavigateTo, which asks
 * the Main activity to show one of the root screens. While resumed it listens to the application's
 * connectivity notifier, and it reports becoming active or inactive to the tracking object. A back
 * flag in the application's constants ties the lifecycle together: back presses, navigation and
 * app launches set it to True, and onStart reads it and resets it. This lets onStart tell a return
 * from inside the app apart from other restarts. Intent extras are saved with the instance state
 * and copied back into the intent, so extras read later survive recreation.
 */
package zendalix.live.utils.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import zendalix.live.PTLApplication;
import zendalix.live.R;
import zendalix.live.activity.Main;
import zendalix.live.activity.SplashScreen;
import zendalix.live.activity.root.More;
import zendalix.live.activity.root.RankingsList;
import zendalix.live.activity.root.TourCalendar;
import zendalix.live.activity.root.TournamentList;
import zendalix.live.communication.ConnectivityNotifierListener;
import zendalix.live.enums.IsBackKeyPressed;
import zendalix.live.enums.RootActivity;
import zendalix.live.utils.AppVersionComparer;
import zendalix.live.view.NavBar;

public class ActivityBase extends Activity implements ConnectivityNotifierListener, NavBar.NavBarListener{

	/**
	 * Looked up in onStart, so it is null until the first onStart.
	 */
	NavBar navbar;
	public boolean navBarSpinnerFlag;
	
	/***************************
	 * LifeCycle Methods
	 **************************/
	
	@Override
	public void onBackPressed(){
		// Marks back navigation, so the onStart of the screen underneath only resets the flag
		// instead of relaunching the splash screen.
		PTLApplication.getPTLApplication(getApplicationContext()).constants.isBackKeyPressed = IsBackKeyPressed.True;
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Copies back the extras that onSaveInstanceState stored, so getIntent().getExtras() still
		// holds values such as "group" after recreation.
		if(savedInstanceState!=null)
			getIntent().putExtras(savedInstanceState);
		
		 navBarSpinnerFlag = false;
	}
    
    @Override
    protected void onStart(){
		//add navbar event listener
		navbar = findViewById(R.id.NavBar);
		// The spinner is shown on API 11 and later and hidden below that.
		if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
		{	
			navbar.setMainMenuSpinnerVisibility(true);
		}
		else
			navbar.setMainMenuSpinnerVisibility(false);
		
		// Added on each start and removed in onStop, so the listener is never registered twice.
		navbar.addEventListener(this);
		
		// There are three cases. True (set by a leaving path) becomes False and nothing else
		// happens. False means no leaving path ran since the last start, so the flag becomes None
		// and the splash screen is relaunched. Any other value becomes False and triggers the
		// version check. For example, back from screen B sets True, and screen A's onStart turns
		// it to False; if A later restarts without any leaving path, it sees False and relaunches
		// the splash screen.
		if(PTLApplication.getPTLApplication(getApplicationContext()).constants.isBackKeyPressed == IsBackKeyPressed.True){
			PTLApplication.getPTLApplication(getApplicationContext()).constants.isBackKeyPressed = IsBackKeyPressed.False;
		}  else if (PTLApplication.getPTLApplication(getApplicationContext()).constants.isBackKeyPressed == IsBackKeyPressed.False ){
			PTLApplication.getPTLApplication(getApplicationContext()).constants.isBackKeyPressed = IsBackKeyPressed.None;
			Intent intentAttached = new Intent(this, SplashScreen.class);
			// The extra is the string "true", not a boolean.
			intentAttached.putExtra("skipVersionCheck", "true");
			startActivity(intentAttached);
		}
		else  {
			PTLApplication.getPTLApplication(getApplicationContext()).constants.isBackKeyPressed = IsBackKeyPressed.False;
			checkAppVersion();
		}
		
    	super.onStart();
	}
	
	@Override
	protected void onResume() {
    	// Registered here and removed in onPause, so a screen paused without being stopped gets them back.
    	PTLApplication.getPTLApplication(getApplicationContext()).connectivityNotifier.addEventListener(this); // start listening to connectivity updates
		PTLApplication.getPTLApplication(getApplicationContext()).connectivityNotifier.registerConnectivityReceiver(this);  // start monitoring the connectivity state
    	
		// Paired with NotifyWillResignActive in onPause.
		PTLApplication.getPTLApplication(getApplicationContext()).nielsenTracking.NotifyDidBecomeActive();
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		
		PTLApplication.getPTLApplication(getApplicationContext()).connectivityNotifier.unregisterConnectivityReceiver();  // stop monitoring the connectivity state
    	PTLApplication.getPTLApplication(getApplicationContext()).connectivityNotifier.removeEventListener(this); // stop listening to connectivity updates
    	
    	PTLApplication.getPTLApplication(getApplicationContext()).nielsenTracking.NotifyWillResignActive();
    	super.onPause();
	}
      
	@Override
	protected void onStop() {
		navbar.removeEventListener(this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Guarded because onStart may not have run before destruction.
		if(navbar!=null)
			navbar.removeEventListener(this);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	   // Keeps the intent extras across recreation. onCreate puts them back into the intent. They
	   // go in first, so the views' fresh state replaces any copied there by an earlier recreation.
	   Bundle bundle = getIntent().getExtras();
	   if(bundle != null) outState.putAll(bundle);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onBackButtonClicked() {
		// Uses the same flag as the hardware back key, so the revealed screen's onStart does not
		// relaunch the splash screen.
		PTLApplication.getPTLApplication(getApplicationContext()).constants.isBackKeyPressed = IsBackKeyPressed.True;
		finish();
		// Called after finish so the slide animation applies to this screen closing.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	public void onMenuItemClicked(int menuItem) {
		
		// NavBar menu indices 1 to 5 map to the root screens; any other value does nothing.
		switch(menuItem)
		{
			case 1:
				NavigateTo(RootActivity.TourEvents);
				break;
			
			case 2:
				NavigateTo(RootActivity.Challenger);
				break;
				
			case 3:
				NavigateTo(RootActivity.Calendar);
				break;
				
			case 4:
				NavigateTo(RootActivity.Ranking);
				break;
				
			case 5:
				NavigateTo(RootActivity.More);
				break;	
		}	
	}
	
	@Override
	public void onRefreshButtonClicked() {}
	
	@Override 
	public void onNetworkStateChanged(boolean accessible){
		// The accessible argument is not used; run rereads the notifier's current state on the UI
		// thread, because the alert needs it.
		runOnUiThread (new ConnectivityPopupDisplay(this));
	}
	
	public class ConnectivityPopupDisplay implements Runnable 
	{	
		Context context;
		public ConnectivityPopupDisplay(Context context) 
		{
			this.context = context; 
		}
		@Override
		public void run() 
		 {							
			// An alert appears only when the network is not accessible; regaining the network
			// shows nothing.
			if (PTLApplication.getPTLApplication(getApplicationContext()).connectivityNotifier.getIsNetworkAccessible() != true) 
			{
				PTLApplication.getPTLApplication(getApplicationContext()).alert.showConnectivityAlert(context, getString (R.string.you_must_be_connected_to_wifi_or_cellular));
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		MenuInflater inflater = new MenuInflater(getApplicationContext());
	    inflater.inflate(R.menu.main_menu, menu);
	    // Returning true makes the inflated menu visible.
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    
	    case R.id.TourEventsMenuItem:
	    	NavigateTo(RootActivity.TourEvents);
	    	return true;
	    	
	    case R.id.ChallengerMenuItem:
	    	NavigateTo(RootActivity.Challenger);
	    	return true;
	    	
	    case R.id.CalendarMenuItem:
	    	NavigateTo(RootActivity.Calendar);
	    	return true;
	    
	    case R.id.RankingsMenuItem:
	    	NavigateTo(RootActivity.Ranking);
	    	return true;
	    	
	    case R.id.MoreMenuItem:
	    	NavigateTo(RootActivity.More);
	    	return true;
	    	
	    default:
	    	return super.onOptionsItemSelected(item);
	    }
	}
	
	/******************
	 * Navigation
	 ******************/
	
	protected void NavigateTo(RootActivity screen)
	{
		//start an intent based on reading the screen constant.
		//the intent will be caught by the master controller
		
		//validate we are already on this page
		//do nothing if this is true.
		switch(screen)
		{
			// Stays put when the screen is already showing: a TournamentList whose "group" extra
			// equals "T", ignoring case, counts as tour events.
			case TourEvents:
				if(this.getClass().equals(TournamentList.class) &&
				   this.getIntent().getExtras().containsKey("group") &&
				   this.getIntent().getExtras().getString("group").equalsIgnoreCase("T"))
					return;
				break;
				
			case Challenger:
				if(this.getClass().equals(TournamentList.class) &&
				   this.getIntent().getExtras().containsKey("group") &&
				   this.getIntent().getExtras().getString("group").equalsIgnoreCase("C"))
					return;
				break;
				
			case Calendar:
				if(this.getClass().equals(TourCalendar.class))
					return;
				break;
				
			case Ranking:
				if(this.getClass().equals(RankingsList.class))
					return;
				break;
				
			case More:
				if(this.getClass().equals(More.class))
					return;
				break;
		}
		
		
		// Otherwise Main is asked to show the screen. CLEAR_TOP with SINGLE_TOP removes the
		// activities above an existing Main and hands it this intent instead of creating a new
		// instance.
		Intent intent = new Intent(this, Main.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// The RootActivity enum goes in as a Serializable extra.
		intent.putExtra("navigateto", screen);
		switch(screen)
		{
			case TourEvents:
				intent.putExtra("group", "T");
				PTLApplication.getPTLApplication(getApplicationContext()).nielsenTracking.trackWithCategory("Selection.Tour");
				break;
				
			case Challenger:
				intent.putExtra("group", "C");
				PTLApplication.getPTLApplication(getApplicationContext()).nielsenTracking.trackWithCategory("Selection.Challenger");
				break;
				
			case Calendar:
				PTLApplication.getPTLApplication(getApplicationContext()).nielsenTracking.trackWithCategory("Calendar");
				break;
				
			case Ranking:
				PTLApplication.getPTLApplication(getApplicationContext()).nielsenTracking.trackWithCategory("Rankings");
				break;
				
			case More:
				PTLApplication.getPTLApplication(getApplicationContext()).nielsenTracking.trackWithCategory("More");
				break;
		}
		
		// Set before leaving, so this screen is treated as a return when it starts again.
		PTLApplication.getPTLApplication(getApplicationContext()).constants.isBackKeyPressed = IsBackKeyPressed.True;
		startActivity(intent);
		// A root switch has no transition animation.
		overridePendingTransition( R.anim.none , R.anim.none);
	}
	
	/**
	 * Shows the update alert only when both versions are non-null and Compare returns a negative
	 * value for current against feed. onStart calls it only in its fallback branch.
	 */
	public void checkAppVersion()
	{
		 // check app version
        if(PTLApplication.getPTLApplication(getApplicationContext()).constants.getCurrentAppVersion() != null &&
        		PTLApplication.getPTLApplication(getApplicationContext()).constants.getFeedAppVersion() != null &&
        		AppVersionComparer.Compare(PTLApplication.getPTLApplication(getApplicationContext()).constants.getCurrentAppVersion(), PTLApplication.getPTLApplication(getApplicationContext()).constants.getFeedAppVersion()) < 0)
        {
        	PTLApplication.getPTLApplication(getApplicationContext()).alert.showUpdateAlert(this, getString(R.string.an_update_is_available_for_the_pro_tennis));
        }
	}
	
	/**
	 * Returns true after starting the installed package's launch intent. It returns false when the
	 * package has no launch intent or an exception is thrown.
	 */
	protected boolean runMobileApp(String packageName)
	{
		try{
		   Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
	       if(intent != null){
	    	   PTLApplication.getPTLApplication(getApplicationContext()).constants.isBackKeyPressed = IsBackKeyPressed.True;
	    	   startActivity(intent);
	    	   return true;
	       }
		}catch(Exception e)
		{
		}
		
		return false;
	}
	
	/**
	 * Opens the URI in a new task. Any exception, such as no app handling the URI, is swallowed
	 * and yields false.
	 */
	protected boolean navigateToAppStore(String appStoreUri)
	{
		try{
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(appStoreUri));
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
			PTLApplication.getPTLApplication(getApplicationContext()).constants.isBackKeyPressed = IsBackKeyPressed.True;
			startActivity(i);
			return true;
		}catch(Exception e)
		{
		}
		
		return false;
	}
}
