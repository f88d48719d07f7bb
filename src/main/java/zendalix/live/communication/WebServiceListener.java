/*
 * Callbacks for a finished download or a failure, called on the thread that ran the download.
 */
package zendalix.live.communication;

import zendalix.live.communication.eventobject.DataReceivedEvent;
import zendalix.live.communication.eventobject.ErrorEvent;

public interface WebServiceListener {
    public void onDataReceived(DataReceivedEvent e);
    public void onError(ErrorEvent e);
}
