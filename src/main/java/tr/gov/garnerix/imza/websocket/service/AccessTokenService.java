/*
 * Checks an encrypted access token and issues a rotated one in its place. processRequestToken
 * decrypts the token through EncryptionHelper, splits it on dashes into exactly five parts and
 * validates it. The first two digits of the first part give the index of the part that carries an
 * HHmm time and the order of hours and minutes within it. The time is stripped out and put back at
 * a new, clock-derived index and order, and the rebuilt string is encrypted with the same
 * EncryptionFieldsDto. Calls keep no state apart from the two injected helpers.
 */
package tr.gov.garnerix.imza.websocket.service;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.StringTokenizer;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import tr.gov.garnerix.imza.websocket.dto.EncryptionFieldsDto;
import tr.gov.garnerix.imza.websocket.exceptions.InvalidTokenException;
import tr.gov.garnerix.imza.websocket.helpers.EncryptionHelper;
import tr.gov.garnerix.imza.websocket.helpers.MessagesHelper;
import tr.gov.garnerix.imza.websocket.util.StringUtils;

@Service("accessTokenService")
public class AccessTokenService {

	@Autowired
	private MessagesHelper messageHelper;

	@Autowired
	private EncryptionHelper encryptionHelper;

	private String decryptRequestToken(String argEncryptedToken, EncryptionFieldsDto encryptionFields) throws Exception {
		return encryptionHelper.decodeAndDecrypt(argEncryptedToken,encryptionFields);
	}

	/**
	 * An empty or null token fails before decryption. Any exception in the steps below ends as a
	 * new InvalidTokenException with the same message, so callers see one failure type; this
	 * covers InvalidTokenException from validation and index errors from parts that are too short.
	 * The time read from the old token is carried unchanged into the new one.
	 */
	public String processRequestToken(String argTokenBase64Encoded,EncryptionFieldsDto encryptionFields) throws InvalidTokenException {
		if (StringUtils.isEmptyOrNull(argTokenBase64Encoded)) {
			throw new InvalidTokenException(messageHelper.getInvalidTokenErrorMessage());
		}

		String result = null;

		try {

			String requestToken = decryptRequestToken(argTokenBase64Encoded, encryptionFields);

			List<String> requestTokens = tokenize(requestToken);

			if (!isValidToken(requestTokens)) {
				throw new InvalidTokenException(messageHelper.getInvalidTokenErrorMessage());
			}

			String firstToken = requestTokens.get(0);

			// Flags are read from the raw first part, before clearTokens drops its two leading
			// digits.
			Integer currentContainerIndex = getIntegerFlag(firstToken, 0);
			Integer currentOrderType = getIntegerFlag(firstToken, 1);

			firstToken = firstToken.substring(2);

			// The new index and order come from the clock, so successive tokens usually place the
			// time differently.
			Integer newContainerIndex = generateDateContainerIndex();
			Integer newOrderType = generateOrderType();

			firstToken = replaceTokenFlagAtIndex(firstToken, 0, newContainerIndex);
			firstToken = replaceTokenFlagAtIndex(firstToken, 1, newOrderType);

			// Returns [hours, minutes] whatever the old order was; generateNewToken relies on that
			// fixed order.
			List<String> extractedTime = extractTimeFromToken(getTokenWithTime(requestTokens), currentOrderType);

			List<String> cleanTokens = clearTokens(requestTokens, currentContainerIndex);

			result = encryptionHelper.encryptAndEncode(generateNewToken(cleanTokens, newContainerIndex, newOrderType, extractedTime),encryptionFields);
		} catch (Exception e) {
			e.printStackTrace();
			throw new InvalidTokenException(messageHelper.getInvalidTokenErrorMessage());
		}
		return result;
	}

	/**
	 * Rebuilds the dash-joined string from the cleaned parts. Part 0 gets the two new flag digits
	 * in front, and the part at newContainerIndex is wrapped by the time: hours first for order 0,
	 * minutes first for order 1. Example: cleaned [abc, t1, mid, t3, t4] with index 3, order 1 and
	 * time [09, 45] gives 31abc-t1-mid-45t309-t4.
	 */
	private String generateNewToken(List<String> cleanTokens, Integer newContainerIndex, Integer newOrderType, List<String> extractedTimeFromToken) {
		StringBuilder result = new StringBuilder();
		int i = 0;
		for (String item : cleanTokens) {
			if (i == 0) {
				result.append(newContainerIndex);
				result.append(newOrderType);
				result.append(cleanTokens.get(0));
			} else {
				result.append("-");
				if(i == newContainerIndex){
					result.append(extractedTimeFromToken.get(newOrderType));
					result.append(item);
					if(newOrderType == 0){
						result.append(extractedTimeFromToken.get(1));
					} else {
						result.append(extractedTimeFromToken.get(0));
					}
				} else {
					result.append(item);
				}
			}
			i++;
		}
		return result.toString();
	}

	/**
	 * Strips the flags from part 0 and the two-character time wrappers from the container part,
	 * e.g. 20abc becomes abc and 09mid45 becomes mid. The container part needs at least four
	 * characters, or substring throws.
	 */
	private List<String> clearTokens(List<String> argTokens, Integer argContainerIndex) {
		List<String> result = new ArrayList<String>();
		int i = 0;
		for (String item : argTokens) {
			if (i == 0) {
				result.add(item.substring(2));
			} else if (i == argContainerIndex) {
				result.add(item.substring(2, item.length() - 2));
			} else {
				result.add(item);
			}
			i++;
		}
		return result;
	}

