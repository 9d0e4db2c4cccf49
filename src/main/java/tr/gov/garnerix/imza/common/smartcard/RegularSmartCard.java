/*
 * Drives one PKCS#11 slot through an ESYA SmartCard: a session is opened on demand, logged in with
 * a PIN, used to read signature certificates or to build a signer, then logged out and closed. The
 * handle for each slot lives in the static openSessions map, so every method reads it through
 * currentSession(), and openSession() reuses a live handle instead of opening another. Login
 * failures are turned into PINIncorrectException or PINLockedException so callers can tell a wrong
 * PIN from a locked card.
 */
package tr.gov.garnerix.imza.common.smartcard;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import sun.security.pkcs11.wrapper.PKCS11Constants;
import sun.security.pkcs11.wrapper.PKCS11Exception;

import tr.gov.garnerix.imza.websocket.exceptions.PINIncorrectException;
import tr.gov.garnerix.imza.websocket.exceptions.PINLockedException;
import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.common.ESYAException;
import tr.gov.norverix.uekae.esya.api.common.crypto.BaseSigner;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.CardType;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.SmartCard;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.SmartCardException;
import tr.gov.norverix.uekae.esya.api.smartcard.util.SCSignerWithCertSerialNo;

/**
 * Wraps an ESYA SmartCard for one slot. Session handles are kept per slot, so all instances for
 * one slot share its open session.
 */
public class RegularSmartCard implements ISmartCard {

    /**
     * Sentinel that currentSession() returns for a slot with no map entry; isSessionOpened()
     * treats it as closed without asking the card.
     */
    private final static long CLOSED_SESSION_ID = -1;

    private SmartCard card;
    private long slotNumber;
    private CardType cardType;

    /**
     * The open session of each slot; a slot without an entry has none.
     */
    private static final Map<Long, Long> openSessions = new ConcurrentHashMap<>();

    SmartCardHelper cardHelper = new SmartCardHelper();

    String terminalName;

    public RegularSmartCard(String pTerminalName, long pSlotNumber, CardType pCardType)
            throws PKCS11Exception, IOException {
        terminalName = pTerminalName;
        card = new SmartCard(pCardType);
        slotNumber = pSlotNumber;
        cardType = pCardType;
    }

    @Override
    public String getDescription() {
        return terminalName;
    }

    @Override
    public void openSession() throws PKCS11Exception {

        // A handle is stored only after card.openSession succeeds, so a failure leaves the slot
        // without an entry.
        if (!isSessionOpened())
            try {
                openSessions.put(slotNumber, card.openSession(slotNumber));
            } catch (PKCS11Exception e) {
                e.printStackTrace();
                throw e;
            }
    }

    @Override
    public void openNewSessionAndLogin(String pin) throws PINIncorrectException, PINLockedException, PKCS11Exception {
        try {
            openSession();
            // Login is sent only while the session is read/write but not yet logged in; a session
            // already in user state skips it, so calling this twice does not log in twice.
            if (card.getSessionInfo(currentSession()).state == PKCS11Constants.CKS_RW_PUBLIC_SESSION)
                card.login(currentSession(), pin);
        } catch (PKCS11Exception ex) {
            Logger.getLogger(RegularSmartCard.class.getName()).log(Level.SEVERE, null, ex);
            // CKR_PIN_INCORRECT becomes PINIncorrectException, code 164 becomes
            // PINLockedException, and any other code is rethrown unchanged.
            long errorCode = ex.getErrorCode();

            if (errorCode == PKCS11Exception.CKR_PIN_INCORRECT) {
                PINIncorrectException pinEx = new PINIncorrectException(ex);
                // The token flags tell whether the next wrong PIN locks the card.
                if ((card.getTokenInfo(slotNumber).flags & PKCS11Constants.CKF_USER_PIN_FINAL_TRY) != 0)
                    pinEx.setWillBeLockedAtNextIncorrectAttempt(true);
                throw pinEx;
            } else if (errorCode == 164L)
                throw new PINLockedException(ex);
            else
                throw ex;
        }

    }

    @Override
    public void closeCurrentSessionIfOpened() {
        if (isSessionOpened()) {
            try {
                // Logout is issued only for a session in read/write user state, and always before
                // the close.
                if (card.getSessionInfo(currentSession()).state == PKCS11Constants.CKS_RW_USER_FUNCTIONS)
                    card.logout(currentSession());

                card.closeSession(currentSession());
                // The map entry is dropped only after a successful close; if closing throws, the
                // stale handle stays and the error is just printed.
                openSessions.remove(slotNumber);
            } catch (PKCS11Exception e) {
                e.printStackTrace();
            }
        }
    }

    private long currentSession() {
        return openSessions.getOrDefault(slotNumber, CLOSED_SESSION_ID);
    }

    @Override
    public long getSlotNumber() {
        return slotNumber;
    }

    @Override
    public boolean isSessionOpened() {
        try {
            // A stored handle is confirmed by querying the card; if that query throws, the result
            // is false but the map entry is not removed.
            if (currentSession() == CLOSED_SESSION_ID)
                return false;
            else
                return card.getSessionInfo(currentSession()) != null;
        } catch (PKCS11Exception ex) {
            Logger.getLogger(RegularSmartCard.class.getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    @Override
    public List<ECertificate> getSignatureCertificates(boolean showOnlyQualifiedCertificates) throws PKCS11Exception, SmartCardException, ESYAException {
        // Ensures a session exists before reading; no login is done here, and each failure type is
        // logged and rethrown as is.
        openSession();
        try {

            List<byte[]> binaryCertList = card.getSignatureCertificates(currentSession());
            return cardHelper.ToCertificateList(binaryCertList, showOnlyQualifiedCertificates);

        } catch (PKCS11Exception ex) {
            Logger.getLogger(RegularSmartCard.class.getName()).log(Level.SEVERE, null, ex);
            throw ex;
        } catch (SmartCardException ex) {
            Logger.getLogger(RegularSmartCard.class.getName()).log(Level.SEVERE, null, ex);
            throw ex;
        } catch (ESYAException ex) {
            Logger.getLogger(RegularSmartCard.class.getName()).log(Level.SEVERE, null, ex);
            throw ex;
        }
    }

    @Override
    public BaseSigner getSigner(String aCardPIN,
                                ECertificate aCert,
                                String aDigestAlg) {
        // BigInteger.toByteArray gives the two's-complement form, so serial 255 becomes the two
        // bytes 0x00 0xFF; the signer uses the slot's current session, or CLOSED_SESSION_ID if
        // none is open.
        byte[] serial = aCert.getSerialNumber().toByteArray();
        return new SCSignerWithCertSerialNo(card, currentSession(), getSlotNumber(), serial, aDigestAlg);
    }
}
