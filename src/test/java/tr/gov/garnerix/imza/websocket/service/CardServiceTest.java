/*
 * Exercises CardService against the SoftHSM tokens. It lists certificates across both cards and
 * picks a qualified certificate together with an e-mail address. It also logs in with a wrong and
 * then the right PIN, after which the card signs and the JDK verifies that signature with the
 * stored certificate's key.
 */
package tr.gov.garnerix.imza.websocket.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import tr.gov.garnerix.imza.common.CertificateSelector.CertificateNodeWithEmail;
import tr.gov.garnerix.imza.common.smartcard.ISmartCard;
import tr.gov.garnerix.imza.common.smartcard.SmartCardHelper;
import tr.gov.garnerix.imza.websocket.TestToken;
import tr.gov.garnerix.imza.websocket.dto.CertificateDto;
import tr.gov.garnerix.imza.websocket.exceptions.InvalidPinException;
import tr.gov.garnerix.imza.websocket.helpers.MessagesHelper;
import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.crypto.alg.SignatureAlg;

/** Behind the licence line, on the SoftHSM token. */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class CardServiceTest {

    @Autowired
    private CardService cardService;

    @Autowired
    private MessagesHelper messages;

    @Test
    void listsOnlyTheValidQualifiedCertificateOfEachCard() throws Exception {
        // The card configuration is applied before scanning, as card() does.
        TestToken.applyCardConfig();
        List<CertificateDto> certificates = cardService.getCertificateList(new SmartCardHelper().GetSmartCards(true));

        // Three certificates on the first card and one on the second give two entries, because the
        // non-qualified and the expired certificates are left out.
        assertEquals(2, certificates.size());
        CertificateDto certificate = atSlot(certificates, TestToken.SLOT);
        // Dates are expected as day.month.year strings of the certificate's own validity bounds.
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
        assertEquals("Test Signer", certificate.getCertificateOwner());
        assertEquals(TestToken.SIGNER_TC, certificate.getCertificateId());
        assertEquals(format.format(TestToken.QUALIFIED.getNotBefore()), certificate.getStartDate());
        assertEquals(format.format(TestToken.QUALIFIED.getNotAfter()), certificate.getEndDate());
        assertEquals("Test CA", certificate.getIssuedBy());
        assertEquals(TestToken.QUALIFIED.getSerialNumber().toString(), certificate.getSerialNumber());
        assertEquals("Second Signer", atSlot(certificates, TestToken.SECOND_SLOT).getCertificateOwner());
    }

    @Test
    void theQualifiedCertificateTakesTheEmailOfTheOneBeforeIt() throws Exception {
        // A null node and a list with the non-qualified certificate first: the qualified
        // certificate is picked, and it takes EMAIL from the subject of the one before it.
        CertificateNodeWithEmail node = cardService.prepareCertificateWithEmail(null,
                List.of(new ECertificate(TestToken.NON_QUALIFIED.getEncoded()), new ECertificate(TestToken.QUALIFIED.getEncoded())));
        assertEquals(TestToken.QUALIFIED.getSerialNumber(), node.getCert().getSerialNumber());
        assertEquals(TestToken.EMAIL, node.getEmail());
    }

    @Test
    void wrongPinIsRefusedAndTheRightPinSigns() throws Exception {
        ISmartCard card = TestToken.card();
        // The wrong attempt comes first, so the right PIN must still log in afterwards.
        InvalidPinException wrongPin = assertThrows(InvalidPinException.class, () -> cardService.loginToCard(card, "9999"));
        assertEquals(messages.getWrongPinNumberErrorMessage(), wrongPin.getMessage());

        cardService.loginToCard(card, TestToken.PIN);
        ECertificate certificate = new ECertificate(TestToken.QUALIFIED.getEncoded());
        byte[] data = "data to sign".getBytes();
        // Signs on the card with the qualified certificate's key using RSA with SHA-256, then
        // verifies the result with the JDK against that certificate's public key.
        byte[] signature = card.getSigner(TestToken.PIN, certificate, SignatureAlg.RSA_SHA256.getName()).sign(data);

        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(TestToken.QUALIFIED.getPublicKey());
        verifier.update(data);
        assertTrue(verifier.verify(signature));
    }

    /**
     * Returns the entry for one slot; throws NoSuchElementException if no entry has that slot.
     */
    private static CertificateDto atSlot(List<CertificateDto> certificates, long slot) {
        return certificates.stream().filter(certificate -> certificate.getSlotNumber() == slot).findFirst().orElseThrow();
    }
}
