// Stand-in for the e-signature API's CMS SignedData, on BouncyCastle 1.46: CAdES-BES signers
// (content type, message digest, signing time and signing-certificate-v2 signed), attached or
// detached content, parallel signers and counter-signers.
package tr.gov.norverix.uekae.esya.api.cmssignature.signature;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DEREncodable;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.ess.ESSCertIDv2;
import org.bouncycastle.asn1.ess.SigningCertificateV2;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.IssuerSerial;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.DefaultSignedAttributeTableGenerator;
import org.bouncycastle.cms.SignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.operator.DigestCalculatorProvider;

import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.cmssignature.CMSSignatureException;
import tr.gov.norverix.uekae.esya.api.cmssignature.ISignable;
import tr.gov.norverix.uekae.esya.api.cmssignature.NotSignedDataException;
import tr.gov.norverix.uekae.esya.api.cmssignature.NullParameterException;
import tr.gov.norverix.uekae.esya.api.cmssignature.SignableByteArray;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.EParameters;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.IAttribute;
import tr.gov.norverix.uekae.esya.api.common.ESYAException;
import tr.gov.norverix.uekae.esya.api.common.crypto.BaseSigner;
import tr.gov.norverix.uekae.esya.api.crypto.alg.DigestAlg;

public class BaseSignedData {

