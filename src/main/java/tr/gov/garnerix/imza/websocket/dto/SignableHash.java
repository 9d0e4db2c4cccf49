/*
 * Lets a precomputed digest stand in as signable content for the CMS signing API. It provides only
 * the digest: the content and stream accessors return null, and a digest is returned only for
 * SHA256.
 */
package tr.gov.garnerix.imza.websocket.dto;

import java.io.IOException;
import java.io.InputStream;

import tr.gov.norverix.uekae.esya.api.cmssignature.ISignable;
import tr.gov.norverix.uekae.esya.api.crypto.alg.DigestAlg;
import tr.gov.norverix.uekae.esya.api.crypto.exceptions.CryptoException;

public class SignableHash implements ISignable {

	/**
	 * Stored as the array reference passed to the constructor, with no copy, so later changes by
	 * the caller show through.
	 */
	byte[] digest;

	public SignableHash(byte[] pDigest) {
		this.digest = pDigest;
	}

	@Override
	public byte[] getContentData() {
		return null;
	}

	@Override
	public byte[] getMessageDigest(DigestAlg aDigestAlg) throws CryptoException, IOException {
		if (aDigestAlg != DigestAlg.SHA256)
			throw new CryptoException("only SHA256 is supported");
		return digest;
	}

	@Override
	public InputStream getAsInputStream() throws IOException {
		return null;
	}

}
