/*
 * Describes one item to sign: its id, base64 data, data type, signature type, how the signer is
 * added, attachment, and any earlier signature. Field initializers supply defaults for items whose
 * payload leaves them out. The isSigned and isAttached accessors simply delegate to the matching
 * getIsX methods.
 */
package tr.gov.garnerix.imza.websocket.dto;

import tr.gov.garnerix.imza.websocket.enums.SignatureTypeEnum;
import tr.gov.garnerix.imza.websocket.enums.SignerAddingTypeEnum;
import tr.gov.garnerix.imza.websocket.enums.SigningDataTypeEnum;

public class FilesToSignDto {
	
	private String id;
	/**
	 * Defaults to HASH, so an item is treated as a hash unless the payload says otherwise.
	 */
	private SigningDataTypeEnum dataType = SigningDataTypeEnum.HASH;
	private String signDataBase64String;
	/**
	 * Defaults to FALSE, unlike isAttached, which stays null when not sent.
	 */
	private Boolean isSigned = Boolean.FALSE;
	private SignatureTypeEnum signatureType = SignatureTypeEnum.CADES;
	/**
	 * Defaults to PARALLEL; previousSignatureDataBase64 has no default.
	 */
	private SignerAddingTypeEnum signerAddingType = SignerAddingTypeEnum.PARALLEL;
	/**
	 * No default, so getIsAttached and isAttached can return null, and unboxing that to boolean
	 * throws NullPointerException.
	 */
	private Boolean isAttached;
	private String previousSignatureDataBase64;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public SigningDataTypeEnum getDataType() {
		return dataType;
	}
	public void setDataType(SigningDataTypeEnum dataType) {
		this.dataType = dataType;
	}
	public String getSignDataBase64String() {
		return signDataBase64String;
	}
	public void setSignDataBase64String(String signDataBase64String) {
		this.signDataBase64String = signDataBase64String;
	}
	
	public Boolean getIsSigned() {
		return isSigned;
	}
	
	/**
	 * Returns the wrapper Boolean, so callers that unbox it rely on isSigned never being set to
	 * null.
	 */
	public Boolean isSigned() {
		return getIsSigned();
	}
	
	public void setIsSigned(Boolean isSigned) {
		this.isSigned = isSigned;
	}
	public SignatureTypeEnum getSignatureType() {
		return signatureType;
	}
	public void setSignatureType(SignatureTypeEnum signatureType) {
		this.signatureType = signatureType;
	}
	public SignerAddingTypeEnum getSignerAddingType() {
		return signerAddingType;
	}
	public void setSignerAddingType(SignerAddingTypeEnum  signerAddingType) {
		this.signerAddingType = signerAddingType;
	}
	public Boolean getIsAttached() {
		return isAttached;
	}
	
	/**
	 * Can return null when the payload did not set isAttached.
	 */
	public Boolean isAttached() {
		return getIsAttached();
	}
	
	public void setIsAttached(Boolean isAttached) {
		this.isAttached = isAttached;
	}
	public String getPreviousSignatureDataBase64() {
		return previousSignatureDataBase64;
	}
	public void setPreviousSignatureDataBase64(String previousSignatureDataBase64) {
		this.previousSignatureDataBase64 = previousSignatureDataBase64;
	}

}
