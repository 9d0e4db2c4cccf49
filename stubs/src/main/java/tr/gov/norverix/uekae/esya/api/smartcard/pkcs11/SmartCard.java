// Stand-in for the e-signature API's PKCS#11 card, over the JDK's own PKCS#11 wrapper; it throws
// the wrapper's PKCS11Exception as the token gives it.
package tr.gov.norverix.uekae.esya.api.smartcard.pkcs11;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import sun.security.pkcs11.wrapper.CK_ATTRIBUTE;
import sun.security.pkcs11.wrapper.CK_MECHANISM;
import sun.security.pkcs11.wrapper.CK_SESSION_INFO;
import sun.security.pkcs11.wrapper.CK_TOKEN_INFO;
import sun.security.pkcs11.wrapper.PKCS11;
import sun.security.pkcs11.wrapper.PKCS11Constants;
import sun.security.pkcs11.wrapper.PKCS11Exception;

import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.common.ESYAException;

public class SmartCard {

    private static final int DIGITAL_SIGNATURE = 0;
    private static final int NON_REPUDIATION = 1;

    private final PKCS11 pkcs11;

    public SmartCard(CardType cardType) throws PKCS11Exception, IOException {
        pkcs11 = cardType.getPKCS11();
    }

    public long openSession(long slot) throws PKCS11Exception {
        return pkcs11.C_OpenSession(slot, PKCS11Constants.CKF_SERIAL_SESSION | PKCS11Constants.CKF_RW_SESSION, null, null);
    }

    public CK_TOKEN_INFO getTokenInfo(long slot) throws PKCS11Exception {
        return pkcs11.C_GetTokenInfo(slot);
    }

    public CK_SESSION_INFO getSessionInfo(long session) throws PKCS11Exception {
        return pkcs11.C_GetSessionInfo(session);
    }

    public void login(long session, String pin) throws PKCS11Exception {
        pkcs11.C_Login(session, PKCS11Constants.CKU_USER, pin.toCharArray());
    }

    public void logout(long session) throws PKCS11Exception {
        pkcs11.C_Logout(session);
    }

    public void closeSession(long session) throws PKCS11Exception {
        pkcs11.C_CloseSession(session);
    }

    /** The X.509 certificates on the token whose key usage allows signing (or is not restricted). */
    public List<byte[]> getSignatureCertificates(long session) throws PKCS11Exception {
        List<byte[]> certificates = new ArrayList<>();
        for (byte[] encoded : getCertificates(session).values()) {
            try {
                boolean[] keyUsage = new ECertificate(encoded).asX509Certificate().getKeyUsage();
                if (keyUsage == null || keyUsage[DIGITAL_SIGNATURE] || keyUsage[NON_REPUDIATION])
                    certificates.add(encoded);
            } catch (ESYAException e) {
                // not a certificate this card can sign with
            }
        }
        return certificates;
    }

    /** Object handle to value of every X.509 certificate object on the token. */
    public Map<Long, byte[]> getCertificates(long session) throws PKCS11Exception {
        Map<Long, byte[]> certificates = new LinkedHashMap<>();
        for (long object : findObjects(session, new CK_ATTRIBUTE[] {
                new CK_ATTRIBUTE(PKCS11Constants.CKA_CLASS, PKCS11Constants.CKO_CERTIFICATE),
                new CK_ATTRIBUTE(PKCS11Constants.CKA_CERTIFICATE_TYPE, PKCS11Constants.CKC_X_509) }))
            certificates.put(object, getAttributeValue(session, object, PKCS11Constants.CKA_VALUE));
        return certificates;
    }

    public long[] findObjects(long session, CK_ATTRIBUTE[] template) throws PKCS11Exception {
        pkcs11.C_FindObjectsInit(session, template);
        try {
            return pkcs11.C_FindObjects(session, 1000);
        } finally {
            pkcs11.C_FindObjectsFinal(session);
        }
    }

    public byte[] getAttributeValue(long session, long object, long type) throws PKCS11Exception {
        CK_ATTRIBUTE[] attribute = { new CK_ATTRIBUTE(type) };
        pkcs11.C_GetAttributeValue(session, object, attribute);
        return attribute[0].getByteArray();
    }

    public byte[] sign(long session, long key, long mechanism, byte[] data) throws PKCS11Exception {
        pkcs11.C_SignInit(session, new CK_MECHANISM(mechanism), key);
        return pkcs11.C_Sign(session, data);
    }
}
