/*
 * Checked exception type with no fields or messages of its own.
 */
package zendalix.live.communication.eventobject;

public class NetworkUnavailableException extends Exception {
	private static final long serialVersionUID = 1L;
}
