// Stand-in for the e-signature API's X.509 certificate: parsed with java.security.cert, names
// and extensions read with BouncyCastle.
package tr.gov.norverix.uekae.esya.api.asn.x509;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.X509Extension;
import org.bouncycastle.asn1.x509.qualified.ETSIQCObjectIdentifiers;
import org.bouncycastle.asn1.x509.qualified.QCStatement;

import tr.gov.norverix.uekae.esya.api.common.ESYAException;

public class ECertificate {

    private static final int RFC822_NAME = 1;

    private final X509Certificate certificate;

    public ECertificate(byte[] encoded) throws ESYAException {
        try {
            certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(encoded));
        } catch (Exception e) {
            throw new ESYAException("not an X.509 certificate", e);
        }
    }

    public EName getSubject() {
        return new EName(X500Name.getInstance(certificate.getSubjectX500Principal().getEncoded()));
    }

    public EName getIssuer() {
        return new EName(X500Name.getInstance(certificate.getIssuerX500Principal().getEncoded()));
    }

    public Calendar getNotBefore() {
        return toCalendar(certificate.getNotBefore());
    }

    public Calendar getNotAfter() {
        return toCalendar(certificate.getNotAfter());
    }

    public BigInteger getSerialNumber() {
        return certificate.getSerialNumber();
    }

    /** True when a QCStatements extension holds the QcCompliance statement. */
    public boolean isQualifiedCertificate() {
        byte[] extension = certificate.getExtensionValue(X509Extension.qCStatements.getId());
        if (extension == null)
            return false;
        try {
            byte[] statements = ((ASN1OctetString) ASN1Object.fromByteArray(extension)).getOctets();
            Enumeration<?> e = ((ASN1Sequence) ASN1Object.fromByteArray(statements)).getObjects();
            while (e.hasMoreElements()) {
                if (ETSIQCObjectIdentifiers.id_etsi_qcs_QcCompliance.equals(QCStatement.getInstance(e.nextElement()).getStatementId()))
                    return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /** The subjectAltName's rfc822Name, else the subject's emailAddress, else null. */
    public String getEmail() {
        try {
            if (certificate.getSubjectAlternativeNames() != null) {
                for (List<?> name : certificate.getSubjectAlternativeNames()) {
                    if (((Integer) name.get(0)) == RFC822_NAME)
                        return (String) name.get(1);
                }
            }
        } catch (CertificateParsingException e) {
            // falls back to the subject
        }
        return getSubject().getAttribute(BCStyle.EmailAddress);
    }

    public X509Certificate asX509Certificate() {
        return certificate;
    }

    public byte[] getEncoded() {
        try {
            return certificate.getEncoded();
        } catch (CertificateEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Calendar toCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }
}
