/*
 * Shows a splash layout while the tournament list and the translations download, then returns
 * RESULT_OK to the caller. It closes only when three gates are open at once: a two-second timer
 * has ended, tournaments are reported received (or the intent's skipTournamentListDownload extra
 * bypasses that download), and alertsRemaining is below one. onStart subscribes to connectivity
 * changes and starts both downloads, and every later connectivity change reruns them and may show
 * a connectivity alert. On Android M and later, closing first checks storage permissions and may
 * request them, so onRequestPermissionsResult decides the outcome.
 */
package zendalix.live.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;

import zendalix.live.PTLApplication;
import zendalix.live.R;
import zendalix.live.communication.ConnectivityNotifierListener;
import zendalix.live.model.TournamentsModel;
import zendalix.live.model.TournamentsModelListener;
import zendalix.live.model.TranslationsModel;

public class SplashScreen extends Activity implements TournamentsModelListener, ConnectivityNotifierListener
{

    /**
     * Shared tournaments model this activity listens to; kept in a field so onDestroy can detach
     * the listener again.
     */
    private TournamentsModel tmodel;
    /**
     * Set by the timer's onFinish; tryFinishSplashScreen needs it together with
     * tournamentsReceived.
     */
    private Boolean timerFired = false;
    private Boolean tournamentsReceived = false;
    /**
     * Closing requires a value below 1; it starts at 0, so this gate starts open.
     */
    private int alertsRemaining = 0;
    /**
     * Tags the storage request so onRequestPermissionsResult can tell its answer from other
     * request codes.
     */
    private static final int PERMISSION_REQUEST_CODE = 200;

    /**
     * Posted to the UI thread from onNetworkStateChanged; it holds the activity as context so the
     * alert is shown over this screen.
     */
    public class ConnectivityPopupDisplay implements Runnable
    {
        Context context;

        public ConnectivityPopupDisplay(Context c)
        {
            context = c;
        }

        public void run()
        {
            // Alerts only when the network is unreachable and the intent lacks the
            // skipTournamentListDownload key; the key's presence alone counts, not its value.
            if(!PTLApplication.getPTLApplication(getApplicationContext()).connectivityNotifier.getIsNetworkAccessible() && ((getIntent().getExtras() == null) || (getIntent().getExtras() != null && !getIntent().getExtras().containsKey("skipTournamentListDownload"))))
            {
                PTLApplication.getPTLApplication(getApplicationContext()).alert.showConnectivityAlert(context, getString(R.string.you_must_be_connected_to_wifi_or_cellular));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashscreenform);
        // Runs 2000 ms with 1000 ms ticks; the ticks do nothing, so this only sets the minimum
        // time the splash stays up.
        CountDownTimer timer = new CountDownTimer(2000, 1000) {

            public void onFinish() {
                timerFired = true;
                // The back button stays ignored until the minimum display time has passed.
                isBackButtonActive =true;
                // If tournaments arrived earlier this call closes the screen; otherwise
                // onTournamentsReceived does it later.
                tryFinishSplashScreen();
            }

            public void onTick(long millisUntilFinished) {
            }
        };
        timer.start();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        PTLApplication.getPTLApplication(getApplicationContext()).connectivityNotifier.addEventListener(this);
        PTLApplication.getPTLApplication(getApplicationContext()).connectivityNotifier.registerConnectivityReceiver(this);
        // Downloads start on every start of the activity, not just on creation.
        downloadTournaments();
        downloadTranslations();
    }

    @Override
    protected void onPause ()
    {
        PTLApplication.getPTLApplication(getApplicationContext()).connectivityNotifier.removeEventListener(this);
        PTLApplication.getPTLApplication(getApplicationContext()).connectivityNotifier.unregisterConnectivityReceiver();
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        // tmodel stays null when downloadTournaments only took the skip path, so there is no
        // listener to remove.
        if(this.tmodel != null)
        {
            this.tmodel.removeEventListener(this);
        }
        super.onDestroy();
    }

    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    private void tryFinishSplashScreen()
    {
        // Example: tournaments arrive at 800 ms and the timer ends at 2000 ms, so the first call
        // fails the timer gate and the timer's own call closes the screen.
        if(tournamentsReceived && timerFired && alertsRemaining < 1)
        {
            // Runtime permission requests exist from API 23; earlier versions finish at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Finishes as soon as either storage permission is held; only when both are
                // missing is a request made.
                if(!noStoragePermissionGranted()){
                    finishSplashScreen();
                }else if (noStoragePermissionGranted()) {
                    requestPermissionAndContinue();
                } else {
                    finishSplashScreen();
                }

            } else {

                finishSplashScreen();
            }
        }
    }

