/*
 * Shows the app version and three tappable text rows, each of which opens a fixed web page through
 * an ACTION_VIEW intent. onCreate routes the rows' clicks to this activity's onClick, sets up the
 * NavBar as a back-to-More screen without refresh, and fills in the version text. openWebPage
 * hands the URL to whatever app the system picks to view it.
 */
package zendalix.live.activity.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import zendalix.live.PTLApplication;
import zendalix.live.R;
import zendalix.live.enums.AppMode;
import zendalix.live.enums.RootActivity;
import zendalix.live.utils.Constants;
import zendalix.live.utils.activity.ActivityBase;
import zendalix.live.view.NavBar;

public class About extends ActivityBase implements View.OnClickListener
{
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutform);
		((TextView)findViewById(R.id.AtpTourTV)).setOnClickListener(this);
		((TextView)findViewById(R.id.WtaTV)).setOnClickListener(this);
		((TextView)findViewById(R.id.FlightScopeTennisTV)).setOnClickListener(this);
		NavBar nBar = (NavBar)findViewById(R.id.NavBar);
		nBar.setTitle("About");
        nBar.setIsBackButtonVisible(true);
        nBar.setBackButtonTitle("More");
		nBar.setIsRefreshButtonVisible(false);
		nBar.setSelectedItem(RootActivity.None);
		TextView atv = (TextView)findViewById(R.id.AboutPTLVersionTextView);
		// The current app version is formatted into a localized pattern string.
		atv.setText(String.format(getResources().getString(R.string.pro_tennis_live_version), PTLApplication.getPTLApplication(getApplicationContext()).constants.getCurrentAppVersion()));
		// Logs the exit of onCreate only when the app runs in Debug mode.
		if(Constants.appMode == AppMode.Debug)
		{
			Log.i("AWL - DebugInfo", "About.java: exit onCreate()");
		}
	}

	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

    public void onClick(View v)
    {
        // Each of the three row ids maps to one fixed URL; clicks from any other view are ignored.
        switch(v.getId())
        {
            case R.id.AtpTourTV:
                openWebPage("http://m.tour-one.example/Corporate/Terms/termsandconditions.aspx");
                break;
            case R.id.WtaTV:
                openWebPage("http://m.tour-two.example/mcs/publish/706/9883");
                break;
            case R.id.FlightScopeTennisTV:
                openWebPage("http://www.tracking-vendor.example");
                break;
        }
    }

    public void openWebPage(String url)
    {
        // An implicit view intent, so the system chooses the app that displays the page, usually a
        // browser.
        Intent openWebPageIntent = new Intent(Intent.ACTION_VIEW);
        openWebPageIntent.setData(Uri.parse(url));
        startActivity(openWebPageIntent);
    }
}
