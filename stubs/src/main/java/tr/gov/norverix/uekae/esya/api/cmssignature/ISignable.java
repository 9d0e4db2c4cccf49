// Stand-in for the e-signature API's signable content.
package tr.gov.norverix.uekae.esya.api.cmssignature;

import java.io.IOException;
import java.io.InputStream;

import tr.gov.norverix.uekae.esya.api.crypto.alg.DigestAlg;
import tr.gov.norverix.uekae.esya.api.crypto.exceptions.CryptoException;

public interface ISignable {

    /** The content itself, or null where only its digest is known. */
    byte[] getContentData();

    byte[] getMessageDigest(DigestAlg digestAlg) throws CryptoException, IOException;

    InputStream getAsInputStream() throws IOException;
}
