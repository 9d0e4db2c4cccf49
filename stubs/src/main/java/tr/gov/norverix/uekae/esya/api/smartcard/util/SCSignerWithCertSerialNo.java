// Stand-in for the e-signature API's token signer: finds the certificate with the given serial
// number on the token, the private key with the same CKA_ID, and signs with CKM_SHA256_RSA_PKCS.
package tr.gov.norverix.uekae.esya.api.smartcard.util;

import java.util.Arrays;
import java.util.Map;

import sun.security.pkcs11.wrapper.CK_ATTRIBUTE;
import sun.security.pkcs11.wrapper.PKCS11Constants;
import sun.security.pkcs11.wrapper.PKCS11Exception;

import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.common.ESYAException;
import tr.gov.norverix.uekae.esya.api.common.crypto.BaseSigner;
import tr.gov.norverix.uekae.esya.api.crypto.alg.SignatureAlg;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.SmartCard;

public class SCSignerWithCertSerialNo implements BaseSigner {

    private final SmartCard card;
    private final long session;
    private final byte[] serialNumber;
    private final String signatureAlg;

    public SCSignerWithCertSerialNo(SmartCard card, long session, long slot, byte[] serialNumber, String signatureAlg) {
        this.card = card;
        this.session = session;
        this.serialNumber = serialNumber;
        this.signatureAlg = signatureAlg;
    }

    @Override
    public byte[] sign(byte[] data) throws ESYAException {
        if (!SignatureAlg.RSA_SHA256.getName().equals(signatureAlg))
            throw new ESYAException("unsupported signature algorithm " + signatureAlg);
        try {
            for (Map.Entry<Long, byte[]> certificate : card.getCertificates(session).entrySet()) {
                if (!Arrays.equals(new ECertificate(certificate.getValue()).getSerialNumber().toByteArray(), serialNumber))
                    continue;
                byte[] id = card.getAttributeValue(session, certificate.getKey(), PKCS11Constants.CKA_ID);
                long[] keys = card.findObjects(session, new CK_ATTRIBUTE[] {
                        new CK_ATTRIBUTE(PKCS11Constants.CKA_CLASS, PKCS11Constants.CKO_PRIVATE_KEY),
                        new CK_ATTRIBUTE(PKCS11Constants.CKA_ID, id) });
                if (keys.length > 0)
                    return card.sign(session, keys[0], PKCS11Constants.CKM_SHA256_RSA_PKCS, data);
            }
        } catch (PKCS11Exception e) {
            throw new ESYAException("signing on the token failed", e);
        }
        throw new ESYAException("no private key on the token for the certificate");
    }
}
