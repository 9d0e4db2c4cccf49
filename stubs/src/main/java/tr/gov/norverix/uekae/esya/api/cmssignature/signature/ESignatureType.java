// Stand-in for the e-signature API's signature types: CAdES-BES, the one this project makes.
package tr.gov.norverix.uekae.esya.api.cmssignature.signature;

public enum ESignatureType {
    TYPE_BES
}
