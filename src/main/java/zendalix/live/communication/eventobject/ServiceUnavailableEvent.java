/*
 * Event object holding just its source, which the EventObject constructor rejects with
 * IllegalArgumentException when null.
 */
package zendalix.live.communication.eventobject;

import java.util.EventObject;

public class ServiceUnavailableEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public ServiceUnavailableEvent(Object source) {
		super(source);
	}

}
