// Stand-in for the e-signature API's signable byte array.
package tr.gov.norverix.uekae.esya.api.cmssignature;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import tr.gov.norverix.uekae.esya.api.crypto.alg.DigestAlg;
import tr.gov.norverix.uekae.esya.api.crypto.exceptions.CryptoException;

public class SignableByteArray implements ISignable {

    private final byte[] data;

    public SignableByteArray(byte[] data) {
        this.data = data;
    }

    @Override
    public byte[] getContentData() {
        return data;
    }

    @Override
    public byte[] getMessageDigest(DigestAlg digestAlg) throws CryptoException {
        // This stub digests only SHA256 and throws for any other DigestAlg, which the library also
        // handles.
        if (digestAlg != DigestAlg.SHA256)
            throw new CryptoException("only SHA256 is supported");
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new CryptoException(e.getMessage());
        }
    }

    @Override
    public InputStream getAsInputStream() {
        return new ByteArrayInputStream(data);
    }
}
