/*
 * Hosts a DrawView for one tournament, built entirely from intent extras passed by the caller. The
 * DrawView is added to a ViewAnimator and reports its download progress to this activity: while a
 * download runs the animator shows child 0, and afterwards child 1. onCreate also records one
 * tracking event whose category depends on the tournament kind and the current language.
 */
package zendalix.live.activity.base;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ViewAnimator;

import zendalix.live.PTLApplication;
import zendalix.live.R;
import zendalix.live.enums.RootActivity;
import zendalix.live.utils.activity.ActivityBase;
import zendalix.live.view.DrawView;
import zendalix.live.view.NavBar;

public class Draws extends ActivityBase implements DrawView.DrawViewEventListener
{
    private DrawView drawView;
    private ViewAnimator viewAnimator;
    private boolean isAtp;
    private boolean isWta;
    private boolean isChallenger;
    private String tournamentName ;
    private String tournamentType ;
    private String atpCode;
    private String wtaCode;
    private String year;
    private String ATPPdfPostingsBaseUrl = "";
    private String WTAPdfPostingsBaseUrl = "";

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Absent extras come back as null strings or false, and are passed to the DrawView as they
        // are.
        atpCode = intent.getStringExtra("atpCode");
        wtaCode = intent.getStringExtra("wtaCode");
        year = intent.getStringExtra("year");
        tournamentName = intent.getStringExtra("name");
        tournamentType = intent.getStringExtra("type");
        isAtp = intent.getBooleanExtra("isAtp", false);
        isWta = intent.getBooleanExtra("isWta", false);

        String atpLogoCode = intent.getStringExtra("atpLogoCode");
        isChallenger = intent.getBooleanExtra("isChallenger", false);
        ATPPdfPostingsBaseUrl = intent.getStringExtra("atpPdfBase");
        WTAPdfPostingsBaseUrl = intent.getStringExtra("wtaPdfBase");

        setContentView(R.layout.drawsform);
        NavBar nBar = (NavBar) findViewById(R.id.NavBar);
        nBar.setTitle(tournamentName);
        nBar.setIsBackButtonVisible(true);
        nBar.setBackButtonTitle("Calendar");
        nBar.setIsRefreshButtonVisible(false);
        nBar.setSelectedItem(RootActivity.None);

        viewAnimator = (ViewAnimator) findViewById(R.id.DrawsInnerVA);
        // The view is created in code, so no attribute set is given.
        drawView = new DrawView(this, null, year, atpCode, wtaCode, tournamentName, tournamentType, isAtp, isWta, isChallenger, atpLogoCode, ATPPdfPostingsBaseUrl, WTAPdfPostingsBaseUrl);
        drawView.addEventListener(this);

        viewAnimator.addView(drawView);
        // Starts out showing child 1 before any download has begun.
        viewAnimator.setDisplayedChild(1);

        // Challenger takes precedence over ATP, and anything else is tracked as WTA even if isWta
        // is false; the category reads like "ATP.<code>.<language>".
        if(isChallenger)
        {
            PTLApplication.getPTLApplication(getApplicationContext()).nielsenTracking.trackWithCategoryAndLocation(String.format("Challenger.%s.%s", atpCode, PTLApplication.getPTLApplication(getApplicationContext()).constants.getCurrentLanguageShortName()), "Draws");
        }
        else if(isAtp)
        {
            PTLApplication.getPTLApplication(getApplicationContext()).nielsenTracking.trackWithCategoryAndLocation(String.format("%s.%s.%s", "ATP", atpCode, PTLApplication.getPTLApplication(getApplicationContext()).constants.getCurrentLanguageShortName()), "Draws");
        }
        else
        {
            PTLApplication.getPTLApplication(getApplicationContext()).nielsenTracking.trackWithCategoryAndLocation(String.format("%s.%s.%s", "WTA", wtaCode, PTLApplication.getPTLApplication(getApplicationContext()).constants.getCurrentLanguageShortName()), "Draws");
        }
    }

    public void onDrawDownloadStarting(DrawView.DrawDownloadStartingEvent e)
    {
        // A starting download switches the animator to its first child.
        viewAnimator.setDisplayedChild(0);
    }

    public void onDrawDownloadFinished(DrawView.DrawDownloadFinishedEvent e)
    {
        // A finished download switches back to child 1.
        viewAnimator.setDisplayedChild(1);
    }
}
