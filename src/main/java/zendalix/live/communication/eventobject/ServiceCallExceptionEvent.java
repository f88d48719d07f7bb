/*
 * Event object that carries only its source; it stores no other data.
 */
package zendalix.live.communication.eventobject;

import java.util.EventObject;

public class ServiceCallExceptionEvent extends EventObject{
	
	private static final long serialVersionUID = 1;

	public ServiceCallExceptionEvent(Object source) {
		super(source);
	}	
}
