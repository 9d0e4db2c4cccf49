/*
 * Runs validateSigner, from the Spring Boot context, on the certificate of the qualified test
 * token. A requested signer number that differs is rejected with the configured invalid-user
 * message. The same mismatch passes once signerCheck is false, and the token's own SIGNER_TC
 * passes with the check back on.
 */
package tr.gov.garnerix.imza.websocket.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import tr.gov.garnerix.imza.common.CertificateSelector.CertificateNode;
import tr.gov.garnerix.imza.websocket.TestToken;
import tr.gov.garnerix.imza.websocket.dto.SignParametersDto;
import tr.gov.garnerix.imza.websocket.exceptions.InvalidSignerException;
import tr.gov.garnerix.imza.websocket.helpers.MessagesHelper;
import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ValidationServiceTest {

    @Autowired
    private ValidationService validationService;

    @Autowired
    private MessagesHelper messages;

    @Test
    void signerCheckComparesTheCertificatesSerialNumberAttribute() throws Exception {
        CertificateNode node = new CertificateNode(new ECertificate(TestToken.QUALIFIED.getEncoded()), null);
        SignParametersDto signParameters = new SignParametersDto();
        signParameters.setSignerTc("98765432109");

        // signerCheck has not been set yet, so this rejection shows that the check applies by
        // default.
        InvalidSignerException other = assertThrows(InvalidSignerException.class, () -> validationService.validateSigner(signParameters, node));
        assertEquals(messages.getInvalidUserErrorMessage(), other.getMessage());

        // The mismatching number is left in place, so this pass comes from the flag alone.
        signParameters.setSignerCheck(false);
        assertTrue(validationService.validateSigner(signParameters, node));
        signParameters.setSignerCheck(true);
        signParameters.setSignerTc(TestToken.SIGNER_TC);
        assertTrue(validationService.validateSigner(signParameters, node));
    }
}
