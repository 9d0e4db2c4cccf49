/*
 * Checked exception, carrying only a message, for an invalid token.
 */
package tr.gov.garnerix.imza.websocket.exceptions;

public class InvalidTokenException extends Exception {
	
	public InvalidTokenException(String argMessage)
	{
		super(argMessage);
	}
}
