/*
 * Signs a PDF with a key held on a PKCS#11 smart-card token reached through the AKIS library,
 * returning the signed PDF bytes. sign first builds fixed signature settings in prepareProperties,
 * then registers a SunPKCS11 provider for the requested slot, logs in to the token keystore with
 * the PIN, and picks the key and chain whose certificate bytes equal the certificate passed in. It
 * then stamps a signature through iText, optionally drawing a visible box with an image and text
 * on a page chosen by getPageNumber. The key, chain, settings and certificate bytes live in
 * instance fields shared between these steps, and sign is synchronized over them.
 */
package tr.gov.garnerix.imza.websocket.filesigner.signature.worker;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPKCS7;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfSignatureAppearance;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.codec.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Enumeration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import sun.security.pkcs11.SunPKCS11;

import tr.gov.garnerix.imza.websocket.dto.SignParametersForISignerDto;
import tr.gov.garnerix.imza.websocket.enums.CoordinateTypeEnum;
import tr.gov.garnerix.imza.websocket.exceptions.PDFSignerException;
import tr.gov.garnerix.imza.websocket.filesigner.signature.pdf.PdfSignatureProperties;
import tr.gov.garnerix.imza.websocket.helpers.MessagesHelper;

@Component("pdfSigner")
public class PdfSigner implements ISigner {
	
	@Autowired
	private MessagesHelper messageHelper;
	

    private final Logger logger = LoggerFactory.getLogger(PdfSigner.class);
    
    /**
     * Loaded with getClass().getResource, so the path is absolute on the classpath.
     */
    public static final String DefaultSignatureImage = "/images/eimzapdf-3d.jpg";

    /**
     * Reset to null at the start of every sign call and filled only from an alias whose
     * certificate matches sertifikaVerisi.
     */
    Certificate[] chain;
    PrivateKey signingPrivKey;
    private SunPKCS11 akisProvider;
    /**
     * Certificate bytes from the request, stored by RegisterAkisProvider and compared against each
     * token alias in sign.
     */
    byte [] sertifikaVerisi;
    byte[] CONFIGSTRING = null;

