/*
 * Settings screen for auto refresh, refresh interval and language. initGUI reads the stored
 * values, then sets up a toggle, a seek bar and a spinner it creates at runtime. Each listener
 * writes its change back through the shared constants object at once, with no separate save step.
 * The seek bar maps linearly onto 10 to 180 seconds in steps of 5, and a language change also
 * updates the app language, requests translations, rebuilds maps and moves to the More screen.
 */
package zendalix.live.activity.base;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import zendalix.live.PTLApplication;
import zendalix.live.R;
import zendalix.live.enums.RootActivity;
import zendalix.live.utils.Constants;
import zendalix.live.utils.activity.ActivityBase;
import zendalix.live.view.NavBar;

public class AppSettings extends ActivityBase
{
    /**
     * Parallel to the entries of R.array.languages, so a spinner position indexes straight into
     * this array.
     */
    private String [] languageCodes = null;
    /**
     * Spinner position of the stored language; selection callbacks for this position are ignored,
     * so the initial setSelection is not taken as a change.
     */
    private int prevLangPos = 0;
    /**
     * Interval bounds in seconds; with the step of 5 the seek bar gets (180 - 10) / 5 = 34
     * positions above zero.
     */
    private final int minInterval = 10;
    private final int maxInterval = 180;
	private final int step = 5;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settingsform);
        NavBar nBar = (NavBar)findViewById(R.id.NavBar);
		nBar.setTitle("ATP/WTA Live");
		nBar.setIsBackButtonVisible(true);
		nBar.setBackButtonTitle("More");
		nBar.setIsRefreshButtonVisible(false);
		nBar.setSelectedItem(RootActivity.None);

		initGUI();
	}

	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	public void initGUI()
	{
		SharedPreferences prefs = PTLApplication.getPTLApplication(getApplicationContext()).constants.getPtlPreferences();
        // Falls back to this activity's own private preferences when the shared
        // ones are unavailable.
        if(prefs == null)
        {
            prefs = getPreferences(MODE_PRIVATE);
        }

        boolean autoRefresh = prefs.getBoolean(Constants.kSettingsAutoRefresh, Constants.kDefaultValueAutoRefresh);
        // Stored in milliseconds; it is divided by 1000 before it goes to the seek bar.
        int refreshInterval = prefs.getInt(Constants.kSettingsRefreshInterval, Constants.kDefaultValueRefreshInterval);
		String defLang = prefs.getString(Constants.kSettingsLanguage, Constants.kDefaultValueLanguage);

		ToggleButton autoRefreshButton = (ToggleButton) findViewById(R.id.AutoRefreshToggleButton);
		// The listener is attached before setChecked below, so a state change there runs it and
		// writes the preference back.
		autoRefreshButton.setOnCheckedChangeListener(new ToggleButtonCheckedChangeListener());

        // Same layout changes the toggle listener makes: with auto refresh off, the interval row
        // is hidden and the auto refresh row gets the fully rounded background.
        if(!autoRefresh)
		{
			LinearLayout intervalLayout = (LinearLayout) findViewById(R.id.IntervalLayout);
			LinearLayout autoRefreshLayout = (LinearLayout) findViewById(R.id.AutoRefreshLayout);
			autoRefreshLayout.setBackgroundResource(R.drawable.rect_rounded);
			intervalLayout.setVisibility(View.GONE);
            autoRefreshButton.setChecked(false);
		}
        else
        {
            autoRefreshButton.setChecked(true);
        }

		SeekBar seekBar = (SeekBar) findViewById(R.id.IntervalSeekBar);
		seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener());
		seekBar.setMax(convertToSeekBarValue(maxInterval));
        // Example: 30000 ms gives 30 s and progress (30 - 10) / 5 = 4; the listener is already
        // attached, so this can also store the stepped value back.
        seekBar.setProgress(convertToSeekBarValue(refreshInterval / 1000));
        seekBar.setThumbOffset((seekBar.getThumbOffset() / 2) + 1);
		TextView intervalTextView = (TextView)findViewById(R.id.IntervalTextView);
		// The label is built from the progress actually set, which is always a multiple of 5
		// seconds.
		intervalTextView.setText(String.format("Interval (%ss)", convertToSeconds(seekBar.getProgress())));

        LinearLayout lly = (LinearLayout) findViewById(R.id.SettingsLinearLayout);
        Spinner spnLanguages = new Spinner(this);
        spnLanguages.setBackgroundResource(R.drawable.rect_rounded);
        // The spinner is inserted at child position 4 of the settings layout, filling the width.
        lly.addView(spnLanguages, 4, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        ArrayAdapter<CharSequence> laa = ArrayAdapter.createFromResource(this, R.array.languages, R.layout.languages_spinner_item);
        laa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnLanguages.setAdapter(laa);
        spnLanguages.setOnItemSelectedListener(new SpinnerItemSelectedListener());
		Resources resources = this.getResources();
		languageCodes = resources.getStringArray(R.array.languageCodes);
        int index = 0;
        // Linear search for the stored code; if it is not found the loop ends at the array length
        // and the first language is used.
        for(;index < languageCodes.length; index++)
        {
            if(languageCodes[index].equals(defLang))
            {
                break;
            }
        }
        if(index == languageCodes.length)
        {
            index = 0;
        }
        prevLangPos = index;
        spnLanguages.setSelection(index);
	}
	
	public int convertToSeconds(int seekBarValue)
	{
		// Example: progress 4 gives 5 * 4 + 10 = 30 s, and the maximum 34 gives 180 s.
		return step * seekBarValue + minInterval;
	}

    public int convertToSeekBarValue(int seconds)
    {
        // Inverse of convertToSeconds; integer division rounds down, so 32 s becomes 4, which
        // reads back as 30 s.
        return (seconds - minInterval) / step;
    }

    private void navigateToMore()
    {
        // Called after a language change so the user leaves this screen.
        super.NavigateTo(RootActivity.More);
    }

    public class ToggleButtonCheckedChangeListener implements CompoundButton.OnCheckedChangeListener
    {
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
        {
            // The toggle state is saved immediately, and the interval row is shown only while it
            // is on.
            PTLApplication.getPTLApplication(getApplicationContext()).constants.setAutoRefreshPreference(isChecked);
            LinearLayout intervalLayout = (LinearLayout) findViewById(R.id.IntervalLayout);
            LinearLayout autoRefreshLayout = (LinearLayout) findViewById(R.id.AutoRefreshLayout);
            if(isChecked)
            {
                autoRefreshLayout.setBackgroundResource(R.drawable.rect_rounded_top);
                intervalLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                autoRefreshLayout.setBackgroundResource(R.drawable.rect_rounded);
                intervalLayout.setVisibility(View.GONE);
            }
        }
    }

    public class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener
    {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            int seconds = convertToSeconds(progress);
            TextView intervalTextView = (TextView)findViewById(R.id.IntervalTextView);
            intervalTextView.setText(String.format("Interval (%ss)", seconds));
            // Each progress change, dragging included, stores the interval in milliseconds.
            PTLApplication.getPTLApplication(getApplicationContext()).constants.setRefreshIntervalPreference(seconds * 1000);
        }

        public void onStartTrackingTouch(SeekBar seekBar)
        {
        }

        public void onStopTrackingTouch(SeekBar seekBar)
        {
        }

    }

    public class SpinnerItemSelectedListener implements AdapterView.OnItemSelectedListener
    {
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
        {
            // Only a position other than the one loaded at startup is treated as a real language
            // change.
            if(position != prevLangPos)
            {
                PTLApplication.getPTLApplication(getApplicationContext()).nielsenTracking.trackWithCategoryAndLocation("More", "Settings.LangSel");
                // Order matters: store the code, apply it to the app, fetch translations for it,
                // rebuild the maps with it, then leave the screen.
                PTLApplication.getPTLApplication(getApplicationContext()).constants.setLanguagePreference(languageCodes[position]);
                PTLApplication.getPTLApplication(getApplicationContext()).updateLanguage(getApplicationContext(), languageCodes[position]);
                PTLApplication.getPTLApplication(getApplicationContext()).translationsModel.requestData(languageCodes[position]);
                PTLApplication.getPTLApplication(getApplicationContext()).constants.InitMaps();
                navigateToMore();
            }
        }

        public void onNothingSelected(AdapterView<?> adapterView)
        {
        }
    }
}
