// Stand-in for the e-signature API's login exception; its cause tells why the login failed.
package tr.gov.norverix.uekae.esya.api.smartcard.pkcs11;

import tr.gov.norverix.uekae.esya.api.common.ESYAException;

public class LoginException extends ESYAException {

    public LoginException(String message, Throwable cause) {
        super(message, cause);
    }
}
