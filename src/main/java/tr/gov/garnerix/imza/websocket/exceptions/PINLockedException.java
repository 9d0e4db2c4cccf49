/*
 * Wraps the cause of a locked PIN; it is built only from a Throwable.
 */
package tr.gov.garnerix.imza.websocket.exceptions;

public class PINLockedException  extends Exception {
	
	public PINLockedException(Throwable cause)
	{
		super(cause);
	}
}