    private static final AlgorithmIdentifier SHA256 = new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256, DERNull.INSTANCE);
    private static final AlgorithmIdentifier SHA256_WITH_RSA = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);

    private final List<DERObject> certificates = new ArrayList<>();
    private final List<Signer> signers = new ArrayList<>();
    /** The encapsulated content; null for a detached signature. */
    private byte[] content;
    /** The content of a new signature, given by addContent. */
    private ISignable signable;

    public BaseSignedData() {
    }

    public BaseSignedData(byte[] encoded) throws NotSignedDataException {
        try {
            ContentInfo contentInfo = ContentInfo.getInstance(ASN1Object.fromByteArray(encoded));
            if (!CMSObjectIdentifiers.signedData.equals(contentInfo.getContentType()))
                throw new IllegalArgumentException("content type is not signedData");
            SignedData signedData = SignedData.getInstance(contentInfo.getContent());
            ASN1OctetString encapsulated = (ASN1OctetString) signedData.getEncapContentInfo().getContent();
            content = encapsulated == null ? null : encapsulated.getOctets();
            if (signedData.getCertificates() != null)
                for (Enumeration<?> e = signedData.getCertificates().getObjects(); e.hasMoreElements();)
                    certificates.add(((DEREncodable) e.nextElement()).getDERObject());
            for (Enumeration<?> e = signedData.getSignerInfos().getObjects(); e.hasMoreElements();)
                signers.add(new Signer(SignerInfo.getInstance(e.nextElement()), null, this));
        } catch (Exception e) {
            throw new NotSignedDataException("not a CMS SignedData", e);
        }
    }

    /** With encapsulate false the content is signed but kept out of the output (detached). */
    public void addContent(ISignable content, boolean encapsulate) {
        this.signable = content;
        this.content = encapsulate ? content.getContentData() : null;
    }

    /**
     * Adds a top-level signer over the content: the one given by addContent, else the encapsulated
     * one, else P_EXTERNAL_CONTENT of a detached signature being extended.
     */
    public void addSigner(ESignatureType type, ECertificate certificate, BaseSigner signer,
                          List<IAttribute> attributes, Map<String, Object> params) throws CMSSignatureException {
        // This stub ignores the type argument and reads params only for P_EXTERNAL_CONTENT, so
        // every signer is CAdES-BES with SHA-256 and RSA. The library also builds other signature
        // types and algorithms.
        ISignable toSign = signable;
        if (toSign == null && content != null)
            toSign = new SignableByteArray(content);
        if (toSign == null)
            toSign = (ISignable) params.get(EParameters.P_EXTERNAL_CONTENT);
        if (toSign == null)
            throw new NullParameterException("no content to sign");
        byte[] digest;
        try {
            digest = toSign.getMessageDigest(DigestAlg.SHA256);
        } catch (ESYAException | IOException e) {
            throw new CMSSignatureException("cannot digest the content", e);
        }
        signers.add(new Signer(generateSignerInfo(CMSObjectIdentifiers.data, digest, certificate, signer, attributes), null, this));
        addCertificate(certificate);
    }

    public List<Signer> getSignerList() {
        return signers;
    }

    public byte[] getEncoded() {
        List<DERObject> digestAlgorithms = new ArrayList<>();
        ASN1EncodableVector signerInfos = new ASN1EncodableVector();
        for (Signer signer : signers) {
            DERObject digestAlgorithm = signer.getSignerInfo().getDigestAlgorithm().getDERObject();
            if (!digestAlgorithms.contains(digestAlgorithm))
                digestAlgorithms.add(digestAlgorithm);
            signerInfos.add(signer.getSignerInfo());
        }
        ContentInfo encapsulated = new ContentInfo(CMSObjectIdentifiers.data, content == null ? null : new DEROctetString(content));
        SignedData signedData = new SignedData(toSet(digestAlgorithms), encapsulated, toSet(certificates), null, new DERSet(signerInfos));
        try {
            return new ContentInfo(CMSObjectIdentifiers.signedData, signedData).getEncoded(ASN1Encodable.DER);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    void addCertificate(ECertificate certificate) {
        try {
            DERObject encoded = ASN1Object.fromByteArray(certificate.getEncoded());
            if (!certificates.contains(encoded))
                certificates.add(encoded);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A SignerInfo over the given digest, signed by the BaseSigner. A null content type leaves the
     * content-type attribute out, as a counter-signature needs.
     */
    static SignerInfo generateSignerInfo(ASN1ObjectIdentifier contentType, byte[] digest, ECertificate certificate,
                                         BaseSigner signer, List<IAttribute> attributes) throws CMSSignatureException {
        try {
            X509CertificateHolder holder = new X509CertificateHolder(certificate.getEncoded());
            Hashtable<DERObject, Attribute> signedAttributes = new Hashtable<>();
            for (IAttribute attribute : attributes)
                signedAttributes.put(attribute.getAttribute().getAttrType(), attribute.getAttribute());
            ESSCertIDv2 certId = new ESSCertIDv2(SHA256, sha256(certificate.getEncoded()), new IssuerSerial(
                    new GeneralNames(new GeneralName(holder.getIssuer())), new DERInteger(holder.getSerialNumber())));
            signedAttributes.put(PKCSObjectIdentifiers.id_aa_signingCertificateV2, new Attribute(
                    PKCSObjectIdentifiers.id_aa_signingCertificateV2, new DERSet(new SigningCertificateV2(new ESSCertIDv2[] { certId }))));

            return new SignerInfoGeneratorBuilder(new GivenDigest(digest))
                    .setSignedAttributeGenerator(new DefaultSignedAttributeTableGenerator(new AttributeTable(signedAttributes)))
                    .build(new SignerContentSigner(signer), holder)
                    .generate(contentType);
        } catch (Exception e) {
            throw new CMSSignatureException("signing failed: " + e.getMessage(), e);
        }
    }

    static byte[] sha256(byte[] data) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(data);
    }

    private static DERSet toSet(List<DERObject> objects) {
        ASN1EncodableVector vector = new ASN1EncodableVector();
        for (DERObject object : objects)
            vector.add(object);
        return new DERSet(vector);
    }

    /** Gives the SHA-256 digest already computed, whatever is written to it. */
    private static class GivenDigest implements DigestCalculatorProvider, DigestCalculator {
        private final byte[] digest;

        GivenDigest(byte[] digest) {
            this.digest = digest;
        }

        public DigestCalculator get(AlgorithmIdentifier algorithm) {
            return this;
        }

        public AlgorithmIdentifier getAlgorithmIdentifier() {
            return SHA256;
        }

        public OutputStream getOutputStream() {
            return OutputStream.nullOutputStream();
        }

        public byte[] getDigest() {
            return digest;
        }
    }

    /** Signs the DER of the signed attributes with the card's BaseSigner (SHA-256 with RSA). */
    private static class SignerContentSigner implements ContentSigner {
        private final BaseSigner signer;
        private final ByteArrayOutputStream toBeSigned = new ByteArrayOutputStream();

        SignerContentSigner(BaseSigner signer) {
            this.signer = signer;
        }

        public AlgorithmIdentifier getAlgorithmIdentifier() {
            return SHA256_WITH_RSA;
        }

        public OutputStream getOutputStream() {
            return toBeSigned;
        }

        public byte[] getSignature() {
            try {
                return signer.sign(toBeSigned.toByteArray());
            } catch (ESYAException e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
        }
    }
}
