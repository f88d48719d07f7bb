/*
 * Landing screen with two links that send the user to another app, the store or a website. Its
 * onStart drives a small state machine in the shared isBackKeyPressed value, together with Main
 * and the link handlers: True means this app just opened the screen it is returning from, False
 * means a plain return, which reopens SplashScreen, and None means a fresh start, which checks the
 * app version. onResume and onPause start and stop connectivity listening, and a pushed
 * "checkappversion" extra makes the next onStart compare the installed version with the feed
 * version once.
 */
package zendalix.live.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import zendalix.live.PTLApplication;
import zendalix.live.R;
import zendalix.live.communication.ConnectivityNotifierListener;
import zendalix.live.enums.AppEdition;
import zendalix.live.enums.IsBackKeyPressed;
import zendalix.live.enums.RootActivity;
import zendalix.live.utils.AppVersionComparer;
import zendalix.live.utils.Constants;

public class LandingPage extends Activity implements View.OnClickListener, ConnectivityNotifierListener {

    @Override
    public void onCreate(Bundle savedInstance){
        super.onCreate(savedInstance);

        // Restores the intent extras saved by onSaveInstanceState, so flags such as
        // "checkappversion" survive the activity being recreated.
        if (savedInstance != null) this.getIntent().putExtras(savedInstance);
        setContentView(R.layout.landingpageform);
        TextView atpAppLink = (TextView)this.findViewById(R.id.newAtpAppLink);
        TextView wtaAppLink = (TextView)this.findViewById(R.id.newWtaAppLink);
        atpAppLink.setOnClickListener(this);
        wtaAppLink.setOnClickListener(this);
        // The Amazon edition labels the atp link as a website link, matching handleAtpLink, which
        // opens the website directly for that edition.
        if (Constants.appEdition == AppEdition.Amazon){
            atpAppLink.setText(R.string.click_here_for_atp_website);
        }
    }

    @Override
    public void onBackPressed(){
        // Back does not finish this screen; it asks Main to exit the app.
        exitApplication();
    }

    @Override
    protected void onStart(){
        // Runs the version check at most once per request and removes the extra so a later restart
        // does not repeat it.
        if(this.getIntent().hasExtra("checkappversion")){
            if(this.getIntent().getBooleanExtra("checkappversion", false))
                this.checkAppVersion();
            this.getIntent().removeExtra("checkappversion");
        }
        // Set to True by Main or a link handler just before leaving, so the first onStart after
        // that only resets it to False.
        if(PTLApplication.getPTLApplication(getApplicationContext()).constants.isBackKeyPressed == IsBackKeyPressed.True){
            PTLApplication.getPTLApplication(getApplicationContext()).constants.isBackKeyPressed = IsBackKeyPressed.False;
        }
        else if(PTLApplication.getPTLApplication(getApplicationContext()).constants.isBackKeyPressed == IsBackKeyPressed.False){
            PTLApplication.getPTLApplication(getApplicationContext()).constants.isBackKeyPressed = IsBackKeyPressed.None;
            Intent intent = new Intent(this,SplashScreen.class);
            intent.putExtra("skipVersionCheck", "true");
            this.startActivity(intent);
        }
        else {
            // None, the remaining case, becomes False and triggers a version check.
            PTLApplication.getPTLApplication(getApplicationContext()).constants.isBackKeyPressed = IsBackKeyPressed.False;
            this.checkAppVersion();
        }

        PTLApplication.getPTLApplication(getApplicationContext()).nielsenTracking.NotifyDidBecomeActive();
        super.onStart();
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Paired with onPause, so a screen paused and resumed without being stopped listens again.
        PTLApplication.getPTLApplication(getApplicationContext()).connectivityNotifier.addEventListener(this);
        // Passes this activity as the context the receiver registers with; onPause unregisters it
        // before removing the listener.
        PTLApplication.getPTLApplication(getApplicationContext()).connectivityNotifier.registerConnectivityReceiver(this);
    }

    @Override
    protected void onPause(){
        PTLApplication.getPTLApplication(getApplicationContext()).connectivityNotifier.unregisterConnectivityReceiver();
        PTLApplication.getPTLApplication(getApplicationContext()).connectivityNotifier.removeEventListener(this);
        PTLApplication.getPTLApplication(getApplicationContext()).nielsenTracking.NotifyWillResignActive();
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState){
        super.onSaveInstanceState(savedInstanceState);
        Bundle parentSavedInstance = this.getIntent().getExtras();
        // Copies the intent extras into the saved state so onCreate can put them back after
        // recreation.
        if (parentSavedInstance != null) savedInstanceState.putAll(parentSavedInstance);
    }

