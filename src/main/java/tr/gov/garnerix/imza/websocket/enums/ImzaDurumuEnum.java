/*
 * Result of a signing attempt: SUCCESS or FAIL, with no attached code.
 */
package tr.gov.garnerix.imza.websocket.enums;

public enum ImzaDurumuEnum {
	SUCCESS,
	FAIL
}
