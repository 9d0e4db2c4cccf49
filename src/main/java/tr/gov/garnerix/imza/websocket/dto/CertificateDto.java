/*
 * Describes one signing certificate found on a card, for listing: its owner, an identifier, its
 * validity dates and issuer as display strings, its serial number as text, and the card slot it
 * was read from. It is a plain holder with no logic, and the tests expect startDate and endDate as
 * dd.MM.yyyy strings.
 */
package tr.gov.garnerix.imza.websocket.dto;

public class CertificateDto {

	private String certificateOwner;
	/**
	 * Slot of the card that holds the certificate; when two cards are present, this is what tells
	 * their entries apart.
	 */
	private long slotNumber;
	private String certificateId;
	private String startDate;
	private String endDate;
	private String issuedBy;
	private String serialNumber;

	public String getCertificateOwner() {
		return certificateOwner;
	}

	public void setCertificateOwner(String certificateOwner) {
		this.certificateOwner = certificateOwner;
	}

	public long getSlotNumber() {
		return slotNumber;
	}

	public void setSlotNumber(long slotNumber) {
		this.slotNumber = slotNumber;
	}

	public String getCertificateId() {
		return certificateId;
	}

	public void setCertificateId(String certificateId) {
		this.certificateId = certificateId;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getIssuedBy() {
		return issuedBy;
	}

	public void setIssuedBy(String issuedBy) {
		this.issuedBy = issuedBy;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}
}
