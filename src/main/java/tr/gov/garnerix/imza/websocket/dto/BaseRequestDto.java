/*
 * Holds the fields shared by signing requests: a slot number, a PIN, base64-encoded sign
 * parameters and an access token. It is a mutable bean that the message converter fills through
 * its setters. Any field missing from the payload stays null.
 */
package tr.gov.garnerix.imza.websocket.dto;

public class BaseRequestDto {

	/**
	 * Integer rather than int, so an absent slot shows up as null instead of 0.
	 */
	private Integer slotNumber;
	private String pin;
	private String signParametersBase64;

	private String accessToken;

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public Integer getSlotNumber() {
		return slotNumber;
	}

	public void setSlotNumber(Integer slotNumber) {
		this.slotNumber = slotNumber;
	}

	public String getPin() {
		return pin;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}

	public String getSignParametersBase64() {
		return signParametersBase64;
	}

	public void setSignParametersBase64(String signParametersBase64) {
		this.signParametersBase64 = signParametersBase64;
	}
}
