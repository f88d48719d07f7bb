/*
 * Root activity that routes the app: on every resume it reads the "navigateto" extra from the
 * latest intent and opens LandingPage, finishes the app, or runs SplashScreen for a result. The
 * splash's result sets that extra, and LandingPage's back press sends a new intent with Exit, so
 * each pass through onResume follows whatever was written last. It also installs the global crash
 * handler and records the installed version name.
 */
package zendalix.live.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;

import zendalix.live.PTLApplication;
import zendalix.live.R;
import zendalix.live.communication.ConnectivityNotifierListener;
import zendalix.live.enums.IsBackKeyPressed;
import zendalix.live.enums.RootActivity;
import zendalix.live.utils.debug.TopExceptionHandler;

public class Main extends Activity implements ConnectivityNotifierListener {

    /**
     * Tracks the newest intent, replaced in onNewIntent, so routing sees requests delivered after
     * creation and not only the launch intent.
     */
    private Intent currentIntent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.mainform);
        this.currentIntent = this.getIntent();
        // Every thread without its own handler now reports uncaught exceptions through
        // TopExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(this.getApplicationContext()));
        try{
            ComponentName myComponentName = new ComponentName(this, Main.class);
            PackageInfo packageInfo = this.getPackageManager().getPackageInfo(myComponentName.getPackageName(), 0);
            // Both current and feed version start as the installed version name; if the package
            // lookup fails, neither is set.
            PTLApplication.getPTLApplication(getApplicationContext()).constants.setCurrentAppVersion(packageInfo.versionName);
            PTLApplication.getPTLApplication(getApplicationContext()).constants.setFeedAppVersion(packageInfo.versionName);
        }
        catch(PackageManager.NameNotFoundException ex){

        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Without this, onResume would keep reading the original launch intent and miss an Exit
        // request from LandingPage.
        this.currentIntent = intent;
        super.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent){
        super.onActivityResult(requestCode, resultCode, intent);
        // RESULT_OK opens LandingPage with a version check; any other result, including a
        // cancelled splash, closes the tournament connection and exits.
        if (resultCode == RESULT_OK) {
            this.currentIntent.putExtra("navigateto", RootActivity.LandingPage);
            //Check app version
            this.currentIntent.putExtra("checkappversion", true);
        }
        else{
            PTLApplication.getPTLApplication(getApplicationContext()).tournamentsModel.closeConnection();
            this.currentIntent.putExtra("navigateto", RootActivity.Exit);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Bundle bundle = this.currentIntent.getExtras();

        // A first launch has no extras and goes to the splash with request code 1.
        if(bundle == null){
            this.startActivityForResult(new Intent(this, SplashScreen.class), 1);
        }
        else{
            if(bundle.containsKey("navigateto")){
                RootActivity navigateto = (RootActivity)(bundle.getSerializable("navigateto"));
                switch(navigateto){
                    case LandingPage:
                        Intent intent = new Intent(this, LandingPage.class);
                        // Present only right after a successful splash: the zoom animation plays,
                        // and the extra is removed so later returns slide in and skip the check.
                        if(this.currentIntent.hasExtra("checkappversion")){
                            intent.putExtra("checkappversion", true);
                            // True tells LandingPage's first onStart to treat this as an expected
                            // arrival and only reset the value to False.
                            PTLApplication.getPTLApplication(getApplicationContext()).constants.isBackKeyPressed = IsBackKeyPressed.True;
                            this.startActivity(intent);
                            this.overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                            this.currentIntent.removeExtra("checkappversion");
                        }
                        else{
                            PTLApplication.getPTLApplication(getApplicationContext()).constants.isBackKeyPressed = IsBackKeyPressed.True;
                            this.startActivity(intent);
                            this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        }
                        break;
                    case Exit:
                        // Ends tracking and sets the back state to False before finishing.
                        PTLApplication.getPTLApplication(getApplicationContext()).nielsenTracking.destroy();
                        PTLApplication.getPTLApplication(getApplicationContext()).constants.isBackKeyPressed = IsBackKeyPressed.False;
                        this.finish();
                        this.overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                        break;
                    default:
                        // Any other RootActivity value, or extras without "navigateto", restarts
                        // the splash flow.
                        this.startActivityForResult(new Intent(this, SplashScreen.class), 1);
                        break;
                }
            }
            else{
                this.startActivityForResult(new Intent(this, SplashScreen.class), 1);
            }
        }
    }

    @Override
    public void onBackPressed(){
        // Back press is ignored on this screen.
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onNetworkStateChanged(boolean networkAccessible) {
        // Uses the notifier's current state and not the passed flag.
        if(!PTLApplication.getPTLApplication(getApplicationContext()).connectivityNotifier.getIsNetworkAccessible()){
            PTLApplication.getPTLApplication(getApplicationContext()).alert.showConnectivityAlert(this, this.getString(R.string.you_must_be_connected_to_wifi_or_cellular));
        }
    }

}
