/*
 * Checked exception, carrying only a message, raised for an invalid JSON request.
 */
package tr.gov.garnerix.imza.websocket.exceptions;

public class InvalidJsonRequestException extends Exception  {
	
	public InvalidJsonRequestException(String argMessage)
	{
		super(argMessage);
	}
}
