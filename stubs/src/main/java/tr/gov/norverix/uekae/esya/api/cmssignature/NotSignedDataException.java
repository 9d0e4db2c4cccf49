// Stand-in for the e-signature API's exception for bytes that hold no CMS SignedData.
package tr.gov.norverix.uekae.esya.api.cmssignature;

public class NotSignedDataException extends CMSSignatureException {

    public NotSignedDataException(String message, Throwable cause) {
        super(message, cause);
    }
}
