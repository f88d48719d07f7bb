/*
 * Shows a tennis tournament calendar as a list that can be filtered by three tour flags (ATP, WTA,
 * Challenger), with rows grouped under month headers. onCreate restores the filter flags and
 * scroll position from intent extras, wires the buttons and starts the model. The model then
 * reaches update() as an Observer, which pulls the filtered entries into the adapter and scrolls
 * the list. Filter clicks go through filterToggled, which refreshes and re-scrolls. onPause writes
 * the state back into the same intent, and row taps open the draws screen or, for special events,
 * an external app, store page, website or choice dialog.
 */
package zendalix.live.activity.root;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import zendalix.live.PTLApplication;
import zendalix.live.R;
import zendalix.live.activity.base.Draws;
import zendalix.live.classes.CalendarEntry;
import zendalix.live.classes.Tournament;
import zendalix.live.enums.AppEdition;
import zendalix.live.enums.IsBackKeyPressed;
import zendalix.live.enums.RootActivity;
import zendalix.live.enums.TournamentId;
import zendalix.live.model.TourCalendarModel;
import zendalix.live.utils.Constants;
import zendalix.live.utils.activity.RootActivityBase;
import zendalix.live.utils.debug.Logger;
import zendalix.live.view.NavBar;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Observable;
import java.util.Observer;

public class TourCalendar extends RootActivityBase implements Observer, View.OnClickListener
{
	// Calendar cached variables.
	private boolean atpFilterOn = true;
	private boolean wtaFilterOn = true;
	private boolean challengerFilterOn = false;
	/**
	 * Number of the three flags that are true, starting at 2 to match the defaults above; onClick
	 * refuses to switch a flag off when this is 1, so at least one filter stays on.
	 */
	private int filtersOn = 2;
	
	// Calendar UI
	private Button atpButton;
	private Button wtaButton;
	private Button chButton;
	private ListView calendarListView;
	private CalendarAdapter calendarAdapter;
	private CalendarClickListener calendarClickListener;
	/**
	 * Last list returned by the model; the row click listener indexes it by row position, so it
	 * must hold the same entries, in the same order, as the adapter.
	 */
	private ArrayList<CalendarEntry> currentCalendar;
	/**
	 * Reset on each load; getView passes it to hasStarted, so a row's arrow reflects the time of
	 * the last load rather than the moment it is drawn.
	 */
	private GregorianCalendar dateNow;
	/**
	 * Saved first visible row, applied once by the first update() and then set back to null so
	 * later updates scroll to the current event instead.
	 */
	private Integer listViewPosition =  null;
	/**
	 * Lets the first onResume skip scrolling, because the list is still empty then and update()
	 * does the initial scroll.
	 */
	private boolean firstLoad = true;
	
