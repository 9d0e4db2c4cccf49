/*
 * Represents one card reader in a selection list, holding its card and the certificate nodes read
 * from it; toString shows the description taken from the card.
 */
package tr.gov.garnerix.imza.common.CertificateSelector;

import java.util.List;

import tr.gov.garnerix.imza.common.smartcard.ISmartCard;

public class ReaderNode {

    /**
     * Stays null until setCertNodes is called.
     */
    private List<CertificateNode> certNodes = null;
    private ISmartCard kart;
    private String readerDescription;

    public ReaderNode(ISmartCard pKart) {
        this.kart = pKart;
        // Copied once, so a later setKart does not change the description.
        this.readerDescription = kart.getDescription();
    }

    public String getDescription() {
        return readerDescription;
    }

    @Override
    public String toString() {
        return getDescription();
    }

    public List<CertificateNode> getCertNodes() {
        return certNodes;
    }

    public void setCertNodes(List<CertificateNode> certNodes) {
        this.certNodes = certNodes;
    }

    public ISmartCard getKart() {
        return kart;
    }

    public void setKart(ISmartCard kart) {
        this.kart = kart;
    }
}
