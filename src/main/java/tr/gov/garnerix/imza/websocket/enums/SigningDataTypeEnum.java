/*
 * Says whether the content to sign is raw bytes or an already computed hash.
 */
package tr.gov.garnerix.imza.websocket.enums;

public enum SigningDataTypeEnum
{
	BYTEARRAY,
	HASH
}
