package zendalix.live.communication.eventobject;

import java.net.URISyntaxException;
import java.util.EventObject;

public class URISyntaxExceptionEvent extends EventObject{
	
	private static final long serialVersionUID = 1L;
	private URISyntaxException exception;

	public URISyntaxException getException() {
		return exception;
	}

	/**
	 * Only source is checked for null; exception is stored as passed, even null.
	 */
	public URISyntaxExceptionEvent(Object source, URISyntaxException exception) {
		super(source);
		this.exception = exception;
	}

}
