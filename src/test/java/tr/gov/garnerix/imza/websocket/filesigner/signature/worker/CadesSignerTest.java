/*
 * Signs through DocumentSigner in CAdES mode with the first SoftHSM token and checks the output
 * with Bouncy Castle. Each test passes the signing fields to sign(), which applies them to a
 * freshly logged-in parameter set. The result is then parsed as CMS and every signer is checked
 * against the card certificate, the signing-certificate-v2 attribute and the declared signing
 * time. The parallel and serial cases feed an earlier result back in, either as the data or as the
 * previous signature.
 */
package tr.gov.garnerix.imza.websocket.filesigner.signature.worker;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import tr.gov.garnerix.imza.websocket.TestToken;
import tr.gov.garnerix.imza.websocket.dto.SignParametersDto;
import tr.gov.garnerix.imza.websocket.dto.SignParametersForISignerDto;
import tr.gov.garnerix.imza.websocket.enums.SignatureTypeEnum;
import tr.gov.garnerix.imza.websocket.enums.SignerAddingTypeEnum;
import tr.gov.garnerix.imza.websocket.enums.SigningDataTypeEnum;
import tr.gov.garnerix.imza.websocket.exceptions.CadesSignerException;
import tr.gov.garnerix.imza.websocket.helpers.MessagesHelper;
import tr.gov.garnerix.imza.websocket.service.CardService;
import tr.gov.norverix.uekae.esya.api.common.util.Base64;

