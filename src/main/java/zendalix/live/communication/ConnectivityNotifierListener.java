/*
 * Receives the new reachability value each time the notifier sees it flip.
 */
package zendalix.live.communication;

public interface ConnectivityNotifierListener {
    public void onNetworkStateChanged(boolean state);
}
