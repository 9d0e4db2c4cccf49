/*
 * Carries the outcome for one item: its id, the base64 signed data, a status, a status message and
 * the signature type. The status starts as FAIL, so an item whose status is never set is reported
 * as failed.
 */
package tr.gov.garnerix.imza.websocket.dto;

import tr.gov.garnerix.imza.websocket.enums.ImzaDurumuEnum;
import tr.gov.garnerix.imza.websocket.enums.SignatureTypeEnum;

public class ImzaliDosyaDto {

	private String id;
	private String signedDataBase64String;
	/**
	 * Starts at FAIL, so only an explicit setStatus marks success; the message stays null until it
	 * is set.
	 */
	private ImzaDurumuEnum status = ImzaDurumuEnum.FAIL;
	private String statusMessage;
    /**
     * Defaults to CADES, the same default FilesToSignDto uses for the input side.
     */
    private SignatureTypeEnum signatureType = SignatureTypeEnum.CADES;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getSignedDataBase64String() {
		return signedDataBase64String;
	}
	public void setSignedDataBase64String(String signedDataBase64String) {
		this.signedDataBase64String = signedDataBase64String;
	}
	public ImzaDurumuEnum getStatus() {
		return status;
	}
	public void setStatus(ImzaDurumuEnum status) {
		this.status = status;
	}
	public String getStatusMessage() {
		return statusMessage;
	}
	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}
	public SignatureTypeEnum getSignatureType() {
		return signatureType;
	}
	public void setSignatureType(SignatureTypeEnum signatureType) {
		this.signatureType = signatureType;
	}
	
	
}