    /**
     * Rebuilt by prepareProperties on each sign call; getPageNumber reads it, so it must be set
     * before that runs.
     */
    PdfSignatureProperties pdfSignProps;
    
    
    @Override
    public synchronized byte[] sign(SignParametersForISignerDto argParams) throws PDFSignerException {
        Calendar signingDateTime = argParams.getDeclaredSigningTime();
        // prepareProperties also removes any AKIS provider left from a previous call, before a new
        // one is registered below.
        pdfSignProps = prepareProperties();
        chain = null;
        signingPrivKey = null;


        ByteArrayOutputStream bos;

        try {
        	// The provider for this slot is added before the PKCS11 keystore is requested; this
        	// call also stores the certificate bytes used for matching.
        	RegisterAkisProvider(argParams.getSlotNumber().longValue(), argParams.getCertificate().getEncoded());

            KeyStore ks = KeyStore.getInstance("PKCS11");
            // Loading with a null stream and the PIN logs in to the token.
            ks.load(null, argParams.getPin().toCharArray());

            if (ks != null) {
                X509Certificate signCert = null;
                Enumeration<String> aliases = ks.aliases();
                // Every alias is checked, so when several match, the last one's chain and key are
                // kept; signCert ends holding the last alias's certificate, matched or not, and is
                // null only when the token lists no aliases.
                while (aliases.hasMoreElements()) {
                    String alias = aliases.nextElement();
                    signCert = (X509Certificate) ks.getCertificate(alias);

                    if (Base64.encodeBytes(signCert.getEncoded()).equals(Base64.encodeBytes(sertifikaVerisi))) {
                        chain = ks.getCertificateChain(alias);
                        // A null key password is passed, relying on the PIN login above.
                        signingPrivKey = (PrivateKey) ks.getKey(alias, null);
                    }
                }

                // No matching alias leaves chain null and an empty token leaves signCert null;
                // either aborts before the PDF is read.
                if (chain == null || signCert == null)
                    throw new PDFSignerException(messageHelper.getPdfSigningFailedErrorMessage());

            }


            
            PdfReader pdfReader = new PdfReader(Base64.decode(argParams.getDataToSignBase64()));
            bos = new ByteArrayOutputStream();
            // '\0' keeps the source file's PDF version; the signed output goes into bos in memory.
            PdfStamper pdfStamper = PdfStamper.createSignature(pdfReader, bos, '\0');

            PdfSignatureAppearance sap = pdfStamper.getSignatureAppearance();
            sap.setCrypto(signingPrivKey, chain, null, PdfSignatureAppearance.WINCER_SIGNED);
            sap.setSignDate(signingDateTime);
            sap.setReason(pdfSignProps.getSigningReason());
            
            // Location is only set when non-empty; the defaults from prepareProperties leave it
            // empty.
            if(pdfSignProps.getLocation() != null && !pdfSignProps.getLocation().isEmpty())
            	sap.setLocation(pdfSignProps.getLocation());
          
            // chain[0] is taken as the signer certificate, found by the alias loop above.
            sap.setContact(PdfPKCS7.getSubjectFields((X509Certificate) chain[0]).getField("CN"));
	            
            if (pdfSignProps.isSignatureVisible()) {
                Image img = Image.getInstance(getClass().getResource(DefaultSignatureImage));

                // The defaults request page 99999, which getPageNumber clamps to the document's
                // last page.
                int pageNumber = getPageNumber(pdfReader);
                // 1280 is used as pixels per inch: a value of 1280 converts to 72 PDF points, and
                // back.
                float res = 1280.0f;
                float llx, urx, lly, ury;

                // With the default iText rectangle (1, 1, 142, 67) this gives llx=1, lly=1,
                // urx=143, ury=68, already in points.
                llx = (float)pdfSignProps.getSelectedRectangle().getX();
                urx = (float) pdfSignProps.getSelectedRectangle().getX() + (float) pdfSignProps.getSelectedRectangle().getWidth();
                lly = (float) pdfSignProps.getSelectedRectangle().getY();
                ury = (float) pdfSignProps.getSelectedRectangle().getY() + (float) pdfSignProps.getSelectedRectangle().getHeight();

                // Screen coordinates: flip the y axis and convert pixels to PDF points (72 per inch)
                if (pdfSignProps.getSelectedRectangleCoordinateType() == CoordinateTypeEnum.ScreenCoordinates) {
                    llx = (float) pdfSignProps.getSelectedRectangle().getX();
                    urx = (float) pdfSignProps.getSelectedRectangle().getX() + (float) pdfSignProps.getSelectedRectangle().getWidth();
                    // The old lower y is saved because the new upper y is derived from it; page
                    // height 1000, y=100, height=50 gives lly=850, ury=900 before the conversion
                    // to points.
                    float temp = lly;
                    lly = pdfSignProps.getPageHeight() - ury;
                    ury = pdfSignProps.getPageHeight() - temp;

                    llx = (llx / res) * 72;
                    lly = (lly / res) * 72;
                    urx = (urx / res) * 72;
                    ury = (ury / res) * 72;
                }

                if (pdfSignProps.isScaleImage()) {

                    float newWidth, newHeight;

                    // Box size converted back to pixel units: the default box gives 142/72*1280 ≈
                    // 2524 by 67/72*1280 ≈ 1191, and scaleToFit keeps the image's aspect ratio
                    // within it.
                    newWidth = ((urx / 72.0f) * res) - ((llx / 72.0f) * res);
                    newHeight = ((ury / 72.0f) * res) - ((lly / 72.0f) * res);

                    img.scaleToFit(newWidth, newHeight);

                } else {
                    // Without scaling, the box is sized to the image instead, truncated to whole
                    // points; a 640-pixel-wide image at llx=1 gives urx=37.
                    urx = (int) (llx + ((img.getWidth() / res) * 72));
                    ury = (int) (lly + ((img.getHeight() / res) * 72));
                }
                sap.setAcro6Layers(true);
                sap.setImage(img);
                
        		String fieldName;
        		
        		// The signature field name falls back to imza when no company is set, which is the
        		// case with the defaults.
        		if(pdfSignProps.getSignerCompany() != null && !pdfSignProps.getSignerCompany().isEmpty())
        			fieldName = pdfSignProps.getSignerCompany();
        		else
        			fieldName = "imza";
        		
                sap.setVisibleSignature(new Rectangle(llx, lly, urx, ury), pageNumber, fieldName);
                sap.setSignatureGraphic(img);

                // isSignatureVisible is already true inside this block, so text is drawn when text
                // is requested or no custom image is selected; otherwise the layer 2 text is
                // cleared.
                if(pdfSignProps.isSignatureTextVisible() || (pdfSignProps.isSignatureVisible() && !pdfSignProps.isCustomImageSelected())) {
                	
                	SimpleDateFormat sd = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
                	// windows-1254 is the Turkish code page, matching the Turkish characters in
                	// the notice below.
                	Font textFont = FontFactory.getFont("Helvetica", "windows-1254", 7f);
                	textFont.setColor(BaseColor.WHITE);
                	sap.setLayer2Font(textFont);

                	// A Turkish notice that the document was signed electronically, followed by
                	// the signer's CN, the signing time and a site address.
                	sap.setLayer2Text("Bu dok\u00fcman elektronik\nolarak imzalanm\u0131\u015ft\u0131r.\n\n" + PdfPKCS7.getSubjectFields((X509Certificate) chain[0]).getField("CN") + "\n" + sd.format(signingDateTime.getTime()) + "\nwww.signing-portal.example");
                }
                else
                	sap.setLayer2Text("");
            }

            // close writes the signature and completes bos, so nothing may be added to the stamper
            // after it.
            pdfStamper.setFormFlattening(true);
            pdfStamper.close();
            bos.close();

            // The AKIS provider stays registered after this; only the next prepareProperties or
            // RegisterAkisProvider call removes it.
            ks.load(null, null);
            ks = null;

        } catch (KeyStoreException ex) {
            ex.printStackTrace();
            throw new PDFSignerException(messageHelper.getPdfSigningFailedErrorMessage());
        } catch (IOException ex) {
            ex.printStackTrace();
            throw new PDFSignerException(messageHelper.getPdfSigningFailedErrorMessage());
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
            throw new PDFSignerException(messageHelper.getPdfSigningFailedErrorMessage());
        } catch (CertificateException ex) {
            ex.printStackTrace();
            throw new PDFSignerException(messageHelper.getPdfSigningFailedErrorMessage());
        } catch (UnrecoverableKeyException ex) {
            ex.printStackTrace();
            throw new PDFSignerException(messageHelper.getPdfSigningFailedErrorMessage());
        } catch (DocumentException ex) {
            ex.printStackTrace();
            throw new PDFSignerException(messageHelper.getPdfSigningFailedErrorMessage());
        }

        // Reached only when the try block completes, so bos is always assigned here.
        return bos.toByteArray();
    }

