// Stand-in for the e-signature API's Base64 helper, on java.util.Base64; decoding is lenient
// like a MIME decoder (line breaks and other non-alphabet characters are skipped).
package tr.gov.norverix.uekae.esya.api.common.util;

public class Base64 {

    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decode(String data) {
        return java.util.Base64.getMimeDecoder().decode(data);
    }
}
