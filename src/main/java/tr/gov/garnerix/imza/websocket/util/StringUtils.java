/*
 * Null-safe string checks and zero padding of integers.
 */
package tr.gov.garnerix.imza.websocket.util;

public class StringUtils {

	public static boolean isNull(String argValue) {
		return argValue == null;
	}

	public static boolean isEmptyOrNull(String argValue) {
		return isNull(argValue) || argValue.isEmpty();
	}

	/**
	 * Returns false when either argument is null.
	 */
	public static boolean isLengthBigOrEqual(String argValue, Integer argLength) {
		boolean result = false;

		if (!isNull(argValue) && argLength != null) {
			result = argValue.length() >= argLength;
		}

		return result;
	}

	/**
	 * Right-aligns to width n with spaces, then turns spaces into zeros, so 42 with n 5 gives
	 * "00042".
	 */
	public static String padLeftZeros(int value, int n) {
		return String.format("%1$" + n + "s", String.valueOf(value)).replace(' ', '0');
	}

}
