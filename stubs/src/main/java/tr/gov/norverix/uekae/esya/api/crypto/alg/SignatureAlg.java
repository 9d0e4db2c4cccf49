// Stand-in for the e-signature API's signature algorithms: the one this project uses.
package tr.gov.norverix.uekae.esya.api.crypto.alg;

public enum SignatureAlg {
    RSA_SHA256("RSA-with-SHA256");

    private final String name;

    SignatureAlg(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
