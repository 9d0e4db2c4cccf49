/*
 * Checked exception, carrying only a message, for a slot with no card.
 */
package tr.gov.garnerix.imza.websocket.exceptions;

public class NoCardAtSlotException extends Exception  {
	
	public NoCardAtSlotException(String argMessage)
	{
		super(argMessage);
	}
}
