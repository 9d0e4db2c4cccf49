// Stand-in for the e-signature API's signer: signs data with a key it holds (hashing included).
package tr.gov.norverix.uekae.esya.api.common.crypto;

import tr.gov.norverix.uekae.esya.api.common.ESYAException;

public interface BaseSigner {

    byte[] sign(byte[] data) throws ESYAException;
}
