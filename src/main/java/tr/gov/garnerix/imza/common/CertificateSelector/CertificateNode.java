/*
 * Pairs a card certificate with the reader node it came from; the subject common name, read once
 * in the constructor, is what toString shows in a selection list.
 */
package tr.gov.garnerix.imza.common.CertificateSelector;

import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;

public class CertificateNode {

    private ECertificate cert;
    private ReaderNode parentReaderNode;
    private String commonName;

    public CertificateNode(ECertificate pCert, ReaderNode pParentReaderNode) {
        this.cert = pCert;
        parentReaderNode = pParentReaderNode;
        // pCert must not be null, since it is dereferenced here.
        commonName = cert.getSubject().getCommonNameAttribute();
    }

    public String getCN() {
        return commonName;
    }

    public ECertificate getCert() {
        return cert;
    }

    public ReaderNode getParentReaderNode() {
        return parentReaderNode;
    }

    @Override
    public String toString() {
        return getCN();
    }
}