    /**
     * Builds fixed settings instead of reading input: visible image signature, empty reason,
     * location and company, last page, a 142x67 box at (1,1) in iText coordinates, image scaled to
     * fit, text off.
     */
    private PdfSignatureProperties prepareProperties() {
        String pdfImzalamaSebebi = "";
        String pdfImzalamaSehri = "";
        String pdfImzalamaSirketi  = "";
        boolean pdfImzaGorunur = true;
        int pdfGorunurImzaSayfa = 99999;

        java.awt.Rectangle pdfGorunurImzaYeriVeBoyutu = new java.awt.Rectangle(1, 1, 142, 67);


        PdfSignatureProperties pdfSignProps = new PdfSignatureProperties();

        pdfSignProps.setSignerCompany(pdfImzalamaSirketi);
        pdfSignProps.setLocation(pdfImzalamaSehri);

        pdfSignProps.setSigningReason(pdfImzalamaSebebi);


        pdfSignProps.setSignatureVisible(pdfImzaGorunur);
        pdfSignProps.setPageNumber(pdfGorunurImzaSayfa);
        pdfSignProps.setSelectedRectangle(pdfGorunurImzaYeriVeBoyutu);
        pdfSignProps.setSelectedRectangleCoordinateType(CoordinateTypeEnum.ItextCoordinates);
        pdfSignProps.setScaleImage(true);

        pdfSignProps.setSignatureTextVisible(false);
        pdfSignProps.setUseCustomImage(true);

        // Clearing the AKIS provider here is a side effect that sign relies on before
        // RegisterAkisProvider runs.
        RemoveAkisProviderIfRegistered();
                
        return pdfSignProps;
    }
    
