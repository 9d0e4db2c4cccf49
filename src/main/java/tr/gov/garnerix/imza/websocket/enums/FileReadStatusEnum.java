/*
 * Outcome of reading a file, with two values: Success or Error.
 */
package tr.gov.garnerix.imza.websocket.enums;

public enum FileReadStatusEnum
{
	Success,
	Error
}
