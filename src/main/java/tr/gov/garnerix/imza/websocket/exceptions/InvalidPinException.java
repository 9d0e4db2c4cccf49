/*
 * Checked exception, carrying only a message, for an invalid PIN.
 */
package tr.gov.garnerix.imza.websocket.exceptions;

public class InvalidPinException extends Exception {
	
	public InvalidPinException(String argMessage)
	{
		super(argMessage);
	}
}
