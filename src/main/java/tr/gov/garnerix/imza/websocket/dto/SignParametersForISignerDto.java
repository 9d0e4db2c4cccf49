/*
 * Carries everything needed to sign one item: the data and any earlier signature in base64, the
 * PIN and slot, the ISmartCard and ECertificate to sign with, the declared signing time, the data
 * type and the signer-adding mode. It is a mutable holder with no logic of its own. Only signed
 * and attached have defaults (FALSE). Every other field, including dataType and signerAddingType,
 * stays null until it is set, unlike the defaults in FilesToSignDto.
 */
package tr.gov.garnerix.imza.websocket.dto;

import java.util.Calendar;

import tr.gov.garnerix.imza.common.smartcard.ISmartCard;
import tr.gov.garnerix.imza.websocket.enums.SignerAddingTypeEnum;
import tr.gov.garnerix.imza.websocket.enums.SigningDataTypeEnum;
import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;

public class SignParametersForISignerDto {

	private String dataToSignBase64;
	private String previouslySignedDataBase64;
	private String pin;
	private Integer slotNumber;
	/**
	 * Starts FALSE so isSigned does not return null unless setSigned(null) is called; attached
	 * behaves the same.
	 */
	private Boolean signed = Boolean.FALSE;
	private Boolean attached = Boolean.FALSE;
	private ISmartCard card;
	private ECertificate certificate;
	/**
	 * A Calendar, as produced by SignParametersDto.getSigningDateTimeAsDate.
	 */
	private Calendar declaredSigningTime;
	private SigningDataTypeEnum dataType;
	private SignerAddingTypeEnum signerAddingType;

	public String getDataToSignBase64() {
		return dataToSignBase64;
	}

	public void setDataToSignBase64(String dataToSignBase64) {
		this.dataToSignBase64 = dataToSignBase64;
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

	public ISmartCard getCard() {
		return card;
	}

	public void setCard(ISmartCard card) {
		this.card = card;
	}

	public ECertificate getCertificate() {
		return certificate;
	}

	public void setCertificate(ECertificate certificate) {
		this.certificate = certificate;
	}

	public Calendar getDeclaredSigningTime() {
		return declaredSigningTime;
	}

	public void setDeclaredSigningTime(Calendar declaredSigningTime) {
		this.declaredSigningTime = declaredSigningTime;
	}

	public String getPreviouslySignedDataBase64() {
		return previouslySignedDataBase64;
	}

	public void setPreviouslySignedDataBase64(String previouslySignedDataBase64) {
		this.previouslySignedDataBase64 = previouslySignedDataBase64;
	}

	public SigningDataTypeEnum getDataType() {
		return dataType;
	}

	public void setDataType(SigningDataTypeEnum dataType) {
		this.dataType = dataType;
	}

	/**
	 * Has no getSigned counterpart; this is the only reader of the field.
	 */
	public Boolean isSigned() {
		return signed;
	}

	public void setSigned(Boolean signed) {
		this.signed = signed;
	}

	public SignerAddingTypeEnum getSignerAddingType() {
		return signerAddingType;
	}

	public void setSignerAddingType(SignerAddingTypeEnum signerAddingType) {
		this.signerAddingType = signerAddingType;
	}

	/**
	 * Has no getAttached counterpart; this is the only reader of the field.
	 */
	public Boolean isAttached() {
		return attached;
	}

	public void setAttached(Boolean attached) {
		this.attached = attached;
	}

}
