/*
 * Checked base exception for signing failures; ISigner.sign declares it for every signer.
 */
package tr.gov.garnerix.imza.websocket.exceptions;

public class BaseSignException extends Exception
{
	public BaseSignException(String argMessage)
	{
		super(argMessage);
	}
}
