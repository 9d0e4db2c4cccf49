/*
 * Adds an e-mail field to a certificate node; the constructor leaves it null, so callers fill it
 * through setEmail after building the node.
 */
package tr.gov.garnerix.imza.common.CertificateSelector;

import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;

public class CertificateNodeWithEmail extends CertificateNode  {
    private String email;

    public CertificateNodeWithEmail(ECertificate pCert, ReaderNode pParentReaderNode) {
        super(pCert, pParentReaderNode);
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
