// Stand-in for the e-signature API's abstract card that keeps its own session
// (driven by BasicSmartCardBase).
package tr.gov.norverix.uekae.esya.api.smartcard.pkcs11;

import java.security.cert.X509Certificate;
import java.util.List;

import tr.gov.norverix.uekae.esya.api.common.crypto.BaseSigner;

public abstract class BaseSmartCard {

    public abstract boolean isSessionActive();

    public abstract void openSession(long slot) throws SmartCardException;

    public abstract void login(String pin) throws SmartCardException, LoginException;

    public abstract void logout() throws SmartCardException;

    public abstract void closeSession() throws SmartCardException;

    public abstract List<byte[]> getSignatureCertificates() throws SmartCardException;

    public abstract BaseSigner getSigner(X509Certificate certificate, String signatureAlg) throws SmartCardException;
}
