// Stand-in for the e-signature API's signing-time attribute.
package tr.gov.norverix.uekae.esya.api.cmssignature.attribute;

import java.util.Calendar;

import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.Time;

import tr.gov.norverix.uekae.esya.api.cmssignature.NullParameterException;

public class SigningTimeAttr implements IAttribute {

    private final Calendar signingTime;

    public SigningTimeAttr(Calendar signingTime) throws NullParameterException {
        if (signingTime == null)
            throw new NullParameterException("signing time is null");
        this.signingTime = signingTime;
    }

    @Override
    public Attribute getAttribute() {
        return new Attribute(CMSAttributes.signingTime, new DERSet(new Time(signingTime.getTime())));
    }
}