	/**
	 * Size is checked first, so get(0) and the container lookup stay within the five parts. The
	 * container index must be 1 to 4, so the time never sits in the first part.
	 */
	public Boolean isValidToken(List<String> argTokens) throws InvalidTokenException {
		validateTokenSize(argTokens);
		String firstToken = argTokens.get(0);
		if (!validateFirstToken(firstToken)) {
			throw new InvalidTokenException(messageHelper.getInvalidTokenErrorMessage());
		}
		List<String> extractedTime = extractTimeFromToken(getTokenWithTime(argTokens), getIntegerFlag(firstToken, 1));

		validateTokenTime(extractedTime.get(0), extractedTime.get(1));

		return true;
	}

	/**
	 * Only whether hours plus minutes parse with the HHmm pattern matters; the parsed date is
	 * discarded.
	 */
	public void validateTokenTime(String argHours, String argMinutes) throws InvalidTokenException {
		String pattern = "HHmm";
		DateFormat timeFormat = new SimpleDateFormat(pattern);
		try {
			timeFormat.parse(argHours + argMinutes);
		} catch (ParseException e) {
			throw new InvalidTokenException(messageHelper.getInvalidTokenErrorMessage());
		}
	}

	/**
	 * Order 0 reads hours from the front and minutes from the back, and order 1 reads them the
	 * other way round; e.g. order 0 on 09mid45 gives [09, 45]. The result is always [hours,
	 * minutes].
	 */
	private List<String> extractTimeFromToken(String tokenWithTime, Integer argOrderType) {
		List<String> result = new ArrayList<String>();
		String hours;
		String minutes;

		if (argOrderType == 0) {
			hours = extractFirstTwoChars(tokenWithTime);
			minutes = extractLastTwoChars(tokenWithTime);
		} else {
			hours = extractLastTwoChars(tokenWithTime);
			minutes = extractFirstTwoChars(tokenWithTime);
		}

		result.add(hours);
		result.add(minutes);

		return result;
	}

	private String getTokenWithTime(List<String> argTokens) throws InvalidTokenException {
		return argTokens.get(getIntegerFlag(argTokens.get(0), 0));
	}

	/**
	 * StringTokenizer skips empty pieces, so consecutive, leading or trailing dashes add no parts
	 * to the count that validateTokenSize checks.
	 */
	private List<String> tokenize(String argToken) {
		List<String> result = new ArrayList<String>();

		StringTokenizer tokenizer = new StringTokenizer(argToken, "-");

		while (tokenizer.hasMoreElements()) {
			result.add((String) tokenizer.nextElement());
		}

		return result;
	}

	public Boolean validateFirstToken(String argFirstTokenPart) throws InvalidTokenException {

		Integer containerIndex = getIntegerFlag(argFirstTokenPart, 0);
		Integer orderType = getIntegerFlag(argFirstTokenPart, 1);

		return isValidContainerIndex(containerIndex) && isValidOrderType(orderType);
	}

	public Boolean isValidContainerIndex(Integer argContainerIndex) {
		return argContainerIndex > 0 && argContainerIndex < 5;
	}

	public Boolean isValidOrderType(Integer argTimeOrder) {
		return argTimeOrder == 0 || argTimeOrder == 1;
	}

	private String extractFirstTwoChars(String argValue) {
		return argValue.substring(0, 2);
	}

	private String extractLastTwoChars(String argValue) {
		return argValue.substring(argValue.length() - 2);
	}

	private void validateTokenSize(List<String> argTokens) throws InvalidTokenException {
		if (argTokens == null || argTokens.size() != 5) {
			throw new InvalidTokenException(messageHelper.getInvalidTokenErrorMessage());
		}
	}

	/**
	 * Reads the one character at argIndex as a digit. A non-digit becomes InvalidTokenException,
	 * while a string shorter than argIndex + 1 throws StringIndexOutOfBoundsException instead.
	 */
	public Integer getIntegerFlag(String argFirstToken, Integer argIndex) throws InvalidTokenException {
		Integer result = null;
		try {
			result = Integer.valueOf(argFirstToken.substring(argIndex, argIndex + 1));
		} catch (NumberFormatException e) {
			throw new InvalidTokenException(messageHelper.getInvalidTokenErrorMessage());
		}
		return result;
	}

	/**
	 * Overwrites one character with the first digit of argNewFlag, which is enough for the
	 * single-digit flags used here. A null token or an out-of-range index returns the token
	 * unchanged.
	 */
	private String replaceTokenFlagAtIndex(String token, Integer argIndex, Integer argNewFlag) {
		if (token == null) {
			return token;
		}
		if ((argIndex >= 0) && (argIndex < token.length())) {
			char[] chars = token.toCharArray();
			chars[argIndex] = argNewFlag.toString().charAt(0);
			return String.valueOf(chars);
		}
		return token;
	}

	/**
	 * Maps the current millisecond to 1 through 4, matching isValidContainerIndex; e.g. 437 % 4 +
	 * 1 = 2.
	 */
	public Integer generateDateContainerIndex() {
		return ((Calendar.getInstance()).get(Calendar.MILLISECOND) % 4) + 1;
	}

	/**
	 * Millisecond parity gives 0 or 1, e.g. 437 gives 1. The clock is read separately from
	 * generateDateContainerIndex.
	 */
	public Integer generateOrderType() {
		return (Calendar.getInstance()).get(Calendar.MILLISECOND) % 2;
	}

}
