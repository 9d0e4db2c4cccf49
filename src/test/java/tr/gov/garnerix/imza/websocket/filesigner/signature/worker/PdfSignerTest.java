/*
 * Signs generated two-page PDFs in PAdES mode with the first SoftHSM token and reads them back
 * with iText. The signature field imza must sit on page 2, verify, and carry the card
 * certificate's common name. The same parameters serve two documents in a row, then data that is
 * not a PDF, then a certificate from the second token; both failures must give the
 * PDF-signing-failed message.
 */
package tr.gov.garnerix.imza.websocket.filesigner.signature.worker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.PdfPKCS7;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;

import tr.gov.garnerix.imza.websocket.TestToken;
import tr.gov.garnerix.imza.websocket.dto.SignParametersForISignerDto;
import tr.gov.garnerix.imza.websocket.enums.SignatureTypeEnum;
import tr.gov.garnerix.imza.websocket.exceptions.PDFSignerException;
import tr.gov.garnerix.imza.websocket.helpers.MessagesHelper;
import tr.gov.garnerix.imza.websocket.service.CardService;
import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.common.util.Base64;

/** PAdES through DocumentSigner, behind the licence line, on the SoftHSM token. */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class PdfSignerTest {

    @Autowired
    private CardService cardService;

    @Autowired
    private DocumentSigner documentSigner;

    @Autowired
    private MessagesHelper messages;

    @Test
    void signsTheLastPageVisiblyAgainInTheSameRunAndRefusesWhatIsNoPdfOrNotOnTheCard() throws Exception {
        // Uses the current time as the declared signing time; the parameters are logged in once
        // and reused for every signing below.
        SignParametersForISignerDto params = TestToken.signParameters(cardService, Calendar.getInstance());
        String signer = params.getCertificate().getSubject().getCommonNameAttribute();

        // Signing twice with the same parameter object checks that the first run neither blocks
        // nor changes the second.
        for (String text : new String[] { "first document", "second document" }) {
            params.setDataToSignBase64(Base64.encode(twoPagePdf(text)));
            AcroFields fields = new PdfReader(documentSigner.sign(params, SignatureTypeEnum.PADES)).getAcroFields();

            // Page 2 is the last page of the generated document.
            assertEquals(2, fields.getFieldPositions("imza").get(0).page);
            PdfPKCS7 signature = fields.verifySignature("imza");
            assertTrue(signature.verify());
            assertEquals(signer, PdfPKCS7.getSubjectFields(signature.getSigningCertificate()).getField("CN"));
        }

        params.setDataToSignBase64(Base64.encode("not a PDF".getBytes()));
        PDFSignerException notPdf = assertThrows(PDFSignerException.class, () -> documentSigner.sign(params, SignatureTypeEnum.PADES));
        assertEquals(messages.getPdfSigningFailedErrorMessage(), notPdf.getMessage());

        params.setDataToSignBase64(Base64.encode(twoPagePdf("third document")));
        // The second token's certificate has no key on the logged-in first card, so signing with
        // it must fail.
        params.setCertificate(new ECertificate(TestToken.SECOND.getEncoded()));
        PDFSignerException otherCard = assertThrows(PDFSignerException.class, () -> documentSigner.sign(params, SignatureTypeEnum.PADES));
        assertEquals(messages.getPdfSigningFailedErrorMessage(), otherCard.getMessage());
    }

    /**
     * Builds a PDF with one paragraph on each of its two pages, each paragraph naming the given
     * text and its page.
     */
    private static byte[] twoPagePdf(String text) throws Exception {
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        Document document = new Document();
        PdfWriter.getInstance(document, pdf);
        document.open();
        document.add(new Paragraph(text + ", page 1"));
        document.newPage();
        document.add(new Paragraph(text + ", page 2"));
        document.close();
        return pdf.toByteArray();
    }
}
