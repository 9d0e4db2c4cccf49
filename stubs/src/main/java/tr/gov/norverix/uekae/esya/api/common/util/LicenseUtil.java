// Stand-in for the e-signature API's licence loader. It cannot verify a licence, so it refuses
// every one: nothing behind ParameterParserUtils.setLicenseAndInitAPI() runs from the program.
package tr.gov.norverix.uekae.esya.api.common.util;

import java.io.InputStream;

import tr.gov.norverix.uekae.esya.api.common.ESYAException;

public class LicenseUtil {

    public static void setLicenseXml(InputStream licenseXml) throws ESYAException {
        throw new ESYAException("Licence refused: this stand-in cannot verify a licence");
    }
}