/** Every CAdES path of CadesSigner, behind the licence line, on the SoftHSM token. */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class CadesSignerTest {

    /**
     * Fixed content, compared byte for byte with the content that attached signatures carry.
     */
    private static final byte[] CONTENT = "content to sign".getBytes();

    @Autowired
    private CardService cardService;

    @Autowired
    private DocumentSigner documentSigner;

    @Autowired
    private MessagesHelper messages;

    /**
     * Holds only the declared signing time; its date form feeds both the signing parameters and
     * the time check in verified().
     */
    private SignParametersDto signParameters = new SignParametersDto();
    /**
     * Rebuilt before each test with a fresh card lookup and login, so field changes made by sign()
     * do not carry over between tests.
     */
    private SignParametersForISignerDto params;

    @BeforeEach
    void login() throws Exception {
        // A fixed local time with no fraction of a second, which verified() compares at
        // whole-second precision.
        signParameters.setSigningDateTime("2026-12-01T10:15:30");
        params = TestToken.signParameters(cardService, signParameters.getSigningDateTimeAsDate());
    }

    @Test
    void attachedOverBytesHoldsTheContent() throws Exception {
        // signed=false means the data is raw content, and attached=true keeps that content inside
        // the CMS.
        CMSSignedData signed = new CMSSignedData(sign(Base64.encode(CONTENT), null, false, true, SigningDataTypeEnum.BYTEARRAY, SignerAddingTypeEnum.PARALLEL));

        assertArrayEquals(CONTENT, (byte[]) signed.getSignedContent().getContent());
        assertEquals(1, verifiedSigners(signed).size());
    }

    @Test
    void detachedOverBytesLeavesTheContentOut() throws Exception {
        // Detached output carries no content, so verification needs the content supplied again as
        // a CMSProcessableByteArray.
        byte[] signature = sign(Base64.encode(CONTENT), null, false, false, SigningDataTypeEnum.BYTEARRAY, SignerAddingTypeEnum.PARALLEL);

        assertNull(new CMSSignedData(signature).getSignedContent());
        assertEquals(1, verifiedSigners(new CMSSignedData(new CMSProcessableByteArray(CONTENT), signature)).size());
    }

    @Test
    void detachedOverAGivenHashSignsThatHash() throws Exception {
        // With the HASH type the data is the SHA-256 digest, yet the signature verifies against
        // the original content, so the given hash becomes the signed message digest.
        String hash = Base64.encode(MessageDigest.getInstance("SHA-256").digest(CONTENT));
        byte[] signature = sign(hash, null, false, false, SigningDataTypeEnum.HASH, SignerAddingTypeEnum.PARALLEL);

        assertEquals(1, verifiedSigners(new CMSSignedData(new CMSProcessableByteArray(CONTENT), signature)).size());
    }

    @Test
    void parallelAddsASecondSignerToAttachedAndDetachedSignatures() throws Exception {
        // Attached case: the first signature is fed back as the data with signed=true, and the
        // result holds the content once with two signers.
        String attached = Base64.encode(sign(Base64.encode(CONTENT), null, false, true, SigningDataTypeEnum.BYTEARRAY, SignerAddingTypeEnum.PARALLEL));
        CMSSignedData twice = new CMSSignedData(sign(attached, null, true, true, SigningDataTypeEnum.BYTEARRAY, SignerAddingTypeEnum.PARALLEL));
        assertArrayEquals(CONTENT, (byte[]) twice.getSignedContent().getContent());
        assertEquals(2, verifiedSigners(twice).size());

        // Detached case: the content is given again as the data, with the earlier signature as
        // previousSignature and signed=false, and the result has two signers over the same
        // content.
        String detached = Base64.encode(sign(Base64.encode(CONTENT), null, false, false, SigningDataTypeEnum.BYTEARRAY, SignerAddingTypeEnum.PARALLEL));
        byte[] detachedTwice = sign(Base64.encode(CONTENT), detached, false, false, SigningDataTypeEnum.BYTEARRAY, SignerAddingTypeEnum.PARALLEL);
        assertEquals(2, verifiedSigners(new CMSSignedData(new CMSProcessableByteArray(CONTENT), detachedTwice)).size());
    }

    @Test
    void serialCounterSignsTheDeepestLastSigner() throws Exception {
        // Two SERIAL rounds are applied to a one-signer CMS. The top level keeps one signer, which
        // has one counter-signer, which in turn has its own counter-signer. So the second round
        // signed the deepest signer rather than adding a signer beside it.
        String signed = Base64.encode(sign(Base64.encode(CONTENT), null, false, true, SigningDataTypeEnum.BYTEARRAY, SignerAddingTypeEnum.PARALLEL));
        String counterSigned = Base64.encode(sign(signed, null, true, true, SigningDataTypeEnum.BYTEARRAY, SignerAddingTypeEnum.SERIAL));
        CMSSignedData twice = new CMSSignedData(sign(counterSigned, null, true, true, SigningDataTypeEnum.BYTEARRAY, SignerAddingTypeEnum.SERIAL));

        List<SignerInformation> signers = verifiedSigners(twice);
        assertEquals(1, signers.size());
        List<SignerInformation> counterSigners = verified(signers.get(0).getCounterSignatures().getSigners());
        assertEquals(1, counterSigners.size());
        // A counter-signature carries no content-type attribute, as CMS requires for
        // counter-signatures.
        assertNull(counterSigners.get(0).getSignedAttributes().get(CMSAttributes.contentType));
        assertEquals(1, verified(counterSigners.get(0).getCounterSignatures().getSigners()).size());
    }

    @Test
    void previousSignatureThatIsNoCmsFailsWithTheSigningMessage() {
        // signed=true with plain content instead of CMS makes the previous signature unparseable,
        // which surfaces as CadesSignerException with the document-signing-failed message.
        CadesSignerException notSigned = assertThrows(CadesSignerException.class,
                () -> sign(Base64.encode(CONTENT), null, true, true, SigningDataTypeEnum.BYTEARRAY, SignerAddingTypeEnum.PARALLEL));
        assertEquals(messages.getDocumentSigningFailedErrorMessage(), notSigned.getMessage());
    }

    /**
     * Sets every field that selects a CAdES path on the shared params and signs. Data and
     * previousSignature are Base64 strings, and a null previousSignature means there is none.
     */
    private byte[] sign(String data, String previousSignature, boolean signed, boolean attached,
                        SigningDataTypeEnum dataType, SignerAddingTypeEnum addingType) throws Exception {
        params.setDataToSignBase64(data);
        params.setPreviouslySignedDataBase64(previousSignature);
        params.setSigned(signed);
        params.setAttached(attached);
        params.setDataType(dataType);
        params.setSignerAddingType(addingType);
        return documentSigner.sign(params, SignatureTypeEnum.CADES);
    }

    private List<SignerInformation> verifiedSigners(CMSSignedData signed) throws Exception {
        return verified(signed.getSignerInfos().getSigners());
    }

    /** Each signer verifies with the certificate, is CAdES-BES and carries the declared signing time. */
    private List<SignerInformation> verified(Collection<?> signers) throws Exception {
        // Any signer that fails a check fails the test. Times are compared as seconds since the
        // epoch, so 10:15:30 on the declared date must give the same count on both sides, whatever
        // milliseconds the decoded time holds.
        List<SignerInformation> result = new ArrayList<>();
        for (Object signer : signers) {
            SignerInformation information = (SignerInformation) signer;
            assertTrue(information.verify(new JcaSimpleSignerInfoVerifierBuilder().build(params.getCertificate().asX509Certificate())));
            assertNotNull(information.getSignedAttributes().get(PKCSObjectIdentifiers.id_aa_signingCertificateV2));
            Time signingTime = Time.getInstance(information.getSignedAttributes().get(CMSAttributes.signingTime).getAttrValues().getObjectAt(0));
            assertEquals(signParameters.getSigningDateTimeAsDate().getTimeInMillis() / 1000, signingTime.getDate().getTime() / 1000);
            result.add(information);
        }
        return result;
    }
}
