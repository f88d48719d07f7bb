package zendalix.live.communication.eventobject;

import java.net.URISyntaxException;
import java.util.EventObject;

public class URISyntaxExceptionEvent extends EventObject{
	
	private static final long serialVersionUID = 1L;
	private URISyntaxException e;

	public URISyntaxException getE() {
		return e;
	}

	/**
	 * Only source is checked for null; e is stored as passed, even null.
	 */
	public URISyntaxExceptionEvent(Object source, URISyntaxException e) {
		super(source);
		this.e = e;
	}

}
