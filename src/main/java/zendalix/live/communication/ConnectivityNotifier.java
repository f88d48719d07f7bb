/*
 * Tracks whether the device has a connected active network and tells listeners only when that
 * answer changes. Registering with a context subscribes this receiver to system connectivity
 * broadcasts, and each broadcast re-reads the active network. The no-argument onReceive runs the
 * same check on demand, using the constructor's context. State checks, listener changes and
 * notifications synchronize on the instance, so listeners run while its lock is held.
 */
package zendalix.live.communication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ConnectivityNotifier extends BroadcastReceiver {

    /**
     * Used only by the no-argument check; regContext keeps the context the receiver was registered
     * on, which unregistering has to use.
     */
    private Context context;
    private Context regContext;
    private Boolean isReceiverRegistered = false;
    /**
     * Starts true, so nothing fires until the first check that finds no connected network.
     */
    private Boolean isNetworkAccessible = true;

    private List _listeners = new ArrayList();

    public synchronized Boolean getIsReceiverRegistered() {
        return isReceiverRegistered;
    }

    public synchronized Boolean getIsNetworkAccessible() {
        return isNetworkAccessible;
    }

    public ConnectivityNotifier(Context context) {
        this.context = context;
    }

    public synchronized void onReceive(Context context, Intent intent){
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The old value is kept so that only a flip is reported: true to false fires
        // onNetworkStateChanged(false), and repeated disconnected broadcasts fire nothing.
        boolean wasNetworkAccessible = isNetworkAccessible;
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network counts as unreachable, the same as one that exists but is not
        // connected.
        if ((networkInfo != null) && (networkInfo.isConnected())) {
            isNetworkAccessible = true;
        }
        else {
            isNetworkAccessible = false;
        }
        if (wasNetworkAccessible != isNetworkAccessible) {
            fireNetworkStateChangedEvent(isNetworkAccessible);
        }
    }

    /**
     * Lets callers refresh the state synchronously, for example just before reading
     * getIsNetworkAccessible, without waiting for a broadcast.
     */
    public synchronized void onReceive(){
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean wasNetworkAccessible = isNetworkAccessible;
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if ((networkInfo != null) && (networkInfo.isConnected())) {
            isNetworkAccessible = true;
        }
        else {
            isNetworkAccessible = false;
        }
        if (wasNetworkAccessible != isNetworkAccessible) {
            fireNetworkStateChangedEvent(isNetworkAccessible);
        }
    }

    public void registerConnectivityReceiver(Context context){
        try {
            // Stored before registering so that unregisterConnectivityReceiver calls the same
            // context.
            regContext = context;
            context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            isReceiverRegistered = true;
        }
        catch(Exception e) {
            // On a failed registration the context is dropped and the registered flag keeps its
            // earlier value.
            regContext = null;
        }
    }

    public void unregisterConnectivityReceiver() {
        try {
            // If the receiver was never registered, regContext is null and this throws; the catch
            // still clears the flag.
            regContext.unregisterReceiver(this);
            regContext = null;
            isReceiverRegistered = false;
        }
        catch (Exception e) {
            isReceiverRegistered = false;
        }
    }

    public synchronized void addEventListener(ConnectivityNotifierListener listener){
        _listeners.add(listener);
    }

    public synchronized void removeEventListener(ConnectivityNotifierListener listener)   {
        _listeners.remove(listener);
    }

    /**
     * Listeners are called in the order they were added, on whatever thread ran onReceive.
     */
    private synchronized void fireNetworkStateChangedEvent(boolean state) {
        Iterator i = _listeners.iterator();
        while(i.hasNext())  {
            ((ConnectivityNotifierListener)i.next()).onNetworkStateChanged(state);
        }
    }

}
