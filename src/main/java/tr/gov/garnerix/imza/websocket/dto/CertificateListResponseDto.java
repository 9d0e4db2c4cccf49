/*
 * Certificate-list reply whose response type is fixed by the constructor, so callers only supply
 * the list.
 */
package tr.gov.garnerix.imza.websocket.dto;

import java.util.List;

import tr.gov.garnerix.imza.websocket.enums.ResponseTypeEnum;

public class CertificateListResponseDto extends BaseResponseDto {

	/**
	 * Null until setCertificateList is called.
	 */
	private List<CertificateDto> certificateList;

	public CertificateListResponseDto() {
		super(ResponseTypeEnum.CERTTIFICATE_LIST);
	}

	public List<CertificateDto> getCertificateList() {
		return certificateList;
	}

	public void setCertificateList(List<CertificateDto> certificateList) {
		this.certificateList = certificateList;
	}
}
