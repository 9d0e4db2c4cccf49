/*
 * Checked exception, carrying only a message, for an invalid smart card.
 */
package tr.gov.garnerix.imza.websocket.exceptions;

public class InvalidSmartCardException extends Exception {
	
	public InvalidSmartCardException(String argMessage)
	{
		super(argMessage);
	}
}
