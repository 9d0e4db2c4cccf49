/*
 * Shared card logic behind the card wrappers: a subclass supplies the library card object and slot
 * number, and these methods open a session on that slot, log in with a PIN, read signature
 * certificates and hand out a signer. Session and login state are checked first, so repeated calls
 * skip work already done. Login failures are turned into PIN incorrect or PIN locked exceptions
 * when the cause can be matched, and rethrown otherwise.
 */
package tr.gov.garnerix.imza.common.smartcard;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import sun.security.pkcs11.wrapper.PKCS11Constants;
import sun.security.pkcs11.wrapper.PKCS11Exception;

import tr.gov.garnerix.imza.websocket.exceptions.PINIncorrectException;
import tr.gov.garnerix.imza.websocket.exceptions.PINLockedException;
import tr.gov.norverix.bilgem.uekae.akis.akisCIF.akisExceptions.AkisException;
import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.common.ESYAException;
import tr.gov.norverix.uekae.esya.api.common.crypto.BaseSigner;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.BaseSmartCard;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.LoginException;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.SmartCardException;

public class BasicSmartCardBase {
    /**
     * Left null here; a subclass constructor must set it, and slotNumber, before any session
     * method runs.
     */
    protected BaseSmartCard card;
    protected long slotNumber;
    /**
     * Tracks login done through this object; cleared only on logout in
     * closeCurrentSessionIfOpened.
     */
    protected boolean isLoggedIn = false;
    protected SmartCardHelper cardHelper = new SmartCardHelper();
    protected String terminalName;

    public BasicSmartCardBase(String pTerminalName) {
        this.terminalName = pTerminalName;
    }

    public String getDescription() {
        return terminalName;
    }

    /**
     * Any failure while querying the card, including a null card, counts as no active session.
     */
    public boolean isSessionOpened() {
        try {
            return card.isSessionActive();
        } catch (Exception ex) {
            return false;
        }
    }

    public void openNewSessionAndLogin(String pin) throws SmartCardException, LoginException, PINIncorrectException, PINLockedException {
        openSession();
        try {
            // Skipping login when the flag is set avoids a second login on a session this object
            // already logged into.
            if (!isLoggedIn) {
                card.login(pin);
                isLoggedIn = true;
            }
        } catch (SmartCardException ex) {
            Logger.getLogger(BasicSmartCardBase.class.getName()).log(Level.SEVERE, null, ex);
            throw ex;
        } catch (LoginException ex) {
            Logger.getLogger(BasicSmartCardBase.class.getName()).log(Level.SEVERE, null, ex);
            Throwable causeEx = ex.getCause();

            // PKCS#11 errors are matched by error code; an unmatched code falls through to rethrow
            // the original LoginException.
            if (causeEx instanceof PKCS11Exception) {
                long errorCode = ((PKCS11Exception) causeEx).getErrorCode();

                if (errorCode == PKCS11Exception.CKR_PIN_INCORRECT) {
                    PINIncorrectException pinEx = new PINIncorrectException(causeEx);
                    if (errorCode == PKCS11Constants.CKF_USER_PIN_FINAL_TRY) {
                        pinEx.setWillBeLockedAtNextIncorrectAttempt(true);
                    }
                    throw pinEx;
                } else if (errorCode == 164L) {
                    throw new PINLockedException(causeEx);
                }
            }
            else if (causeEx instanceof AkisException) {
                long errorCode = ((AkisException) causeEx).getErrorCode();

                long incorrectPinRealCode = 0x63c2;
                long incorrectPinRealCodeWillBeLockedAtNextIncorrectAttempt = 0x63c1;

                // card status words reported for a wrong PIN
                if (errorCode == 25536 || errorCode == incorrectPinRealCode || errorCode == incorrectPinRealCodeWillBeLockedAtNextIncorrectAttempt) {
                    PINIncorrectException pinEx = new PINIncorrectException(causeEx);

                    // Only the status word named for the last attempt marks the exception, so a
                    // caller can warn before the PIN locks.
                    if (errorCode == incorrectPinRealCodeWillBeLockedAtNextIncorrectAttempt) {
                        pinEx.setWillBeLockedAtNextIncorrectAttempt(true);
                    }

                    throw pinEx;
                }
                else if (ex.getMessage().contains("PIN is locked")) {
                    throw new PINLockedException(causeEx);
                }
            }

            // Reached for any cause not matched above, so the caller still sees the library's own
            // exception.
            throw ex;
        }
    }


    public void openSession() throws SmartCardException {
        if (!isSessionOpened()) {
            try {
                card.openSession(slotNumber);
            } catch (SmartCardException ex) {
                Logger.getLogger(BasicSmartCardBase.class.getName()).log(Level.SEVERE, null, ex);
                throw ex;
            }
        }
    }

    public void closeCurrentSessionIfOpened() {
        if (isSessionOpened()) {
            try {
                // Logout runs before closing; if it throws, the flag stays set and closeSession is
                // skipped, with the error only logged.
                if (isLoggedIn) {
                    card.logout();
                    isLoggedIn = false;
                }

                try
                {
                    // Failures closing the session are swallowed, after logout has already cleared
                    // the login flag.
                    card.closeSession();
                } catch (Exception e) {
                }
            } catch (SmartCardException ex) {
                Logger.getLogger(BasicSmartCardBase.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    public long getSlotNumber() {
        return slotNumber;
    }

    public List<ECertificate> getSignatureCertificates(boolean showOnlyQualifiedCertificates) throws SmartCardException, ESYAException {
        // A session is opened if needed, but no login is done.
        openSession();

        try {
            List<byte[]> binaryCertList = card.getSignatureCertificates();

            // Yields null when the card returns no certificates, and an empty list when the
            // qualified filter removes all of them.
            return cardHelper.ToCertificateList(binaryCertList, showOnlyQualifiedCertificates);

        } catch (SmartCardException ex) {
            Logger.getLogger(BasicSmartCardBase.class.getName()).log(Level.SEVERE, null, ex);
            throw ex;
        } catch (ESYAException ex) {
            Logger.getLogger(BasicSmartCardBase.class.getName()).log(Level.SEVERE, null, ex);
            throw ex;
        }
    }

    public BaseSigner getSigner(String aCardPIN, ECertificate aCert, String aDigestAlg) throws SmartCardException, LoginException, PINIncorrectException, PINLockedException {
        // Session and login are ensured first; the certificate is then converted to an
        // X509Certificate for the library call.
        openNewSessionAndLogin(aCardPIN);

        return card.getSigner(aCert.asX509Certificate(), aDigestAlg);
    }
}
