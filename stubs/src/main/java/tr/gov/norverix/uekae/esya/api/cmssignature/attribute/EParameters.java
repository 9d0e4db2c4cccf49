// Stand-in for the e-signature API's signing parameter names.
package tr.gov.norverix.uekae.esya.api.cmssignature.attribute;

public class EParameters {

    /** The content (an ISignable) of a detached signature that is being extended. */
    public static final String P_EXTERNAL_CONTENT = "P_EXTERNAL_CONTENT";

    /** Whether to validate the signer's certificate first; this stand-in validates none. */
    public static final String P_VALIDATE_CERTIFICATE_BEFORE_SIGNING = "P_VALIDATE_CERTIFICATE_BEFORE_SIGNING";
}
