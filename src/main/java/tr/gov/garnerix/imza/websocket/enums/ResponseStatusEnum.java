/*
 * Response status, with each constant paired to an integer code: SUCCESS is 1 and FAIL is 0.
 */
package tr.gov.garnerix.imza.websocket.enums;

public enum ResponseStatusEnum
{
	SUCCESS(1),
	FAIL(0);

	private Integer value;

	ResponseStatusEnum(Integer argValue)
	{
		value = argValue;
	}

	public Integer getValue()
	{
		return value;
	}
}
