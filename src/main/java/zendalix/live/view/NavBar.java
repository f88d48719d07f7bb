/*
 * Provides a top bar with a back button, a title, a refresh button and a main menu spinner, built
 * from an inflated layout whose controls are looked up once in NavBarInit. Setters store each
 * value and push it to its control at once. Button clicks and spinner selections become calls on
 * registered NavBarListener instances. Spinner selections first pass a flag kept on the hosting
 * ActivityBase. The spinner's entries come from menuItemsData, and setSelectedItem maps
 * RootActivity values to positions in that same order.
 */
package zendalix.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import zendalix.live.R;
import zendalix.live.enums.RootActivity;
import zendalix.live.utils.activity.ActivityBase;

import java.util.ArrayList;

public class NavBar extends RelativeLayout implements View.OnClickListener,
		AdapterView.OnItemSelectedListener {

	// the data model
	private Context context;
	private String title = "sample title";
	private String backButtonTitle = "back";
	private Boolean isBackButtonVisible = true;
	private Boolean isRefreshButtonVisible = true;
	private Button backButton;
	private TextView titleTextView;
	private Button refreshButton;
	private Spinner mainMenuSpinner;

	public String getTitle() {
		return title;
	}

	public String getBackButtonTitle() {
		return backButtonTitle;
	}

	public Boolean getIsRefreshButtonVisible() {
		return isRefreshButtonVisible;
	}

	public Boolean getIsBackButtonVisible() {
		return isBackButtonVisible;
	}

	public Button getBackButton() {
		return backButton;
	}

	public Button getRefreshButton() {
		return refreshButton;
	}

	public void setTitle(String value) {
		title = value;
		titleTextView.setText(value);
	}

	public void setBackButtonTitle(String value) {
		// The stored title keeps the full text; only the button shows a shortened form. Example: a
		// 16-character title shows its first 10 characters followed by "...", a title of 10
		// characters or fewer is shown unchanged, and null is passed straight to the button.
		backButtonTitle = value;
		if (value != null && value.length() > 10)
			backButton.setText(value.substring(0, 10) + "...");
		else
			backButton.setText(value);
	}

	public void setIsRefreshButtonVisible(Boolean value) {
		// The value is unboxed for the test, so null is not accepted; INVISIBLE keeps the button's
		// space so the rest of the bar does not shift.
		isRefreshButtonVisible = value;
		if (value)
			refreshButton.setVisibility(VISIBLE);
		else
			refreshButton.setVisibility(INVISIBLE);
	}

	public void setIsBackButtonVisible(Boolean value) {
		isBackButtonVisible = value;
		if (value)
			backButton.setVisibility(VISIBLE);
		else
			backButton.setVisibility(INVISIBLE);
	}
	
	public void setMainMenuSpinnerVisibility(Boolean visible){
		// Unlike the buttons, the spinner uses GONE, which also frees the space it took up.
		if(visible)
			mainMenuSpinner.setVisibility(VISIBLE);
		else
			mainMenuSpinner.setVisibility(GONE);
	}

	// the constructor
	public NavBar(Context _context) {
		super(_context);
		this.context = _context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.navbar, this);

		NavBarInit();
	}

	/**
	 * Used when the bar is declared in an XML layout; both constructors inflate the same layout
	 * and then look up its controls.
	 */
	public NavBar(Context _context, AttributeSet attrs) {
		super(_context, attrs);
		this.context = _context;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.navbar, this);

		NavBarInit();
	}

	/**
	 * Must run after inflation, since it looks up controls inside the inflated layout;
	 * menuItemsData is already filled at this point because field initializers run right after
	 * super returns.
	 */
	public void NavBarInit() {
		// get the controls:
		backButton = findViewById(R.id.NavBarLeftButton);
		titleTextView = findViewById(R.id.NavBarTitleTextView);
		refreshButton = findViewById(R.id.NavBarRightButton);
		mainMenuSpinner = findViewById(R.id.NavBarMainMenuSpinner);

		// events handlers
		backButton.setOnClickListener(this);
		refreshButton.setOnClickListener(this);
		mainMenuSpinner.setAdapter(new MainMenuSpinnerAdapter(context,
				R.layout.mainmenuitem, menuItemsData));

		mainMenuSpinner.setOnItemSelectedListener(this);
	}

	@Override
	public void onClick(View v) {
		// Buttons are told apart by id, so the two buttons need different ids for each click to
		// reach the right event.
		if (v.getId() == backButton.getId())
			fireBackButtonClickedEvent();
		else if (v.getId() == refreshButton.getId())
			fireRefreshButtonClickedEvent();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// The context must be an ActivityBase, or this cast fails. While its flag is false, a
		// selection is not passed on and only turns the flag on, so just later selections reach
		// listeners as menu clicks, with the spinner position as the index.
		ActivityBase ab = (ActivityBase) context;
		if (ab.navBarSpinnerFlag) {
			fireMenuItemClickedEvent(position);
		} else
			ab.navBarSpinnerFlag = true;

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	// *** spinner
	public class MenuItemData {
		/**
		 * The first entry uses null text and image 0 to act as an empty placeholder.
		 */
		public String text;
		public int imageResId;

		public MenuItemData(String text, int imageResId) {
			this.text = text;
			this.imageResId = imageResId;
		}
	}

	/**
	 * The order here fixes the spinner positions used by setSelectedItem, with position 0 the
	 * empty placeholder. The array is built during construction, after super has received the
	 * context, so getResources is usable here.
	 */
	MenuItemData menuItemsData[] = {
			new MenuItemData(null, 0),
			new MenuItemData(getResources().getString(R.string.tour_events),
					R.drawable.ic_tab_home),
			new MenuItemData(getResources().getString(R.string.challenger),
					R.drawable.ic_tab_atp),
			new MenuItemData(getResources().getString(R.string.calendar),
					R.drawable.ic_tab_cal),
			new MenuItemData(getResources().getString(R.string.rankings),
					R.drawable.ic_tab_rank),
			new MenuItemData(getResources().getString(R.string.more),
					R.drawable.ic_tab_settings) };

	public class MainMenuSpinnerAdapter extends ArrayAdapter<MenuItemData> {

		public MainMenuSpinnerAdapter(Context context, int textViewResourceId,
				MenuItemData[] objects) {

			super(context, textViewResourceId, objects);

		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v;
			if (pos == 0)
				v = inflater.inflate(R.layout.mainmenuitemempty, null);
			else
				v = inflater.inflate(R.layout.mainmenuitem, null);
			if (pos != 0) {
				TextView tv = v.findViewById(R.id.MainMenuItemTV);
			}
			return v;
		}

		@Override
		public View getDropDownView(int pos, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v;
			if (pos == 0)
				v = inflater.inflate(R.layout.mainmenuitemempty, null);
			else
				v = inflater.inflate(R.layout.mainmenuitem, null);
			if (pos != 0) {
				TextView tv = v.findViewById(R.id.MainMenuItemTV);
				if (tv != null) {
					tv.setText(menuItemsData[pos].text);
					tv.setCompoundDrawablesWithIntrinsicBounds(
							menuItemsData[pos].imageResId, 0, 0, 0);
					tv.setTextColor(getResources().getColor(android.R.color.white));
				}
			}
			return v;
		}

	}

	public void setSelectedItem(RootActivity ra) {
		// Cases must follow the order of menuItemsData; a value matching none leaves the selection
		// as it is. A call may trigger onItemSelected, which then goes through the flag check
		// before any listener is told.
		switch (ra) {
		case None:
			mainMenuSpinner.setSelection(0);
			break;
		case TourEvents:
			mainMenuSpinner.setSelection(1);
			break;
		case Challenger:
			mainMenuSpinner.setSelection(2);
			break;
		case Calendar:
			mainMenuSpinner.setSelection(3);
			break;
		case Ranking:
			mainMenuSpinner.setSelection(4);
			break;
		case More:
			mainMenuSpinner.setSelection(5);
			break;

		default:
			break;
		}
	}

	// ---------- Event Handlers -----------

	// the list of NavBar listeners
	private ArrayList<NavBarListener> _listeners = new ArrayList<NavBarListener>();

	// the NavBar listener interface
	public interface NavBarListener {
		void onBackButtonClicked();

		void onRefreshButtonClicked();

		/**
		 * The index is the selected spinner position, matching the order of menuItemsData.
		 */
		void onMenuItemClicked(int index);
	}

	/**
	 * Duplicates are kept, so a listener added twice is called twice per event; listeners run in
	 * the order added, and adding or removing one from inside a callback makes the firing loop
	 * throw.
	 */
	public void addEventListener(NavBarListener listener) {
		_listeners.add(listener);
	}

	public void removeEventListener(NavBarListener listener) {
		_listeners.remove(listener);
	}

	// the event "trigger"
	private void fireBackButtonClickedEvent() {
		// loop through the listeners and call back the event
		for (NavBarListener listener : _listeners)
			listener.onBackButtonClicked();
	}

	// the event "trigger"
	private void fireRefreshButtonClickedEvent() {
		// loop through the listeners and call back the event
		for (NavBarListener listener : _listeners)
			listener.onRefreshButtonClicked();
	}

	// the event "trigger"
	private void fireMenuItemClickedEvent(int index) {
		// loop through the listeners and call back the event
		for (NavBarListener listener : _listeners)
			listener.onMenuItemClicked(index);
	}

}
