/*
 * Checked exception, carrying only a message, for a failure to build JSON.
 */
package tr.gov.garnerix.imza.websocket.exceptions;

public class JsonCreationException extends Exception {

	public JsonCreationException(String argMessage) 
	{
		super(argMessage);
	}
}
