// Stand-in for the e-signature API's exception for a missing parameter.
package tr.gov.norverix.uekae.esya.api.cmssignature;

public class NullParameterException extends CMSSignatureException {

    public NullParameterException(String message) {
        super(message);
    }
}
