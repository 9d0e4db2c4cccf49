// Stand-in for the e-signature API's direct APDU access to AKIS cards. That is a device protocol
// this stand-in does not speak: no terminal is supported, and every card operation refuses.
package tr.gov.norverix.uekae.esya.api.smartcard.apdu;

import java.security.cert.X509Certificate;
import java.util.List;

import tr.gov.norverix.uekae.esya.api.common.crypto.BaseSigner;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.BaseSmartCard;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.SmartCardException;

public class APDUSmartCard extends BaseSmartCard {

    public static boolean isSupported(String terminal) {
        return false;
    }

    @Override
    public boolean isSessionActive() {
        return false;
    }

    @Override
    public void openSession(long slot) throws SmartCardException {
        throw unsupported();
    }

    @Override
    public void login(String pin) throws SmartCardException {
        throw unsupported();
    }

    @Override
    public void logout() throws SmartCardException {
        throw unsupported();
    }

    @Override
    public void closeSession() throws SmartCardException {
        throw unsupported();
    }

    @Override
    public List<byte[]> getSignatureCertificates() throws SmartCardException {
        throw unsupported();
    }

    @Override
    public BaseSigner getSigner(X509Certificate certificate, String signatureAlg) throws SmartCardException {
        throw unsupported();
    }

    private static SmartCardException unsupported() {
        return new SmartCardException("no APDU access in this stand-in");
    }
}
