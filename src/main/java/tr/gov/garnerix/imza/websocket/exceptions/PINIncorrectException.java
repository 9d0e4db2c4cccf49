/*
 * Wraps the cause of a wrong PIN and carries a flag, false unless set, that tells the caller the
 * next wrong attempt will lock the card.
 */
package tr.gov.garnerix.imza.websocket.exceptions;

public class PINIncorrectException extends Exception  {
	
	public PINIncorrectException(Throwable cause)
	{
		super(cause);
	}
	
	private boolean willBeLockedAtNextIncorrectAttempt = false;

	public boolean isWillBeLockedAtNextIncorrectAttempt() {
		return willBeLockedAtNextIncorrectAttempt;
	}

	public void setWillBeLockedAtNextIncorrectAttempt(
			boolean cardWillBeLockedAtNextIncorrectAttempt) {
		this.willBeLockedAtNextIncorrectAttempt = cardWillBeLockedAtNextIncorrectAttempt;
	}
}
