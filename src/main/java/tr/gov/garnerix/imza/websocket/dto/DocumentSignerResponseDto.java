/*
 * Signing reply whose type tag comes from the caller, such as the LOGIN_RESPONSE or SIGN_RESPONSE
 * values that SignerController passes to SignerService.
 */
package tr.gov.garnerix.imza.websocket.dto;

import tr.gov.garnerix.imza.websocket.enums.ResponseTypeEnum;

public class DocumentSignerResponseDto extends BaseResponseDto {

	public DocumentSignerResponseDto(ResponseTypeEnum argResponseType) {
		super(argResponseType);
	}
	
}
