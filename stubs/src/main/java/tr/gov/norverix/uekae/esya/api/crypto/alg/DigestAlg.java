// Stand-in for the e-signature API's digest algorithms: the one this project uses.
package tr.gov.norverix.uekae.esya.api.crypto.alg;

public enum DigestAlg {
    SHA256
}