	// Calendar Model
	private TourCalendarModel calendarModel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.calendarform);
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			// These keys are the ones onPause writes into this activity's intent.
			if(extras.containsKey("listViewPosition")) listViewPosition = extras.getInt("listViewPosition");
			if (extras.containsKey("atpFilterOn")) atpFilterOn = extras.getBoolean("atpFilterOn");
			if (extras.containsKey("wtaFilterOn")) wtaFilterOn = extras.getBoolean("wtaFilterOn");
			if (extras.containsKey("challengerFilterOn")) challengerFilterOn = extras.getBoolean("challengerFilterOn");
			// Recount after restoring, e.g. ATP off, WTA on, Challenger on gives 2.
			filtersOn = (atpFilterOn? 1 : 0) + (wtaFilterOn? 1 : 0) + (challengerFilterOn? 1 : 0);
		}
		atpButton = (Button)findViewById(R.id.CalendarFilterAtpButton);
		wtaButton = (Button)findViewById(R.id.CalendarFilterWtaButton);
		chButton = (Button)findViewById(R.id.CalendarFilterChButton);
		atpButton.setOnClickListener(this); wtaButton.setOnClickListener(this); chButton.setOnClickListener(this);
		updateFilterButtons();
		NavBar navBarView = (NavBar)findViewById(R.id.NavBar);
		navBarView.setTitle("Calendar");
		navBarView.setIsBackButtonVisible(false);
		navBarView.setIsRefreshButtonVisible(false);
		navBarView.setSelectedItem(RootActivity.Calendar);
		
		currentCalendar = new ArrayList<CalendarEntry>();
		calendarClickListener = new CalendarClickListener(this);
		// The adapter keeps this list as its backing store, so its entries field sees what add and
		// clear change. It is a separate list from currentCalendar, and the refresh code copies
		// entries into it.
		calendarAdapter = new CalendarAdapter(this, R.layout.calendaritem, new ArrayList<CalendarEntry>());
		calendarAdapter.setNotifyOnChange(true);
		calendarListView = (ListView)findViewById(R.id.CalendarListView); 
		calendarListView.setAdapter(calendarAdapter);
		calendarListView.setSelector(android.R.color.transparent);

		dateNow = new GregorianCalendar();
		
		// The observer is registered before initModel, so any notification raised while the model
		// starts still reaches update().
		calendarModel = new TourCalendarModel(this);
		calendarModel.addObserver(this);
		calendarModel.initModel();
	}
	
	@Override
    protected void onResume() 
    {
		// Later resumes re-centre on the current event. The first resume leaves scrolling to
		// update().
		if (!firstLoad) scrollToMostRecentEntry();
		else firstLoad = false;
		super.onResume();
    }
	
	@Override
    protected void onPause() 
	{ 
		// Writing into getIntent() lets onCreate read the same keys back if the activity is
		// created again with this intent.
		Intent intent = getIntent();
		intent.putExtra("atpFilterOn", atpFilterOn);
		intent.putExtra("wtaFilterOn", wtaFilterOn);
		intent.putExtra("challengerFilterOn", challengerFilterOn);
		intent.putExtra("listViewPosition", calendarListView.getFirstVisiblePosition());
		super.onPause();
	}
	
	@Override
	protected void onDestroy() 
	{
		calendarModel.closeModel();
		super.onDestroy();
	}

	@Override
	public void onClick(View v)
	{
		// Switching a filter on is always allowed. Switching it off needs more than one active
		// filter, so a click on the last active one does nothing.
		if (v == atpButton)
		{
			if(!atpFilterOn)
			{
				atpFilterOn = true;
				filterToggled(true);
			}
			else if (filtersOn > 1)
			{
				atpFilterOn = false;
				filterToggled(false);
			}
		}
		else if (v == wtaButton)
		{
			if(!wtaFilterOn)
			{
				wtaFilterOn = true;
				filterToggled(true);
			}
			else if (filtersOn > 1)
			{
				wtaFilterOn = false;
				filterToggled(false);
			}
		}
		else if (v == chButton)
		{
			if(!challengerFilterOn)
			{
				challengerFilterOn = true;
				filterToggled(true);
			}
			else if (filtersOn > 1)
			{
				challengerFilterOn = false;
				filterToggled(false);
			}
		}
	}
	
	/**
	 * Must be called after a flag has changed, to keep filtersOn in step. The scroll comes after
	 * the refresh because it reads the newly fetched currentCalendar.
	 */
	public void filterToggled(boolean on)
	{
		if (on) filtersOn++;
		else filtersOn--;
		updateFilterButtons();
		refreshCalendar();
		scrollToMostRecentEntry();
	}
	
	/**
	 * Replaces the adapter contents with the model's list for the current flags. With
	 * notify-on-change set, each add refreshes the ListView.
	 */
	public void refreshCalendar()
	{
		dateNow = new GregorianCalendar(); // Update date
        currentCalendar = calendarModel.getCalendar(atpFilterOn, wtaFilterOn, challengerFilterOn);
        calendarAdapter.clear();
        int size = currentCalendar.size();
        for (int i = 0; i < size; i++) calendarAdapter.add(currentCalendar.get(i));
	}
	
	/**
	 * An active filter gets the black drawable and an inactive one gets the button_style resource.
	 */
	public void updateFilterButtons()
	{
		if (atpFilterOn) atpButton.setBackgroundResource(R.drawable.button_black);
		else atpButton.setBackgroundResource(R.layout.button_style);
		if (wtaFilterOn) wtaButton.setBackgroundResource(R.drawable.button_black);
		else wtaButton.setBackgroundResource(R.layout.button_style);
		if (challengerFilterOn) chButton.setBackgroundResource(R.drawable.button_black);
		else chButton.setBackgroundResource(R.layout.button_style);
	}
	
	/**
	 * With fewer than two entries nothing moves. Otherwise the loop stops at the first entry whose
	 * date range contains today, or at the first upcoming entry after row 0 and then selects the
	 * row before it.
	 */
	public void scrollToMostRecentEntry()
	{
		int size = currentCalendar.size();
		if (size > 1) 
		{
			int targetPosition = -1;
			GregorianCalendar today = new GregorianCalendar();
			for (int i=0; i < size; i++)
			{
				CalendarEntry entry = currentCalendar.get(i);
				if (today.compareTo(entry.getStartDate()) >= 0 && today.compareTo(entry.getEndDate()) <= 0) targetPosition = i;
				// Example: A runs Jan 1–7 and B Jan 15–21. On Jan 10, A matches neither test and B
				// is upcoming at i=1, so row 0 (A) is selected; on Jan 16 the first test matches B
				// and row 1 is selected.
				if (today.compareTo(entry.getStartDate()) <= 0 && today.compareTo(entry.getEndDate()) <= 0 && targetPosition == -1 && i > 0) targetPosition = i - 1;
				
				if (targetPosition != -1) break;
			}

			// Fall back to the first entry when no current or upcoming entry was found
			calendarListView.setSelection(targetPosition != -1 ? targetPosition : 0);
		}
	}
	
	/**
	 * The Observable may notify from any thread, and runOnUiThread runs the body on the UI thread,
	 * which the adapter and ListView require.
	 */
	@Override
	public void update(Observable observable, Object data)
	{
		runOnUiThread(new Runnable(){
			public void run()
			{
				dateNow = new GregorianCalendar(); // Update date
                currentCalendar = calendarModel.getCalendar(atpFilterOn,wtaFilterOn,challengerFilterOn);
                calendarAdapter.clear();
                int size = currentCalendar.size();
                for (int i = 0; i < size; i++) calendarAdapter.add(currentCalendar.get(i));
                // A restored position wins over the date-based scroll, but only for this one
                // update.
                if (listViewPosition == null) scrollToMostRecentEntry();
                else 
                {
                	calendarListView.setSelection(listViewPosition);                	
                	listViewPosition = null;
                }
			}
		});
	}
	
	// Provides the mechanism to display the calendar entries.
	private class CalendarAdapter extends ArrayAdapter<CalendarEntry>
	{
		/**
		 * A GROUP_START row uses the layout with a month header and begins each new start month; a
		 * GROUP_CONT row has no header.
		 */
		private static final int VIEW_TYPE_GROUP_START = 0;
		private static final int VIEW_TYPE_GROUP_CONT = 1;
		private static final int VIEW_TYPE_COUNT = 2;
		private ArrayList<CalendarEntry> entries;

		public CalendarAdapter(Context context, int textViewResourceId,
				ArrayList<CalendarEntry> objects)
		{
			super(context, textViewResourceId, objects);
			entries = objects;
		}

		/**
		 * The ListView hands back a convertView of the same type as the position, so a recycled
		 * view already has the right layout and only its fields are refilled.
		 */
		public View getView(int position, View convertView, ViewGroup parent)
		{
			int viewType = getItemViewType(position);
			View v = convertView;
			CalendarEntry entry = entries.get(position);
			if (viewType == CalendarAdapter.VIEW_TYPE_GROUP_START)
			{
				if (v == null)
				{
					LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					v = vi.inflate(R.layout.calendaritemwithheader, null);
				}

				TextView monthLabel = (TextView) v.findViewById(R.id.CalendarMonthHeader);

				// The header text comes from the entry's start month, looked up through the
				// application's constants.
				if (monthLabel != null)
				{
					monthLabel.setText(PTLApplication.getPTLApplication(getApplicationContext()).constants.getMonthName(entry.getStartMonth()));
				}
			}
			else if (v == null)
			{
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.calendaritem, null);
			}

			// Calendar entry
			TextView calName = (TextView) v.findViewById(R.id.CalNameTextView);
			TextView calDate = (TextView) v.findViewById(R.id.CalDateTextView);
			calName.setText(entry.getName());
			calDate.setText(entry.getTimePeriod());
			ImageView logo1 = (ImageView) v.findViewById(R.id.CalLogo1ImageView);
			ImageView logo2 = (ImageView) v.findViewById(R.id.CalLogo2ImageView);
			if (logo1 != null && logo2 != null)
			{
				String atpWtfLogo = entry.getAtpLogo();
				// For these three ATP logo codes the first slot is cleared and only the ATP logo
				// is shown. Otherwise slot one shows the WTA logo and slot two the ATP logo.
				if (atpWtfLogo != null && (atpWtfLogo.equals("20") || atpWtfLogo.equals("10") || atpWtfLogo.equals("12")))
				{
					logo1.setImageDrawable(null);
					logo2.setImageResource(Tournament.getLogoById(atpWtfLogo, true));
				}
				else
				{
					logo1.setImageResource(Tournament.getLogoById(entry.getWtaLogo(), true));
					logo2.setImageResource(Tournament.getLogoById(atpWtfLogo, true));
				}
			}

			ImageView arrowRight = (ImageView) v.findViewById(R.id.CalArrowRight);
			boolean isHomePageDestination;                
			// A row can be tapped once its event has started (as of dateNow), or when it is a
			// Grand Slam, the London ATP finals or the ATP Cup.
			isHomePageDestination = entry.hasStarted(dateNow) || entry.isGrandSlam() || entry.isAtpWtfLondon() || entry.isAtpCup();
			if (isHomePageDestination)
			{
				arrowRight.setImageResource(R.drawable.arrow_right);
				// The tag carries the position so the single shared listener can find the entry in
				// currentCalendar.
				v.setTag(position);
				v.setOnClickListener(calendarClickListener);
			}
			else
			{
				// Clearing the listener matters because a recycled view may still carry one from a
				// clickable row.
				arrowRight.setImageDrawable(null);
				// Passing null in order to disable OnClick
				v.setOnClickListener(null);
			}
			return v;
		}

		@Override
		public int getItemViewType(int position)
		{
			// The first row always opens a group; later rows compare their start month with the
			// row above, e.g. months 3, 3, 4 give START, CONT, START.
			if( position == 0) return VIEW_TYPE_GROUP_START;
			
			CalendarEntry entry = entries.get(position);
			CalendarEntry previousEntry = entries.get(position-1);			
			if (entry.getStartMonth() != previousEntry.getStartMonth())
			{
				return VIEW_TYPE_GROUP_START;
			}
			else
			{										
				return VIEW_TYPE_GROUP_CONT;
			}
		}	

		@Override
		public int getViewTypeCount()
		{
			// Two types let the ListView keep separate recycle pools for rows with and without a
			// header.
			return VIEW_TYPE_COUNT;
		}
	}

	private class CalendarClickListener implements View.OnClickListener
	{
		private Context context;

		public CalendarClickListener(Context con)
		{
			this.context = con;
		}

		@Override
		public void onClick(View v)
		{
			// The position set by getView, used to read the same entry back from currentCalendar.
			int position = (Integer) v.getTag();
			CalendarEntry entry = currentCalendar.get(position);
			if (entry.isGrandSlam() || entry.isAtpWtfLondon() || entry.isAtpCup())
			{
				// Left-pads the ATP code with zeros to four characters: "580" replaces indices 1–4
				// of "0000" and gives "0580". Codes are assumed to be at most four characters
				// long.
				StringBuilder tourCode = new StringBuilder("0000");
				String tour = entry.getAtpCode();
				tourCode.replace(tourCode.length()-tour.length(), tourCode.length(), tour);
				handleGrandSlamLink(tourCode.toString(), entry);
			}
			else
			{
				// Regular events open the draws screen with the entry's details and the model's
				// PDF base URLs. The application's back-key flag is set before the screen starts.
				Intent intent = new Intent(context, Draws.class);
				intent.putExtra("atpCode", entry.getAtpCode());
				intent.putExtra("wtaCode", entry.getWtaCode());
				intent.putExtra("year", entry.getYear());
				intent.putExtra("name", entry.getName());
				intent.putExtra("type", entry.getType());
				intent.putExtra("isAtp", entry.isAtp());
				intent.putExtra("isWta", entry.isWta());
				intent.putExtra("atpLogoCode", entry.getAtpLogo());
				intent.putExtra("isChallenger", entry.isChallenger());
				intent.putExtra("atpPdfBase", calendarModel.getATPPdfPostingsBaseUrl());
				intent.putExtra("wtaPdfBase", calendarModel.getWTAPdfPostingsBaseUrl());
				PTLApplication.getPTLApplication(getApplicationContext()).constants.isBackKeyPressed = IsBackKeyPressed.True;
				startActivity(intent);
			}
		}
	}
	
	/**
	 * The two London codes show the choice dialog. Other codes on the Amazon edition open the
	 * mobile website. On other editions the installed tournament app is tried first, then its
	 * store page, then the website, each step only when the one before returns false.
	 */
	private void handleGrandSlamLink(String atpCode, CalendarEntry entry)
	{
		if(atpCode.equalsIgnoreCase(TournamentId.AtpWtfLondon1) || atpCode.equalsIgnoreCase(TournamentId.AtpWtfLondon2))
		{
			showBrowseDialog(atpCode, entry);
		}
		else if (AppEdition.Amazon == Constants.appEdition)
		{
			if(atpCode.equalsIgnoreCase(TournamentId.AtpWtfLondon1) || atpCode.equalsIgnoreCase(TournamentId.AtpWtfLondon2))
			{				
				if(!runTournamentMobileApp(atpCode)) navigateToMobileWebsite(atpCode);
			}
			else
			{
				navigateToMobileWebsite(atpCode);
			}
		}
		else
		{
			if(atpCode.equalsIgnoreCase(TournamentId.AtpWtfLondon1) || atpCode.equalsIgnoreCase(TournamentId.AtpWtfLondon2))
			{
				if(!runTournamentMobileApp(atpCode))
					if(!navigateToTournamentAppInStore(atpCode))
						navigateToMobileWebsite(atpCode);								
			}
			else
			{
				if(!runTournamentMobileApp(atpCode))
					if(!navigateToTournamentAppInStore(atpCode))
						navigateToMobileWebsite(atpCode);
			}
		}
	}
	
	/**
	 * Any exception, such as a failed app-id lookup or launch, leaves the result false, so the
	 * caller falls through to the next option.
	 */
	private boolean runTournamentMobileApp(String atpCode)
	{
		boolean result = false;
		try
		{
			String mobileAppKey = Constants.getTournamentAppId(atpCode);
			result = runMobileApp(mobileAppKey);
		}
		catch (Exception ex)
		{
		}
		return result;
	}
	
	/**
	 * As with the app launch, an exception gives false so the website can be tried next.
	 */
	private boolean navigateToTournamentAppInStore(String atpCode)
	{
		boolean result = false;
		try
		{
			String tournamentLink = Constants.getTournamentMobileLink(atpCode);
			result = navigateToAppStore(tournamentLink);
		}
		catch(Exception ex)
		{			
		}
		return result;
	}
	
	/**
	 * If the browser cannot be started, the error is only logged and the user sees nothing.
	 */
	private void navigateToMobileWebsite(String atpCode)
	{
		try
		{
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.getTournamentMobileWebsiteLink(atpCode))));
		}
		catch(Exception ex)
		{
			Logger.LogDebugInfo(String.format("Unable to navigate to %s. Exception was thrown. Error message: %s",Constants.getTournamentMobileWebsiteLink(atpCode),ex.getMessage()));
		}
	}
	
	/**
	 * "Browse" opens the draws screen with codes, year, name and PDF bases, but not the type, tour
	 * flags or logo code that a row click passes. "Website" opens the mobile site.
	 */
	private void showBrowseDialog(String atpCode, final CalendarEntry entry)
	{
		if(atpCode.equalsIgnoreCase(TournamentId.AtpWtfLondon1) || atpCode.equalsIgnoreCase(TournamentId.AtpWtfLondon2))
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Do you want to browse this tournament like regular Tour event or browse tournament website?")
			.setPositiveButton("Browse", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int id) 
				{
					// Open the draws like for regular tour events
					Intent intent = new Intent(getActivity(), Draws.class);
					intent.putExtra("atpCode", entry.getAtpCode());
					intent.putExtra("wtaCode", entry.getWtaCode());
					intent.putExtra("year", entry.getYear());
					intent.putExtra("name", entry.getName());
					intent.putExtra("atpPdfBase", calendarModel.getATPPdfPostingsBaseUrl());
					intent.putExtra("wtaPdfBase", calendarModel.getWTAPdfPostingsBaseUrl());
					PTLApplication.getPTLApplication(getApplicationContext()).constants.isBackKeyPressed = IsBackKeyPressed.True;
					startActivity(intent);
				}
			})
			.setNegativeButton("Website", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int id) 
				{
					// Open the mobile website in the browser
					navigateToMobileWebsite(atpCode);
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();			 
		}
	}
	
	/**
	 * Used inside the anonymous dialog listener, where this would mean the listener and not the
	 * activity.
	 */
	private Context getActivity()
	{
		return this;
	}
}
