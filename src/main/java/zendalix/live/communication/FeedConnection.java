/*
 * Downloads text from a URL on a background Timer thread, once or repeatedly, and passes the body
 * or the failure to WebServiceListeners. initWithUrl sets the URL, the first-run delay and the
 * mode, and startTimer schedules FeedConnectionTimerTask runs. Each run refreshes the
 * application's ConnectivityNotifier, downloads the URL, stores the body in feedData and fires an
 * event. Errors are also shown as a Toast posted to the main looper. After closeConnection,
 * initWithUrl or startTimer must create a new Timer before refresh is called.
 */
package zendalix.live.communication;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import zendalix.live.PTLApplication;
import zendalix.live.communication.eventobject.DataReceivedEvent;
import zendalix.live.communication.eventobject.ErrorEvent;
import zendalix.live.communication.eventobject.NetworkUnavailableException;
import zendalix.live.communication.eventobject.ServerErrorException;
import zendalix.live.enums.AppMode;
import zendalix.live.utils.Constants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class FeedConnection {

    /* Getters ------------------------------------------------------------------------------------- */
    public String getUrlAddress() { return urlAddress; }
    public String getFeedData() { return feedData; }
    /* ---------------------------------------------------------------------------------------------- */

    /* Public methods ---------------------------------------------------------------------------------*/
    public void setIsInBackground(Boolean state){
        isInBackground = state;
    }

    public FeedConnection(Context context) {
        this.context = context;
        // Bound to the main looper so Toasts requested from the Timer thread are shown on the UI
        // thread.
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Starts nothing. It cancels any pending scheduled task so the next startTimer uses the new
     * URL, delay (milliseconds) and mode.
     */
    public void initWithUrl(String url, int delay, Boolean isPeriodical){
        urlAddress = url;
        firstRunDelay = delay;
        this.isPeriodical = isPeriodical;
        // Recreates the Timer after closeConnection has cancelled and dropped it.
        if(timer == null)
            timer = new Timer();
        if(timerTask != null){
            timerTask.cancel();
            timerTask = null;
            // purge removes the cancelled task from the Timer's queue.
            timer.purge();
        }
    }

    public void startTimer(Boolean firstRunImmediately){
        if(timer == null)
            timer = new Timer();
        if(timerTask != null){
            timerTask.cancel();
            timerTask = null;
            timer.purge();
        }
        // Clears the flag set by cancelConnection so scheduled runs download again.
        isInBackground = false;
        // Refresh period in milliseconds, read on every start, so a changed setting takes effect
        // at the next startTimer.
        int refreshTime = PTLApplication.getPTLApplication(context.getApplicationContext()).constants.getPtlPreferences().getInt(Constants.kSettingsRefreshInterval, Constants.kDefaultValueRefreshInterval);

        // One-shot mode: a single task runs after 0 ms or after firstRunDelay.
        if(isPeriodical == false){
            timerTask = new FeedConnectionTimerTask(this);
            if(firstRunImmediately == true){
                timer.schedule(timerTask, 0);
            }
            else {
                timer.schedule(timerTask,firstRunDelay);
            }
        }
        else {
            timerTask = new FeedConnectionTimerTask(this);
            // The first run is a separate task marked non-periodic, so it downloads even with auto
            // refresh off. Only timerTask is stored; cancelConnection leaves this task queued, but
            // the flag it sets makes the run skip.
            FeedConnectionTimerTask dummyFirstTask = new FeedConnectionTimerTask(this,false);
            if(firstRunImmediately == true){
                timer.schedule(dummyFirstTask,0);
                // Example: with refreshTime 60000 this downloads now, then at 60 s, 120 s and so
                // on.
                timer.schedule(timerTask,refreshTime, refreshTime);
            }
            else {
                timer.schedule(dummyFirstTask,firstRunDelay);
                // Example: with firstRunDelay 2000 and refreshTime 60000, downloads happen at 2 s,
                // 62 s, 122 s and so on.
                timer.schedule(timerTask,firstRunDelay + refreshTime, refreshTime);
            }
        }
    }

    /**
     * Queues one extra non-periodic download now, independent of auto refresh and of the scheduled
     * task.
     */
    public void refresh(){
        FeedConnectionTimerTask refreshTask = new FeedConnectionTimerTask(this,false);
        timer.schedule(refreshTask,0);
    }

    public void cancelConnection(){
        // The flag also makes any queued first-run or refresh tasks skip their download; the Timer
        // itself stays usable.
        isInBackground = true;
        if(timerTask != null){
            timerTask.cancel();
            timerTask = null;
            timer.purge();
        }
    }

    public void closeConnection(){
        isInBackground = true;
        if(timerTask != null){
            timerTask.cancel();
            timerTask = null;
            timer.purge();
        }
        if(timer != null){
            // A cancelled Timer ends its thread and cannot schedule again, hence it is set to
            // null.
            timer.cancel();
            timer.purge();
            timer = null;
        }
        urlAddress = null;
        feedData = null;
    }

    private void displayDebugMessage(final String message){
        // Shown only in debug mode; exceptions from posting are swallowed.
        if(Constants.appMode == AppMode.Debug){
            try {
                    handler.post(new Runnable() {
                        public void run() {
                            Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG).show();
                        }
                    });
            }
            catch(Exception e){
            }
        }
    }

    private void displayErrorMessage(final String message){
        handler.post(new Runnable() {
            public void run() {
                Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }
        });
    }


    // Event methods ----------------------------------------------------------------------------
    public void addEventListener(WebServiceListener listener) {
        _listeners.add(listener);
    }

    public void removeEventListener(WebServiceListener listener) {
        _listeners.remove(listener);
    }

    public void fireDataReceivedEvent(String data){
        displayDebugMessage(String.format("Data received from: %s",urlAddress));
        DataReceivedEvent dre = new DataReceivedEvent(this, data);
        Iterator i = _listeners.iterator();
        while(i.hasNext())  {
            ((WebServiceListener)i.next()).onDataReceived(dre);
        }
    }

    public void fireErrorEvent(Exception e){
        displayDebugMessage(String.format("Error occured: %s",urlAddress));
        // Known exception types get fixed user messages; any other exception shows its own
        // message.
        if(e instanceof NetworkUnavailableException)
            displayErrorMessage("Network unavailable. Cannot connect to server.");
        else if (e instanceof ServerErrorException)
            displayErrorMessage("Server error. Invalid response code.");
        else
            displayErrorMessage(e.getMessage());
        // Listeners receive the original exception wrapped in the event.
        ErrorEvent ee = new ErrorEvent(this,e);
        Iterator i = _listeners.iterator();
        while(i.hasNext())  {
            ((WebServiceListener)i.next()).onError(ee);
        }
    }

    /**
     * One download attempt per run. The class is inner, so the fire methods and feedData used here
     * belong to the enclosing connection.
     */
    class FeedConnectionTimerTask extends TimerTask {
        private FeedConnection parent;
        /**
         * Copied from the parent's mode, or set explicitly; false skips the auto refresh check.
         */
        private Boolean isPeriodical;

        public FeedConnectionTimerTask(FeedConnection parent){
            this.parent = parent;
            this.isPeriodical = parent.isPeriodical;
        }

        public FeedConnectionTimerTask(FeedConnection parent, Boolean isPeriodical){
            this.parent = parent;
            this.isPeriodical = isPeriodical;
        }

        @Override
        public void run(){

            if(isPeriodical == true){
                // With auto refresh off, periodic runs clear the cached data and return, but the
                // task stays scheduled, so turning the setting back on resumes at the next tick.
                if(PTLApplication.getPTLApplication(parent.context.getApplicationContext()).constants.getPtlPreferences().getBoolean(Constants.kSettingsAutoRefresh, Constants.kDefaultValueAutoRefresh ) == false){
                    feedData = null;
                    return;
                }
            }

            if(parent.isInBackground == false){
                // Re-checks connectivity synchronously before every download, so the notifier's
                // listeners may also run on this Timer thread.
                PTLApplication.getPTLApplication(parent.context.getApplicationContext()).connectivityNotifier.onReceive();
                try {
                    // An unreachable network is reported as an error event and no request is made.
                    if(PTLApplication.getPTLApplication(parent.context.getApplicationContext()).connectivityNotifier.getIsNetworkAccessible() == false)
                        throw new NetworkUnavailableException();

                    // Gingerbread and later use HttpURLConnection; older platforms use the Apache
                    // client.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
                        this.downloadViaHttpURLConnection();
                    else
                        this.downloadViaDefaultHttpClient();
                }
                catch(NetworkUnavailableException e){
                    fireErrorEvent(e);
                }
            }
        }

        private void downloadViaDefaultHttpClient(){
            try {
                HttpParams params = new BasicHttpParams();
                // A 25 s connect or read timeout surfaces as an IOException and becomes an error
                // event.
                HttpConnectionParams.setConnectionTimeout(params, 25000);
                HttpConnectionParams.setSoTimeout(params, 25000);
                HttpConnectionParams.setSocketBufferSize(params, 8192);
                HttpClient client = new DefaultHttpClient(params);
                HttpGet request = new HttpGet();
                request.setParams(params);
                request.setURI(new URI(parent.urlAddress));
                HttpResponse response = client.execute(request);

                // Check if server response is valid
                StatusLine status = response.getStatusLine();
                // Any status other than 200, including other 2xx codes, is treated as a server
                // error.
                if (status.getStatusCode() != HttpURLConnection.HTTP_OK)
                    throw new ServerErrorException();

                // Read data to string buffer
                BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                StringBuffer sb = new StringBuffer("");
                String line = "";
                // Lines are rejoined with the platform separator, so line endings are normalized
                // and a non-empty body always ends with one: "a\r\nb" becomes "a\nb\n" where the
                // separator is "\n".
                String NL = System.getProperty("line.separator");
                while ((line = in.readLine()) != null) {
                    sb.append(line + NL);
                }
                in.close();

                // Raise data received event
                parent.feedData = sb.toString();
                // feedData is set before listeners fire, so getFeedData inside onDataReceived
                // returns the new body.
                fireDataReceivedEvent(parent.feedData);
            }
            catch (URISyntaxException e) {
                fireErrorEvent(e);
                // Cleared only after the event, so onError listeners still see the previous body.
                parent.feedData = null;
            }
            catch (IOException e) {
                fireErrorEvent(e);
                parent.feedData = null;
            }
            catch(ServerErrorException e){
                fireErrorEvent(e);
                parent.feedData = null;
            }
        }

        /**
         * Same contract as the Apache variant: the body goes to feedData and an event, and
         * failures go to the error event.
         */
        private void downloadViaHttpURLConnection(){
            try {
                URL url = new URL(parent.urlAddress);
                HttpURLConnection connection = (HttpURLConnection)url.openConnection();
                connection.setReadTimeout(25000);
                connection.setConnectTimeout(25000);
                connection.setRequestMethod("GET");
                connection.setDoInput(true);
                connection.connect();
                // Reading the response code sends the request and waits for the status line.
                int responseCode = connection.getResponseCode();

                // Check if server response is valid
                if ( responseCode != HttpURLConnection.HTTP_OK)
                    throw new ServerErrorException();

                // Open the response input stream
                InputStream is = connection.getInputStream();
                // Read data to string buffer
                BufferedReader in = new BufferedReader(new InputStreamReader(is));
                StringBuffer sb = new StringBuffer("");
                String line = "";
                String NL = System.getProperty("line.separator");
                while ((line = in.readLine()) != null) {
                    sb.append(line + NL);
                }
                in.close();

                // Raise data received event
                parent.feedData = sb.toString();
                fireDataReceivedEvent(parent.feedData);
            }
            catch (MalformedURLException e) {
                fireErrorEvent(e);
                parent.feedData = null;
            }
            catch (IOException e) {
                fireErrorEvent(e);
                parent.feedData = null;
            }
            catch(ServerErrorException e){
                fireErrorEvent(e);
                parent.feedData = null;
            }
        }

    }

    /* Private parameters ------------------------------------------------------------------------ */
    private Context context;
    private String urlAddress;
    private String feedData;
    private Boolean isPeriodical = false;
    private int firstRunDelay = 0;
    private FeedConnectionTimerTask timerTask;
    /**
     * Created eagerly; only closeConnection cancels it and sets it to null.
     */
    private Timer timer = new Timer();
    /**
     * Read at each task run; cancelConnection and closeConnection set it true, and startTimer sets
     * it false.
     */
    private Boolean isInBackground = false;
    private Handler handler;
    // Copied on write, so listeners may be added or removed while the Timer thread notifies them.
    private List _listeners = new CopyOnWriteArrayList();
    /* ---------------------------------------------------------------------------------------------- */
}
