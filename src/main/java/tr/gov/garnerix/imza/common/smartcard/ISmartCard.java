/*
 * Declares the card operations the program relies on for one reader slot: session handling, PIN
 * login, listing signature certificates and building a signer. RegularSmartCard implements it over
 * an ESYA SmartCard and keeps sessions per slot.
 */
package tr.gov.garnerix.imza.common.smartcard;

import java.util.List;

import sun.security.pkcs11.wrapper.PKCS11Exception;

import tr.gov.garnerix.imza.websocket.exceptions.PINIncorrectException;
import tr.gov.garnerix.imza.websocket.exceptions.PINLockedException;
import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.common.ESYAException;
import tr.gov.norverix.uekae.esya.api.common.crypto.BaseSigner;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.LoginException;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.SmartCardException;

public interface ISmartCard {
    
    String getDescription();

    boolean isSessionOpened() throws PKCS11Exception;

    void openSession() throws PKCS11Exception, SmartCardException;

    void openNewSessionAndLogin(String pin)
            throws PKCS11Exception, SmartCardException, LoginException, PINIncorrectException, PINLockedException;

    void closeCurrentSessionIfOpened();

    long getSlotNumber();

    /**
     * The flag asks for qualified certificates only; RegularSmartCard passes it on to
     * SmartCardHelper.ToCertificateList.
     */
    List<ECertificate> getSignatureCertificates(boolean showOnlyQualifiedCertificates)
            throws PKCS11Exception, SmartCardException, ESYAException;

    /**
     * Takes the PIN, the certificate whose key signs, and a digest algorithm name.
     */
    BaseSigner getSigner(String aCardPIN,
                         ECertificate aCert,
                         String aDigestAlg)
            throws SmartCardException, LoginException, PINIncorrectException, PINLockedException;
}
