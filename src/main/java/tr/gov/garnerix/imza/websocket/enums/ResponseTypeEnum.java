/*
 * Kinds of response, each carrying a fixed integer code from 0 to 4 that getValue returns.
 */
package tr.gov.garnerix.imza.websocket.enums;

public enum ResponseTypeEnum
{
	APP_VERSION(0),
	CERTTIFICATE_LIST(1),
	CERTIFICATE_INFO(2),
	LOGIN_RESPONSE(3),
	SIGN_RESPONSE(4);		// Belge İmzalama işlemi

	private Integer value;

	ResponseTypeEnum(Integer argValue)
	{
		value = argValue;
	}

	public Integer getValue()
	{
		return value;
	}
}
