/*
 * Checked exception type that adds no state beyond Exception itself.
 */
package zendalix.live.communication.eventobject;

public class ServerErrorException extends Exception {
	private static final long serialVersionUID = 1L;
}
