/*
 * Event carrying the exception behind a failure along with its source; the exception is set once
 * at construction.
 */
package zendalix.live.communication.eventobject;

import java.util.EventObject;

public class ErrorEvent extends EventObject{

	private static final long serialVersionUID = 1L;
	private Exception exception;

	public Exception getException() {
		return exception;
	}

	public ErrorEvent(Object source, Exception exception) {
		super(source);
		this.exception = exception;
	}


}
