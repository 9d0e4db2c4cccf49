// Stand-in for the e-signature API's signed attribute.
package tr.gov.norverix.uekae.esya.api.cmssignature.attribute;

import org.bouncycastle.asn1.cms.Attribute;

public interface IAttribute {

    Attribute getAttribute();
}
