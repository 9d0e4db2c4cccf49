// Stand-in for the e-signature API's distinguished name, over BouncyCastle's X500Name.
package tr.gov.norverix.uekae.esya.api.asn.x509;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERString;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;

public class EName {

    private final X500Name name;

    public EName(X500Name name) {
        this.name = name;
    }

    public String getCommonNameAttribute() {
        return getAttribute(BCStyle.CN);
    }

    /** The serialNumber attribute (OID 2.5.4.5). */
    public String getSerialNumberAttribute() {
        return getAttribute(BCStyle.SERIALNUMBER);
    }

    String getAttribute(ASN1ObjectIdentifier type) {
        RDN[] rdns = name.getRDNs(type);
        if (rdns.length == 0)
            return null;
        return ((DERString) rdns[0].getFirst().getValue()).getString();
    }
}
