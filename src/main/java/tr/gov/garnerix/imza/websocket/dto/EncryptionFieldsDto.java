/*
 * Immutable holder of a key, a secret and a salt. All three are set only in the constructor and
 * have getters but no setters.
 */
package tr.gov.garnerix.imza.websocket.dto;

public class EncryptionFieldsDto {
	private String key;
	private String secret;
	private String salt;

	public EncryptionFieldsDto(String key, String secret, String salt){
		this.key = key;
		this.secret = secret;
		this.salt = salt;
	}

	public String getKey() {
		return key;
	}

	public String getSecret() {
		return secret;
	}

	public String getSalt() {
		return salt;
	}

}
