/*
 * Process-wide holder for the objects every activity shares: constants, alert helper, connectivity
 * notifier, translation and tournament models, a tracking object, and the current tournament.
 * onCreate builds them in order and applies the language saved in preferences; activities reach
 * them by casting their application context through getPTLApplication.
 */
package zendalix.live;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import zendalix.live.classes.Tournament;
import zendalix.live.communication.ConnectivityNotifier;
import zendalix.live.model.TournamentsModel;
import zendalix.live.model.TranslationsModel;
import zendalix.live.utils.Alert;
import zendalix.live.utils.Constants;
import zendalix.live.utils.nielsen.NielsenTracking;

import java.util.Locale;

public class PTLApplication extends Application {
    public Constants constants;
    public Alert alert;
    public ConnectivityNotifier connectivityNotifier;
    public TranslationsModel translationsModel;
    public TournamentsModel tournamentsModel;
    public  NielsenTracking nielsenTracking;

    //Global information
    private Tournament currentTournament;

    public synchronized Tournament getCurrentTournament(){
        return this.currentTournament;
    }

    public synchronized void setCurrentTournament(Tournament tournament){
        this.currentTournament = tournament;
    }

    @Override
    public void onCreate(){
        super.onCreate();
        // Created first because updateLanguage reads its preferences on the next lines.
        this.constants = new Constants(getApplicationContext());
        this.translationsModel=new TranslationsModel(getApplicationContext());
        this.updateLanguage(this);
        this.nielsenTracking=new NielsenTracking(getApplicationContext());
        this.tournamentsModel=new TournamentsModel(getApplicationContext());
        this.connectivityNotifier=new ConnectivityNotifier(getApplicationContext());
        this.alert=new Alert();

        this.constants.Init();
    }

    @Override
    public void onTerminate(){
        // Releases the tracking object before the application ends.
        this.nielsenTracking.destroy();
        super.onTerminate();
    }

    /**
     * Only works when given the application context; any other Context makes this cast throw
     * ClassCastException.
     */
    public static PTLApplication getPTLApplication(Context applicationContext){
        return (PTLApplication)applicationContext;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        // Reapplies the saved language after any configuration change, which would otherwise
        // restore the system locale.
        this.updateLanguage(this);
    }

    public void updateLanguage(Context context){
        // Uses the "Language" preference, falling back to "en" when none is stored.
        this.updateLanguage(context, this.constants.getPtlPreferences().getString("Language", "en"));
    }

    public void updateLanguage(Context context, String languageCode){
        Configuration configuration = new Configuration();

        // Null, empty or whitespace-only codes fall back to the device locale; "fr" gives new
        // Locale("fr").
        if (languageCode != null && languageCode.trim().length() != 0)
        {
            configuration.locale = new Locale(languageCode);
        }
        else
        {
            configuration.locale = Locale.getDefault();
        }

        // The fresh Configuration carries only the locale, and null metrics leave the display
        // metrics unchanged.
        context.getResources().updateConfiguration(configuration, null);
    }

}
