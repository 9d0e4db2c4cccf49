/*
 * Carries the outcome of one request back to the caller: a response type fixed at construction, a
 * status, a message, and optionally a token and the signed data as a string. The type has no
 * setter, so each response keeps the kind it was created with.
 */
package tr.gov.garnerix.imza.websocket.dto;

import tr.gov.garnerix.imza.websocket.enums.ResponseStatusEnum;
import tr.gov.garnerix.imza.websocket.enums.ResponseTypeEnum;

public class BaseResponseDto {

	private ResponseTypeEnum responseType;
	/**
	 * Starts as FAIL, so a response counts as a success only if a handler sets the status
	 * explicitly.
	 */
	private ResponseStatusEnum status = ResponseStatusEnum.FAIL;
	private String statusMessage;
	private String token;
	private String signedDataList;

	public BaseResponseDto(ResponseTypeEnum argResponseType) {
		this.responseType = argResponseType;
	}

	public ResponseTypeEnum getResponseType() {
		return responseType;
	}

	public ResponseStatusEnum getStatus() {
		return status;
	}

	public void setStatus(ResponseStatusEnum status) {
		this.status = status;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getSignedDataList() {
		return signedDataList;
	}

	public void setSignedDataList(String signedDataList) {
		this.signedDataList = signedDataList;
	}
}
