/*
 * Wraps a cause that may relate to APDU exchange; it has a cause-only constructor.
 */
package tr.gov.garnerix.imza.websocket.exceptions;

public class PossibleAPDURelatedException  extends Exception {
	
	public PossibleAPDURelatedException(Throwable cause)
	{
		super(cause);
	}
}
