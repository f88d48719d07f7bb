/*
 * Callbacks that a TournamentsModel fires after a download succeeds or fails.
 */
package zendalix.live.model;

public interface TournamentsModelListener
{
    public void onTournamentsReceived();
    public void onError();
}
