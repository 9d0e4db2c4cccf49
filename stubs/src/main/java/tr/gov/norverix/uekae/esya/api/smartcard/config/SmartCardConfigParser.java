// Stand-in for the e-signature API's smart-card configuration reader. It reads the plainest form:
// <smartcard-config><card-type name="AKIS" lib="akisp11"/></smartcard-config>
package tr.gov.norverix.uekae.esya.api.smartcard.config;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import tr.gov.norverix.uekae.esya.api.common.ESYAException;

public class SmartCardConfigParser {

    public List<CardTypeConfig> readConfig(InputStream config) throws ESYAException {
        List<CardTypeConfig> cardTypes = new ArrayList<>();
        try {
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(config)
                    .getElementsByTagName("card-type");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element cardType = (Element) nodes.item(i);
                cardTypes.add(new CardTypeConfig(cardType.getAttribute("name"), cardType.getAttribute("lib")));
            }
        } catch (Exception e) {
            throw new ESYAException("cannot read the smart-card configuration", e);
        }
        return cardTypes;
    }
}
