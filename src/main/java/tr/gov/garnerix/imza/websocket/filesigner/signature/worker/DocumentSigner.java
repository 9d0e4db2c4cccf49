/*
 * Picks the signing strategy for a request: PADES goes to the bean qualified "pdfSigner" and any
 * other type goes to "cadesSigner". The chosen signer's returned bytes are passed back unchanged.
 */
package tr.gov.garnerix.imza.websocket.filesigner.signature.worker;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

import tr.gov.garnerix.imza.websocket.dto.SignParametersForISignerDto;
import tr.gov.garnerix.imza.websocket.enums.SignatureTypeEnum;
import tr.gov.garnerix.imza.websocket.exceptions.BaseSignException;

@Service
public class DocumentSigner {

	@Autowired
	@Qualifier("pdfSigner")
	private ISigner pdfSigner;

	@Autowired
	@Qualifier("cadesSigner")
	private ISigner belgeSigner;

	public byte[] sign(SignParametersForISignerDto argParams, SignatureTypeEnum argSignatureType)
			throws BaseSignException {
		byte[] result = null;

		// A null argSignatureType throws NullPointerException here; CADES and any later constant
		// fall to the else branch.
		if (argSignatureType.equals(SignatureTypeEnum.PADES)) {
			result = pdfSigner.sign(argParams);
		} else {
			result = belgeSigner.sign(argParams);
		}

		return result;
	}
}
