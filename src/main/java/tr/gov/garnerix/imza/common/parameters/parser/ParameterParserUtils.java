/*
 * Prepares the signing library before use: it installs the license read from a classpath resource,
 * then parses the smart card type configuration resource and applies it.
 */
package tr.gov.garnerix.imza.common.parameters.parser;

import java.io.InputStream;
import java.util.List;

import tr.gov.norverix.uekae.esya.api.common.util.LicenseUtil;
import tr.gov.norverix.uekae.esya.api.smartcard.config.CardTypeConfig;
import tr.gov.norverix.uekae.esya.api.smartcard.config.SmartCardConfigParser;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.CardType;

public class ParameterParserUtils {

    public static void setLicenseAndInitAPI() throws Exception {
        LicenseUtil.setLicenseXml(getDecryptedLicenseStream());
        InputStream inputStream = ParameterParserUtils.class.getResourceAsStream("/smartcard-config.xml");
        List<CardTypeConfig> cards = new SmartCardConfigParser().readConfig(inputStream);
        CardType.applyCardTypeConfig(cards);
    }

    /**
     * Returns the classpath resource stream as it is, with no processing of its content.
     */
    private static InputStream getDecryptedLicenseStream() throws Exception {
	    return ParameterParserUtils.class.getResourceAsStream("/lisans.xml");
    }


}
