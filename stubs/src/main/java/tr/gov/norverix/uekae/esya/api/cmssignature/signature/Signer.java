// Stand-in for the e-signature API's signer of a SignedData, with its counter-signers (nested).
package tr.gov.norverix.uekae.esya.api.cmssignature.signature;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.SignerInfo;

import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.cmssignature.CMSSignatureException;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.IAttribute;
import tr.gov.norverix.uekae.esya.api.common.crypto.BaseSigner;

public class Signer {

    private SignerInfo signerInfo;
    private final Signer parent;
    private final BaseSignedData signedData;
    private final List<Signer> counterSigners = new ArrayList<>();

    Signer(SignerInfo signerInfo, Signer parent, BaseSignedData signedData) {
        this.signerInfo = signerInfo;
        this.parent = parent;
        this.signedData = signedData;
        if (signerInfo.getUnauthenticatedAttributes() != null) {
            for (Enumeration<?> e = signerInfo.getUnauthenticatedAttributes().getObjects(); e.hasMoreElements();) {
                Attribute attribute = Attribute.getInstance(e.nextElement());
                if (CMSAttributes.counterSignature.equals(attribute.getAttrType()))
                    for (Enumeration<?> values = attribute.getAttrValues().getObjects(); values.hasMoreElements();)
                        counterSigners.add(new Signer(SignerInfo.getInstance(values.nextElement()), this, signedData));
            }
        }
    }

    public List<Signer> getCounterSigners() {
        return counterSigners;
    }

    /** Counter-signs this signer's signature value. */
    public void addCounterSigner(ESignatureType type, ECertificate certificate, BaseSigner signer,
                                 List<IAttribute> attributes, Map<String, Object> params) throws CMSSignatureException {
        // This stub ignores the type and params arguments and always counter-signs as CAdES-BES
        // with SHA-256, whereas the library acts on both.
        byte[] digest;
        try {
            digest = BaseSignedData.sha256(signerInfo.getEncryptedDigest().getOctets());
        } catch (Exception e) {
            throw new CMSSignatureException("cannot digest the signature", e);
        }
        counterSigners.add(new Signer(BaseSignedData.generateSignerInfo(null, digest, certificate, signer, attributes), this, signedData));
        signedData.addCertificate(certificate);
        counterSignersChanged();
    }

    SignerInfo getSignerInfo() {
        return signerInfo;
    }

    /** Writes the counter-signers into this signer's unsigned attributes, then into its parent's. */
    private void counterSignersChanged() {
        ASN1EncodableVector unsigned = new ASN1EncodableVector();
        if (signerInfo.getUnauthenticatedAttributes() != null) {
            for (Enumeration<?> e = signerInfo.getUnauthenticatedAttributes().getObjects(); e.hasMoreElements();) {
                Attribute attribute = Attribute.getInstance(e.nextElement());
                if (!CMSAttributes.counterSignature.equals(attribute.getAttrType()))
                    unsigned.add(attribute);
            }
        }
        for (Signer counterSigner : counterSigners)
            unsigned.add(new Attribute(CMSAttributes.counterSignature, new DERSet(counterSigner.signerInfo)));
        signerInfo = new SignerInfo(signerInfo.getSID(), signerInfo.getDigestAlgorithm(), signerInfo.getAuthenticatedAttributes(),
                signerInfo.getDigestEncryptionAlgorithm(), signerInfo.getEncryptedDigest(), new DERSet(unsigned));
        if (parent != null)
            parent.counterSignersChanged();
    }
}
