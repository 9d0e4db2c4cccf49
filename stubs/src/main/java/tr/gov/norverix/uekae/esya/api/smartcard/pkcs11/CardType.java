// Stand-in for the e-signature API's card types: those registered from the smart-card
// configuration, each with the PKCS#11 library that drives it.
package tr.gov.norverix.uekae.esya.api.smartcard.pkcs11;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import sun.security.pkcs11.wrapper.PKCS11;
import sun.security.pkcs11.wrapper.PKCS11Exception;

import tr.gov.norverix.uekae.esya.api.smartcard.config.CardTypeConfig;

public class CardType {

    private static List<CardType> registered = new ArrayList<>();

    private final String name;
    private final String library;

    private CardType(String name, String library) {
        this.name = name;
        this.library = library;
    }

    public static synchronized void applyCardTypeConfig(List<CardTypeConfig> configs) {
        List<CardType> cardTypes = new ArrayList<>();
        for (CardTypeConfig config : configs)
            cardTypes.add(new CardType(config.getName(), config.getLibrary()));
        registered = cardTypes;
    }

    static synchronized List<CardType> getCardTypes() {
        return registered;
    }

    /** The library as the platform names it: akisp11 is libakisp11.so on Linux, akisp11.dll on Windows. */
    PKCS11 getPKCS11() throws IOException, PKCS11Exception {
        return PKCS11.getInstance(System.mapLibraryName(library), "C_GetFunctionList", null, false);
    }

    @Override
    public String toString() {
        return name;
    }
}
