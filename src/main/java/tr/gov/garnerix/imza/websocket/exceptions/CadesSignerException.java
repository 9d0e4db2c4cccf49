/*
 * Signing failure raised by the CAdES signer; a subtype of BaseSignException carrying only a
 * message.
 */
package tr.gov.garnerix.imza.websocket.exceptions;

public class CadesSignerException extends BaseSignException {

	public CadesSignerException(String argMessage) {
		super(argMessage);
	}

}