    @Override
    public void onClick(View view){
        switch(view.getId()){
            case R.id.newAtpAppLink:
                this.handleAtpLink();
                break;
            case R.id.newWtaAppLink:
                this.handleWtaLink();
                break;
        }
    }

    @Override
    public void onNetworkStateChanged(boolean networkAccessible) {
        // The callback may come off the UI thread, so the alert is posted to it; the runnable
        // reads the notifier's current state when it runs and not the passed flag.
        this.runOnUiThread(new ConnectivityPopupDisplay(this));
    }

    private void exitApplication(){
        Intent intent = new Intent(this, Main.class);
        // CLEAR_TOP with SINGLE_TOP brings the existing Main forward and delivers this intent to
        // its onNewIntent, and Main's onResume then finishes the app.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("navigateto", RootActivity.Exit);
        this.startActivity(intent);
    }

    /**
     * Falls back step by step: the installed app, then its store page, then the website; the
     * Amazon edition always goes straight to the website.
     */
    private void handleAtpLink(){
        if (Constants.appEdition == AppEdition.Amazon) {
            this.navigateToMobileWebsite("https://www.atptour.com");
        }
        else if(!this.runMobileApp(Constants.GetNewAtpAppPackageName())){
            if(!this.navigateToAppStore(Constants.GetNewAtpAppWebsiteLink())){
                this.navigateToMobileWebsite("https://www.atptour.com");
            }
        }
    }

    private void handleWtaLink(){
        this.navigateToMobileWebsite("https://wtatennis.com/scores");
    }

    /**
     * Returns true only when the package has a launch intent and starting it does not throw; an
     * app that is not installed gives a null intent and false.
     */
    protected boolean runMobileApp(String packageName){
        boolean result = false;
        try{
            Intent intent = this.getPackageManager().getLaunchIntentForPackage(packageName);
            if(intent != null){
                // Set before leaving so onStart on return treats it as this app's own detour and
                // skips the splash.
                PTLApplication.getPTLApplication(getApplicationContext()).constants.isBackKeyPressed = IsBackKeyPressed.True;
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                this.startActivity(intent);
                result = true;
            }
        }
        catch(Exception ex){
        }

        return result;
    }

    /**
     * Any exception while starting, such as no activity able to open the link, makes this return
     * false so the caller can try the website.
     */
    protected boolean navigateToAppStore(String link){
        boolean result = false;
        try{
            Intent marketIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(link));
            // NEW_TASK starts the store in its own task rather than on top of this one.
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PTLApplication.getPTLApplication(getApplicationContext()).constants.isBackKeyPressed = IsBackKeyPressed.True;
            this.startActivity(marketIntent);
            result = true;
        }
        catch(Exception ex){
        }

        return result;
    }

    private boolean navigateToMobileWebsite(String link){
        boolean result = false;
        try{
            Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            PTLApplication.getPTLApplication(getApplicationContext()).constants.isBackKeyPressed = IsBackKeyPressed.True;
            this.startActivity(browser);
            result = true;
        }
        catch(Exception ex){
        }
        return result;
    }

    public void checkAppVersion(){
        // Does nothing unless both versions are known; shows the update alert only when comparing
        // the current version against the feed version gives a negative result.
        if(PTLApplication.getPTLApplication(getApplicationContext()).constants.getCurrentAppVersion() != null && PTLApplication.getPTLApplication(getApplicationContext()).constants.getFeedAppVersion() != null){
            int compareResult = AppVersionComparer.Compare(PTLApplication.getPTLApplication(getApplicationContext()).constants.getCurrentAppVersion(),PTLApplication.getPTLApplication(getApplicationContext()).constants.getFeedAppVersion());
            if(compareResult < 0){
                PTLApplication.getPTLApplication(getApplicationContext()).alert.showUpdateAlert(this, this.getString(R.string.an_update_is_available_for_the_pro_tennis));
            }
        }
    }

    /**
     * Posted by onNetworkStateChanged; holds the context the connectivity alert is shown on.
     */
    public class ConnectivityPopupDisplay implements Runnable{
        Context context;

        public ConnectivityPopupDisplay(Context context){
            this.context = context;
        }

        public void run(){
            if (!PTLApplication.getPTLApplication(getApplicationContext()).connectivityNotifier.getIsNetworkAccessible()){
                PTLApplication.getPTLApplication(getApplicationContext()).alert.showConnectivityAlert(context, getString(R.string.you_must_be_connected_to_wifi_or_cellular));
            }
        }
    }
}
