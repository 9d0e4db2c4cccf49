/*
 * Checked exception built from a message alone, for encryption errors.
 */
package tr.gov.garnerix.imza.websocket.exceptions;

public class EncryptionException extends Exception {

	public EncryptionException(String argMessage) {
		super(argMessage);
	}
	
}
