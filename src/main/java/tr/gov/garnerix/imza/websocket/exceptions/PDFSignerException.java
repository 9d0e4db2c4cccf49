/*
 * PAdES-side signing failure; it extends BaseSignException so ISigner.sign can throw it.
 */
package tr.gov.garnerix.imza.websocket.exceptions;

public class PDFSignerException extends BaseSignException 
{

	public PDFSignerException(String argMessage) {
		super(argMessage);
	}

}
