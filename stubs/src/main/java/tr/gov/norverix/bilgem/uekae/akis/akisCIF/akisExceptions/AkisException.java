// Stand-in for the AKIS card library's exception, which carries the card's status word.
package tr.gov.norverix.bilgem.uekae.akis.akisCIF.akisExceptions;

import tr.gov.norverix.uekae.esya.api.common.ESYAException;

public class AkisException extends ESYAException {

    private final long errorCode;

    public AkisException(String message, long errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public long getErrorCode() {
        return errorCode;
    }
}
