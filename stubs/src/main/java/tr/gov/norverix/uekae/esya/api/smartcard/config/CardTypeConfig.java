// Stand-in for the e-signature API's card type setting: a card type's name and PKCS#11 library.
package tr.gov.norverix.uekae.esya.api.smartcard.config;

public class CardTypeConfig {

    private final String name;
    private final String library;

    public CardTypeConfig(String name, String library) {
        this.name = name;
        this.library = library;
    }

    public String getName() {
        return name;
    }

    public String getLibrary() {
        return library;
    }
}
