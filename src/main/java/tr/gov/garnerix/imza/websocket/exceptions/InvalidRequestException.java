/*
 * Checked exception, carrying only a message, for an invalid request.
 */
package tr.gov.garnerix.imza.websocket.exceptions;

public class InvalidRequestException extends Exception {

	public InvalidRequestException(String argMessage)
	{
		super(argMessage);
	}
}