    /**
     * Clamps the requested page to the range 1 to page count: 0 or negative gives 1, and 99999 on
     * a 10-page file gives 10.
     */
    private int getPageNumber(PdfReader pdfReader) {

        int pageNumber;
        if (pdfSignProps.getPageNumber() <= 0)
            pageNumber = 1;
        else {
            int totalPageCount = pdfReader.getNumberOfPages();

            if (pdfSignProps.getPageNumber() > totalPageCount)
                pageNumber= totalPageCount;
            else
                pageNumber= pdfSignProps.getPageNumber();

        }

        return pageNumber;
    }

    /**
     * Builds an inline SunPKCS11 configuration for the given slot and the AKIS library found on
     * disk, replacing any earlier AKIS provider.
     */
    public void RegisterAkisProvider(long slotId, byte[] pSertifikaVerisi) throws FileNotFoundException {
        String pathToAkisP11 = getAbsolutePathOfAkisP11Dll();

        // disabledMechanisms stops the token from offering SHA-1 with RSA PKCS#1 signing.
        String config =
                "slot="+slotId + "\n" +
                        "name = AKIS\n" +
                        "library = "+pathToAkisP11+"\n" +
                        "disabledMechanisms={ CKM_SHA1_RSA_PKCS }";

        CONFIGSTRING = config.getBytes();
        sertifikaVerisi = pSertifikaVerisi;

        RemoveAkisProviderIfRegistered();

        InputStream configStream = new ByteArrayInputStream(CONFIGSTRING);

        // The "--" prefix makes configure read the string as configuration text rather than a file
        // path; the provider is named SunPKCS11-AKIS, which RemoveAkisProviderIfRegistered
        // matches.
        akisProvider = (SunPKCS11) Security.getProvider("SunPKCS11").configure("--" + config);

        Security.addProvider(akisProvider);

        try {
            configStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every provider whose name contains AKIS; getProviders returns an array, so removing
     * entries during the loop does not disturb it.
     */
    public void RemoveAkisProviderIfRegistered() {
    	
        Provider[] provider = Security.getProviders();
        for (int i = 0; i < provider.length; i++) {
    		if (provider[i].getName().contains("AKIS")){
        		Security.removeProvider(provider[i].getName());
        	}
        }
        
    }
    
    /**
     * Looks under SystemRoot in System32 first, then SysWOW64; if neither holds akisp11.dll, the
     * FileNotFoundException reaches sign's IOException handler and becomes the generic signing
     * error.
     */
    private String getAbsolutePathOfAkisP11Dll() throws FileNotFoundException {
        String pathOfAkisOnWin32 = System.getenv("SystemRoot")+  "\\System32\\akisp11.dll";
        String pathOfAkisOnWin64 = System.getenv("SystemRoot")+  "\\SysWOW64\\akisp11.dll";

        boolean isAkisp11UnderSystem32 = new File(pathOfAkisOnWin32).exists();
        boolean isAkisp11UnderSysWOW64 = new File(pathOfAkisOnWin64).exists();

        if (isAkisp11UnderSystem32)
            return pathOfAkisOnWin32;
        else if (isAkisp11UnderSysWOW64)
            return pathOfAkisOnWin64;
        else {
            throw new FileNotFoundException("Absolute path to akisp11 not found in system32 or in SysWOW64");
        }
    }

}
