/*
 * Signing request with no fields of its own; all of its data comes from BaseRequestDto.
 */
package tr.gov.garnerix.imza.websocket.dto;

public class DocumentSignerRequestDto extends BaseRequestDto {
}
