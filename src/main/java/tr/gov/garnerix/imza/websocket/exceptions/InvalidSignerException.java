/*
 * Checked exception, carrying only a message, for an invalid signer.
 */
package tr.gov.garnerix.imza.websocket.exceptions;

public class InvalidSignerException extends Exception {

	public InvalidSignerException(String argMessage)
	{
		super(argMessage);
	}
}
