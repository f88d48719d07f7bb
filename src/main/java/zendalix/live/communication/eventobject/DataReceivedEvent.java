/*
 * Event carrying a received string payload and its source; the payload is set once at
 * construction.
 */
package zendalix.live.communication.eventobject;

import java.util.EventObject;

public class DataReceivedEvent extends EventObject{

	private static final long serialVersionUID = 1L;
	private String data;

	public String getData() {
		return data;
	}

	public DataReceivedEvent(Object source, String data) {
		super(source);
		this.data = data;
	}

}
