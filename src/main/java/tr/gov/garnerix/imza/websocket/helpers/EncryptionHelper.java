/*
 * Derives AES parameters from two input strings and a timestamp, then uses them to encrypt text
 * into Base64 and to decrypt it back. generateEncryptionFields hashes each input with SHA-256 and
 * keeps 16 Base64 characters, chosen by the parity of the day or the minute, and builds a salt
 * from the other halves plus date parts. getCipher uses the resulting key string as the CBC IV and
 * runs the secret and salt through PBKDF2 to get the AES key. Decryption needs the same three
 * fields that encryption used, so both sides must derive them from the same values and timestamp
 * parts.
 */
package tr.gov.garnerix.imza.websocket.helpers;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.KeySpec;
import java.time.LocalDateTime;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

import tr.gov.garnerix.imza.websocket.dto.EncryptionFieldsDto;
import tr.gov.garnerix.imza.websocket.exceptions.EncryptionException;
import tr.gov.garnerix.imza.websocket.util.StringUtils;

@Service("encryptionHelper")
public class EncryptionHelper {
    
    /**
     * Message text for every decryption failure, read from the property key exactly as spelled
     * there.
     */
    @Value("${messge.error.decryption.error}")
    private String decryptionErrorMessage;
    
    /**
     * Returns the ciphertext as Base64 text; any failure, such as a wrongly sized IV, is rethrown
     * unchecked with the original cause wrapped.
     */
    public String encryptAndEncode(String raw, EncryptionFieldsDto fields) {
        try {
            Cipher cipher = getCipher(Cipher.ENCRYPT_MODE, fields);
            byte[] encryptedVal = cipher.doFinal(getBytes(raw));
            return getString(Base64.getEncoder().encode(encryptedVal));
        }
        catch (Throwable throwable) {
            throw new RuntimeException(throwable);
        }
    }
    
    /**
     * Reverses encryptAndEncode: malformed Base64, a wrong key or IV, and bad padding all surface
     * as EncryptionException carrying the configured message, and the cause is not kept.
     */
    public String decodeAndDecrypt(String raw, EncryptionFieldsDto fields) throws EncryptionException, IOException {
        byte[] decValue;
        try {
            byte[] decodedValue = Base64.getDecoder().decode(getBytes(raw));
            Cipher cipher = getCipher(Cipher.DECRYPT_MODE, fields);
            decValue = cipher.doFinal(decodedValue);
           
        } catch (Exception e) {
            throw new EncryptionException(decryptionErrorMessage);
        }

        return new String(decValue, StandardCharsets.UTF_8);
    }
    
    private String getString(byte[] bytes) throws UnsupportedEncodingException {
        return new String(bytes, "UTF-8");
    }
 
    private byte[] getBytes(String text) throws UnsupportedEncodingException {
        return text.getBytes("UTF-8");
    }
        
    // The "key" field is used as the IV; the AES key itself is derived from secret and salt
    private Cipher getCipher(int mode, EncryptionFieldsDto fields) throws Exception {
        // The key string is 16 Base64 characters, which are ASCII, so it yields the 16-byte IV
        // that AES in CBC mode requires.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        byte[] iv = getBytes(fields.getKey());
        cipher.init(mode, generateKey(fields.getSecret(), fields.getSalt()), new IvParameterSpec(iv));
        return cipher;
    }
      
    private Key generateKey(String secret, String salt) throws Exception {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        char[] password = secret.toCharArray();
        byte[] saltBytes = getBytes(salt);
        // 65536 PBKDF2 iterations produce a 128-bit key, so the cipher runs as AES-128.
        KeySpec spec = new PBEKeySpec(password, saltBytes, 65536, 128);
        SecretKey secretKey = factory.generateSecret(spec);
        byte[] encoded = secretKey.getEncoded();
        return new SecretKeySpec(encoded, "AES");
    }
    
    private String createKey(String keyValue, int dayOfMonth) {
        return getHashed(keyValue, dayOfMonth);
    }
    
    private String createSecret(String secretValue, int minute, int second) {
        // The second is zero-padded, so value "abc" at second 5 hashes "abc05"; the parity of the
        // minute then picks which half is kept.
        return getHashed(secretValue.concat(StringUtils.padLeftZeros(second, 2)), minute);
    }
    
    // Takes the first 16 characters of the hash for an even selector, the last 16 otherwise
    private String getHashed(String valueToHash, int partSelector) {
        // The halves are cut from this Base64 text, not from the raw digest bytes.
        String encryptedVal = getShaEncryptedString(valueToHash);
        return isEven(partSelector) ? encryptedVal.substring(0, 16) : encryptedVal.substring(encryptedVal.length() - 16);
    }
    
    // Takes the opposite half of the hash to the one chosen by getHashed
    private String getHashedNotUsed(String valueToHash, int partSelector) {
        String encryptedVal = getShaEncryptedString(valueToHash);
        return isEven(partSelector) ? encryptedVal.substring(encryptedVal.length() - 16) : encryptedVal.substring(0, 16);
    }
    
    private String createSalt(String valueForKey, String valueForSecret, LocalDateTime localDateTime) {
        StringBuilder builder = new StringBuilder();
        
        // The salt is laid out as a two-digit day, 16 hash characters, the year, 16 more hash
        // characters and a two-digit month, which gives 40 characters for a four-digit year.
        builder.append(StringUtils.padLeftZeros(localDateTime.getDayOfMonth(), 2));
        // Each salt half is the part of the same hash that the key or the secret left out, so it
        // uses the same parity selector.
        builder.append(getHashedNotUsed(valueForKey, localDateTime.getDayOfMonth()));
        builder.append(localDateTime.getYear());
        builder.append(getHashedNotUsed(valueForSecret.concat(StringUtils.padLeftZeros(localDateTime.getSecond(), 2)), localDateTime.getMinute()));
        builder.append(StringUtils.padLeftZeros(localDateTime.getMonthValue(), 2));
        
        return builder.toString();
    }
    
    /**
     * Example: on an even day the key is the first 16 characters of the key hash and the salt
     * carries its last 16. At minute 7, second 5, the secret is the last 16 characters of the hash
     * of valueForSecret plus "05", and the salt carries the first 16.
     */
    public EncryptionFieldsDto generateEncryptionFields(String valueForKey, String valueForSecret, LocalDateTime localDateTime) {
        return  new EncryptionFieldsDto(
                    createKey(valueForKey, localDateTime.getDayOfMonth()),
                    createSecret(valueForSecret, localDateTime.getMinute(), localDateTime.getSecond()),
                    createSalt(valueForKey, valueForSecret, localDateTime)
                );
    }
    
    private String getShaEncryptedString(String value) {
        MessageDigest digest = null;
        
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) { e.printStackTrace(); }

        byte[] hash = digest.digest(value.getBytes(StandardCharsets.UTF_8));
        return tr.gov.norverix.uekae.esya.api.common.util.Base64.encode(hash);
    }
    
    private Boolean isEven(Integer num) {
        return num % 2 == 0;
    }
}
