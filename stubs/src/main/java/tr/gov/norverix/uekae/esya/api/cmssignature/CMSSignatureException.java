// Stand-in for the e-signature API's CMS signature exception.
package tr.gov.norverix.uekae.esya.api.cmssignature;

import tr.gov.norverix.uekae.esya.api.common.ESYAException;

public class CMSSignatureException extends ESYAException {

    public CMSSignatureException(String message) {
        super(message);
    }

    public CMSSignatureException(String message, Throwable cause) {
        super(message, cause);
    }
}
