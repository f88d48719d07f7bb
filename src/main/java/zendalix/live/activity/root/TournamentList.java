/*
 * Shows one group of tournaments in a list and routes each tap either to a score board or to an
 * outside app, store page or website. The "group" extra on the launching intent picks the group:
 * "T" lists model groups T and G; any other value lists C and D. The activity observes the shared
 * tournaments model from onCreate until onDestroy, and each model change rebuilds the adapter's
 * contents on the UI thread. A banner image, when enabled, opens another app, or its store or web
 * page when that app is missing.
 */
package zendalix.live.activity.root;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import zendalix.live.PTLApplication;
import zendalix.live.R;
import zendalix.live.activity.Main;
import zendalix.live.activity.base.ScoreBoard;
import zendalix.live.classes.Tournament;
import zendalix.live.enums.AppEdition;
import zendalix.live.enums.IsBackKeyPressed;
import zendalix.live.enums.RootActivity;
import zendalix.live.enums.TournamentId;
import zendalix.live.utils.Constants;
import zendalix.live.utils.activity.RootActivityBase;
import zendalix.live.view.NavBar;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class TournamentList extends RootActivityBase implements Observer, AdapterView.OnItemClickListener 
{
	/**
	 * Backs the list view. onItemClick reads its items, and update refills it through updateList.
	 */
	TournamentAdapter 	adapter;
	ImageView      banner;
	
	/**
	 * Requires a "group" extra; without extras, or without that key, the calls on extras or group
	 * throw.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
    	super.onCreate(savedInstanceState);
        this.setContentView(R.layout.tournamentlistform);
        
        // add observer
        PTLApplication.getPTLApplication(getApplicationContext()).tournamentsModel.addObserver(this);
        
        Bundle extras = getIntent().getExtras();
		String group = extras.getString("group");
		
        // Any group other than "T" falls through to the C/D lists. The same split is repeated in
        // onBackPressed and update, so they must stay in step.
        if (group.equals("T")) // ATP WTA
        	adapter = new TournamentAdapter(this, R.layout.tournamentlistitem, PTLApplication.getPTLApplication(getApplicationContext()).tournamentsModel.getTournaments("T","G"));
        else                   // Challenger
        	adapter = new TournamentAdapter(this, R.layout.tournamentlistitem, PTLApplication.getPTLApplication(getApplicationContext()).tournamentsModel.getTournaments("C","D"));
        
        ListView listView = (ListView) findViewById(R.id.TournamentsListView);
        listView.setAdapter(adapter);        
        // Makes each add and clear in updateList redraw the list at once.
        adapter.setNotifyOnChange(true);
        
        NavBar navBar = (NavBar) (findViewById(R.id.NavBar));
        navBar.setTitle("ATP/WTA Live");
        navBar.setIsBackButtonVisible(false);
        navBar.setIsRefreshButtonVisible(false);
        if (group.equals("T")) // ATP WTA
        	navBar.setSelectedItem(RootActivity.TourEvents);
        else                   // Challenger
        	navBar.setSelectedItem(RootActivity.Challenger);
        
        listView.setOnItemClickListener(this);
        
        this.banner = (ImageView) (findViewById(R.id.TournamentsListBanner));
        boolean bannerIsEnabled = Constants.GetBannerUsage();
        // With banners disabled the image is GONE and never loaded. The click listener below is
        // still attached, but a GONE view gets no taps.
        banner.setVisibility(bannerIsEnabled ? View.VISIBLE : View.GONE);
        // load the banner
        if (bannerIsEnabled) {
          String imgUrl = Constants.GetBannerUrl();
          // If the URL cannot be loaded, the promobanner drawable is shown instead.
          Picasso
              .get()
              .load(imgUrl)
              .error(R.drawable.promobanner)
              .into(banner);
        }
        // add on click
        banner.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              OpenNewAtpAppOrRedirect();
          }
        });

        // Child 1 of the flipper is the list; the same child is shown again after each model
        // update.
        ViewAnimator viewFlipper = (ViewAnimator)findViewById(R.id.ViewFlipper02); // this is child No 1
        viewFlipper.setDisplayedChild(1);
    }

  /**
   * Tries, in order: launch the installed package, open the store link, then open the website
   * link. The outer catch swallows any other failure, including a failure of the website fallback,
   * so a tap never crashes the activity.
   */
  private void OpenNewAtpAppOrRedirect() {
        // Open New ATP App
        try {
            boolean packageInstalled;
            String newAtpAppPackage = Constants.GetNewAtpAppPackageName();
            PackageManager pm = this.getApplicationContext().getPackageManager();
            // Installed means getPackageInfo found the package. A package without a launcher
            // activity counts as installed, yet OpenApp then opens nothing.
            packageInstalled = IsPackageInstalled(newAtpAppPackage, pm);
            if (packageInstalled) {
                OpenApp(this.getApplicationContext(), newAtpAppPackage);
            } else {
              // redirect to play store
              try {
                  startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.GetNewAtpAppStoreLink())));
              } catch (android.content.ActivityNotFoundException anfe) {
                  // store link could not be opened -> redirect to the website
                  startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.GetNewAtpAppWebsiteLink())));
              }
            }
        } catch (Exception ex) { }
  }
  /**
   * Returns false when the package has no launch intent or its activity cannot be started, and
   * true once startActivity was called.
   */
  private boolean OpenApp(Context context, String packageName) {
        PackageManager manager = context.getPackageManager();
        try {
            Intent intent = manager.getLaunchIntentForPackage(packageName);
            if (intent == null) {
                return false;
            }
            // The intent is started from the application context.
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
  }
  /**
   * Detects installation by whether getPackageInfo throws NameNotFoundException. No package data
   * is used.
   */
  private boolean IsPackageInstalled(String packagename, PackageManager packageManager) {
    try {
      packageManager.getPackageInfo(packagename, 0);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }
    /**
     * Tracks the tap, then chooses the destination by group: G and D go to external links, and
     * every other group opens the score board.
     */
    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int index, long id) 
    { 	
    	// The adapter's own items list is read so that the index matches the rows as currently
    	// shown.
    	TournamentAdapter tournamentAdapter = (TournamentAdapter)adapter.getAdapter();
    	Tournament listTournament = tournamentAdapter.items.get(index);
    	

    	
    	// Challenger taps use the category "Challenger.<id>.<lang>". Others use
    	// "<type>.<id>.<lang>"; for example, type "T", id "123" and language "en" give "T.123.en".
    	// The location is always "LiveScores".
    	if (listTournament.getGroup().equals("C")) // Challenger
    		PTLApplication.getPTLApplication(getApplicationContext()).nielsenTracking.trackWithCategoryAndLocation(String.format("Challenger.%s.%s",listTournament.getId() ,PTLApplication.getPTLApplication(getApplicationContext()).constants.getCurrentLanguageShortName()), "LiveScores"); 
    	else
    		PTLApplication.getPTLApplication(getApplicationContext()).nielsenTracking.trackWithCategoryAndLocation(String.format("%s.%s.%s",listTournament.getType() ,listTournament.getId() ,PTLApplication.getPTLApplication(getApplicationContext()).constants.getCurrentLanguageShortName()), "LiveScores"); 
    	
    	
    	if ((listTournament.getGroup().equals("G")) || (listTournament.getGroup().equals("D")))
    	{
    		handleGrandSlamLink(listTournament.getId());
    	}
    	else
    	{
	        Intent launchScoreBoard = new Intent(this, ScoreBoard.class);	     
	        	        	        
	        launchScoreBoard.putExtra("tournamentId", listTournament.getId());
	        // The current tournament is looked up in the model by id, not taken from the list row,
	        // so ScoreBoard gets the model's instance.
	        PTLApplication.getPTLApplication(getApplicationContext()).setCurrentTournament(PTLApplication.getPTLApplication(getApplicationContext()).tournamentsModel.getTournament(listTournament.getId()));

	        // Set before ScoreBoard starts, so the shared flag is in place when it runs.
	        PTLApplication.getPTLApplication(getApplicationContext()).constants.isBackKeyPressed = IsBackKeyPressed.True;
	        
	        startActivity(launchScoreBoard);

			// Must follow startActivity to apply the slide animation to that transition.
			this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);	      	         
    	}
    }
        
    @Override
    protected void onStart() 
    {     	
    	// The extra is removed after its first use, so a later onStart for the same intent, for
    	// example after returning from ScoreBoard, does not check the version again.
    	if (getIntent().hasExtra("checkappversion"))
    	{
    		boolean value = getIntent().getBooleanExtra("checkappversion", false);
            if (value)
            	checkAppVersion();
            
            getIntent().removeExtra("checkappversion");
    	}
       
        super.onStart();
    }
    
    @Override
    protected void onDestroy() 
    {   
    	// Unregisters the activity so the long-lived model no longer holds it or calls update on a
    	// destroyed screen.
    	PTLApplication.getPTLApplication(getApplicationContext()).tournamentsModel.deleteObserver(this);
    	super.onDestroy();
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    
    	super.onConfigurationChanged(newConfig);
	}
	
    /**
     * Back never simply finishes. It brings Main forward (CLEAR_TOP with SINGLE_TOP reuses an
     * existing Main and drops activities above it) and asks it to navigate: Exit from the "T"
     * list, TourEvents from any other.
     */
    @Override
	public void onBackPressed() 
    {
    	Bundle extras =this.getIntent().getExtras();
    	String group = extras.getString("group");
    	
    	if (group.equals("T"))
    	{
        	Intent i = new Intent(TournamentList.this, Main.class);
        	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            i.putExtra("navigateto",RootActivity.Exit);
            startActivity(i); 
    	}
    	else
    	{
        	Intent i = new Intent(TournamentList.this, Main.class);
        	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            i.putExtra("navigateto",RootActivity.TourEvents);
            startActivity(i);
    	}
        
    }
    
	/**
	 * Fallback chain for groups G and D. For the AppEdition.Amazon edition, only the two
	 * TournamentId London ids try the app, then the website; other ids go straight to the website
	 * and the store is never tried. Every other edition tries the app, then the store page, then
	 * the website.
	 */
	private void handleGrandSlamLink(String id)
	{    
    	if (Constants.appEdition == AppEdition.Amazon)
    	{
        	if ((id.equalsIgnoreCase(TournamentId.AtpWtfLondon1)) || (id.equalsIgnoreCase(TournamentId.AtpWtfLondon2)))
        	{
            	if (!runTournamentMobileApp(id))
                	navigateToMobileWebsite(id); // open
            	
        	}        	
        	else
            	navigateToMobileWebsite(id); // open

    	}
    	else
    	{
        	if (!runTournamentMobileApp(id)) // run app
            	if (!navigateToTournamentAppInStore(id)) // app store
                	navigateToMobileWebsite(id); // open    	
    	}
	}
	
	/**
	 * Any exception, including a failed lookup in Constants, counts as false and lets the caller
	 * fall back.
	 */
	private boolean runTournamentMobileApp(String id)
	{
		try
		{
			return runMobileApp(Constants.getTournamentAppId(id));
		}
		catch (Exception ex)
		{
			return false;
		}
	}
	
	/**
	 * Returns navigateToAppStore's result, or false on any exception, so the website is tried
	 * next.
	 */
	private boolean navigateToTournamentAppInStore(String id)
	{
		try
		{
			return navigateToAppStore(Constants.getTournamentMobileLink(id));
		}
		catch (Exception ex)
		{
			return false;
		}
	}
	
	/**
	 * Last step of the chain; a failure here is swallowed and the tap does nothing.
	 */
	private void navigateToMobileWebsite(String id)
	{
		try
		{
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.getTournamentMobileWebsiteLink(id))));
		}
		catch (Exception ex)
		{
			
		}
	}
	
    /**
     * Can be called on the thread that notified the model. The list is fetched here, but the views
     * are changed only inside runOnUiThread.
     */
    @Override
    public void update(Observable observable, Object data) 
    {
    	// Ignores notifications from any other observable.
    	if (observable == PTLApplication.getPTLApplication(getApplicationContext()).tournamentsModel)
    	{    		
			// Final so the Runnable below can capture it.
			final ArrayList<Tournament> tournaments;
			  
			Bundle extras =this.getIntent().getExtras();
	    	String group = extras.getString("group");
	    	
			if (group.equals("T"))
				tournaments = PTLApplication.getPTLApplication(getApplicationContext()).tournamentsModel.getTournaments("T","G");
			else
				tournaments = PTLApplication.getPTLApplication(getApplicationContext()).tournamentsModel.getTournaments("C","D");
			
	        runOnUiThread(new Runnable() 
	        {
					@Override
					public void run() 
					{
				    	updateList(tournaments); 
				        
				    	ViewAnimator viewFlipper = (ViewAnimator)findViewById(R.id.ViewFlipper02); // this is child No 1
				        viewFlipper.setDisplayedChild(1);
					}
	        });
    	}
    }
    
    /**
     * Refills the adapter in place rather than replacing it, so the ListView keeps the same
     * adapter. Because setNotifyOnChange is true, each add triggers a change notification.
     */
    private void updateList(ArrayList<Tournament> tournaments)
    {
        adapter.clear();
        
		for (int i = 0; i < tournaments.size(); i++) 
		{
			adapter.add(tournaments.get(i));
		}		
    }

    /**
     * Row adapter; items holds the same list reference given to the ArrayAdapter superclass.
     */
    public class TournamentAdapter extends ArrayAdapter<Tournament> 
    {
        private ArrayList<Tournament> items;

        public TournamentAdapter(Context context, int textViewResourceId, ArrayList<Tournament> items) 
        {
                super(context, textViewResourceId, items);
                this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) 
        {
        		View thisView = convertView;
        		
                // Reuses a recycled row when there is one and inflates a new row only when none is
                // given.
                if (thisView == null) 
                {
                    LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    thisView = vi.inflate(R.layout.tournamentlistitem, null);
                }
                
                Tournament tournament = items.get(position);
                
                if (tournament != null) 
                {          
                        TextView  name        = (TextView) thisView.findViewById(R.id.NameTextView);
                        TextView  description = (TextView) thisView.findViewById(R.id.DescriptionTextView);
                        ImageView logo1       = (ImageView) thisView.findViewById(R.id.Logo1ImageView);
                        ImageView logo2       = (ImageView) thisView.findViewById(R.id.Logo2ImageView);
                        ImageView logo3       = (ImageView) thisView.findViewById(R.id.Logo3ImageView);

                        if (name != null) 
                        {
                              name.setText(tournament.getName());                            
                        }
                        if (description != null) 
                        {
                              description.setText(tournament.getDescription());                                                            
                        }
                        
                        // Group C/D rows set only logo2, from the tournament's logo2. Other rows
                        // map logo1 to the centre image (logo2), logo2 to the left (logo1) and
                        // logo3 to logo3.
                        if (tournament.getGroup().equals("C") || tournament.getGroup().equals("D"))
                        {
                        	if (logo2!=null)  
                              logo2.setImageResource(Tournament.getLogoById(tournament.getLogo2(),true));
                        }
                        else
                        {
	                        if (logo2 != null) 
                              logo2.setImageResource(Tournament.getLogoById(tournament.getLogo1(),true));
	                            
	                        if (logo1 != null) 
                              logo1.setImageResource(Tournament.getLogoById(tournament.getLogo2(),true));
	                            
	                        if (logo3 != null) 
                              logo3.setImageResource(Tournament.getLogoById(tournament.getLogo3(),true));                            
                        }
                        
                        // For group G rows that are not the AtpCup, a grand slam replaces the
                        // centre logo with the grandslam drawable, and four fixed ids replace the
                        // description with an app download prompt.
                        if ((tournament.getGroup().equals("G")) && (tournament.isAtpCup() != true))
                        {
                        	if (logo2 != null)
                        	{
                        		if (tournament.isGrandSlam())
                        			logo2.setImageResource(R.drawable.grandslam);
                        	}
                            
                            String tourcode = tournament.getId();
                       
                            if (tourcode.equals("0580"))        
                            	description.setText("Download the Australian Open App");                            	
                            else if (tourcode.equals("0520"))     
                            	description.setText("Download the French Open App");                            	
                            else if (tourcode.equals("0540"))     
                            	description.setText("Download the Wimbledon App");                            	
                            else if (tourcode.equals("0560"))     
                            	description.setText("Download the US Open App");                            	                       
                        }
                }
                
                return thisView;
        }
    }
}