    /**
     * Returns the launching intent itself, with a "returnedData" extra added, as the result data.
     */
    private void finishSplashScreen(){
        Intent intent = getIntent();

        intent.putExtra("returnedData", "Tournements list received.");

        setResult(RESULT_OK,intent);
        finish();
        // Replaces the default exit transition with the zoom animations for this finish.
        this.overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
    }
    private boolean isBackButtonActive = false ;
    @Override
    public void onBackPressed()

    {
         // During the first two seconds back does nothing; afterwards it closes with
         // RESULT_CANCELED and a "returnedData" note.
         if (isBackButtonActive) {
             Intent intent = getIntent();
             intent.putExtra("returnedData", "Back button pressed.");

             setResult(RESULT_CANCELED, intent);
             finish();
             this.overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
         }

    }

    /**
     * Called by the tournaments model once its data has arrived.
     */
    public void onTournamentsReceived()
    {
        tournamentsReceived = true;
        tryFinishSplashScreen();
    }

    /**
     * A failed download leaves tournamentsReceived false, so the splash stays up until a later
     * successful download.
     */
    @Override
    public void onError()
    {
    }

    /**
     * Runs on every connectivity change whatever hasConnectivity says: posts the alert check to
     * the UI thread and re-requests both downloads.
     */
    public void onNetworkStateChanged(boolean hasConnectivity)
    {
        this.runOnUiThread(new ConnectivityPopupDisplay(this));
        downloadTournaments();
        downloadTranslations();
    }

    public void downloadTournaments()
    {
        if(getIntent().getExtras() != null && getIntent().getExtras().containsKey("skipTournamentListDownload"))
        {
            this.tournamentsReceived = true;
            tryFinishSplashScreen();
        }
        else
        {
            // Tournaments are requested in the "Language" preference, defaulting to "en".
            this.tmodel = PTLApplication.getPTLApplication(getApplicationContext()).tournamentsModel;
            this.tmodel.addEventListener(this);
            this.tmodel.requestData(PTLApplication.getPTLApplication(getApplicationContext()).constants.getPtlPreferences().getString("Language", "en"));
        }
    }

    public void downloadTranslations()
    {
        TranslationsModel tlmodel = PTLApplication.getPTLApplication(getApplicationContext()).translationsModel;
        // Translations are requested only while the model holds none, in the current language
        // short name.
        if(!tlmodel.hasTranslations())
        {
            tlmodel.requestData(PTLApplication.getPTLApplication(getApplicationContext()).constants.getCurrentLanguageShortName());
        }
    }




    // True when neither storage permission has been granted yet
    private boolean noStoragePermissionGranted() {

        return getApplicationContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                        getApplicationContext().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * When both permissions are missing, asks for both and waits for onRequestPermissionsResult;
     * if either is already held, it finishes straight away.
     */
    private void requestPermissionAndContinue() {
        if (
                getApplicationContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                        getApplicationContext().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
        ) {

            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    &&
                    shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)

                    ) {

                requestPermissions(new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE

                        }, PERMISSION_REQUEST_CODE);

            } else {
                requestPermissions(new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE

                        }, PERMISSION_REQUEST_CODE);

            }

        }

        else {
            finishSplashScreen();
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // Empty arrays mean the request was interrupted, which is treated like a denial.
                if (permissions.length > 0 && grantResults.length > 0) {

                    boolean allGranted = true;
                    // Every entry must be granted; for example, write granted and read denied
                    // gives allGranted false, and finish() runs without setResult, so the caller
                    // sees RESULT_CANCELED.
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            allGranted = false;
                        }
                    }
                    if (allGranted) {
                        finishSplashScreen();

                    } else {
                        finish();
                    }

                } else {
                    finish();
                }

                break;
            default:
                // Other request codes go to the default handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
