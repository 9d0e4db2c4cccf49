/*
 * Message-only checked exception; its simple name matches java.security.InvalidParameterException.
 */
package tr.gov.garnerix.imza.websocket.exceptions;

public class InvalidParameterException extends Exception{

	public InvalidParameterException(String message) {
		super(message);
	}
}
