/*
 * Tests AccessTokenService.processRequestToken with tokens encrypted through EncryptionHelper
 * under fixed fields. A rotated token must keep its hour and minute and its five two-letter parts,
 * and malformed tokens must raise InvalidTokenException. timeOf is public so that the controller
 * test can read the time from the token the server returns.
 */
package tr.gov.garnerix.imza.websocket.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import tr.gov.garnerix.imza.websocket.dto.EncryptionFieldsDto;
import tr.gov.garnerix.imza.websocket.exceptions.InvalidTokenException;
import tr.gov.garnerix.imza.websocket.helpers.EncryptionHelper;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public class AccessTokenServiceTest {

    /** Index 2, order 0: the third part carries hour 12 and minute 45. */
    public static final String TOKEN = "20ab-cd-12ef45-gh-ij";

    @Autowired
    private AccessTokenService accessTokenService;

    @Autowired
    private EncryptionHelper encryptionHelper;

    @Test
    void rotatedTokenKeepsItsTimeAndParts() throws Exception {
        EncryptionFieldsDto fields = fields();
        // Each of the eight rounds rotates the original TOKEN afresh, so this is not a chain of
        // rotations.
        for (int i = 0; i < 8; i++) {
            String rotated = encryptionHelper.decodeAndDecrypt(accessTokenService.processRequestToken(encryptionHelper.encryptAndEncode(TOKEN, fields), fields), fields);
            assertEquals("1245", timeOf(rotated));
            assertEquals(Arrays.asList("ab", "cd", "ef", "gh", "ij"), partsOf(rotated));
        }
    }

    @Test
    void refusesTokensWithoutFivePartsValidFlagsOrATime() {
        EncryptionFieldsDto fields = fields();
        // One case each: only four parts, an index flag of 5 that points past the last part, an
        // order flag of 2, and letters where the time digits belong.
        for (String token : new String[] { "20ab-cd-12ef45-gh", "50ab-cd-12ef45-gh-ij", "22ab-cd-12ef45-gh-ij", "20ab-cd-xxefyy-gh-ij" })
            assertThrows(InvalidTokenException.class, () -> accessTokenService.processRequestToken(encryptionHelper.encryptAndEncode(token, fields), fields));
    }

    /**
     * Fields built from one fixed moment, given both as text and as a LocalDateTime, together with
     * a version string.
     */
    private EncryptionFieldsDto fields() {
        return encryptionHelper.generateEncryptionFields("20261201101530", "1.0.0", LocalDateTime.of(2026, 12, 1, 10, 15, 30));
    }

    /** Hour and minute, read with the token's own flags. */
    public static String timeOf(String token) {
        // The first character picks the part that holds the time, and the second gives its order.
        // For TOKEN, index 2 selects 12ef45, whose ends are 12 and 45; flag 0 keeps them as 1245,
        // and any other flag gives them swapped.
        String part = token.split("-")[token.charAt(0) - '0'];
        String first = part.substring(0, 2);
        String last = part.substring(part.length() - 2);
        return token.charAt(1) == '0' ? first + last : last + first;
    }

    /**
     * Strips the two flag characters from the first part and the time digits from the indexed
     * part, which leaves ab, cd, ef, gh, ij for TOKEN.
     */
    private static List<String> partsOf(String token) {
        String[] parts = token.split("-");
        int index = token.charAt(0) - '0';
        parts[0] = parts[0].substring(2);
        parts[index] = parts[index].substring(2, parts[index].length() - 2);
        return Arrays.asList(parts);
    }
}
