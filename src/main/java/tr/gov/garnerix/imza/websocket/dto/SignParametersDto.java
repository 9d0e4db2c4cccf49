/*
 * Holds the decoded signing parameters: a signer identifier, a signer-check flag, an ISO date-time
 * string and the items to sign. The items are kept both as a raw string and as a list, and this
 * class never converts one into the other. getLocalDateTime parses signingDateTime, and the
 * Calendar and compact-string views are both built from that result.
 */
package tr.gov.garnerix.imza.websocket.dto;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalQueries;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import tr.gov.garnerix.imza.websocket.util.StringUtils;

public class SignParametersDto {
	private String signerTc;
	/**
	 * Defaults to TRUE, so the check applies unless the payload turns it off.
	 */
	private Boolean signerCheck = Boolean.TRUE;
	private String signingDateTime;
	/**
	 * Raw form of the item list; dataToSignListAsList is filled separately by whoever decodes it.
	 */
	private String dataToSignList;
	private List<FilesToSignDto> dataToSignListAsList;

	public String getSignerTc() {
		return signerTc;
	}

	public void setSignerTc(String signerTc) {
		this.signerTc = signerTc;
	}

	public Boolean getSignerCheck() {
		return signerCheck;
	}

	public void setSignerCheck(Boolean signerCheck) {
		this.signerCheck = signerCheck;
	}

	public String getSigningDateTime() {
		return signingDateTime;
	}

	public void setSigningDateTime(String signingDateTime) {
		this.signingDateTime = signingDateTime;
	}

	public String getDataToSignList() {
		return dataToSignList;
	}

	public void setDataToSignList(String dataToSignList) {
		this.dataToSignList = dataToSignList;
	}

	public List<FilesToSignDto> getDataToSignListAsList() {
		return dataToSignListAsList;
	}

	public void setDataToSignListAsList(List<FilesToSignDto> dataToSignListAsList) {
		this.dataToSignListAsList = dataToSignListAsList;
	}
	
	public Boolean isSignerCheck() {
		return getSignerCheck();
	}

	/**
	 * Parses signingDateTime twice: once for the local wall-clock fields and once for any zone or
	 * offset. With "+03:00" the Calendar uses that offset; with no zone it uses GMT. The Calendar
	 * starts at the current instant, and set() overwrites year through second, with the month made
	 * zero-based, so MILLISECOND keeps the current value. A null or malformed string throws before
	 * anything is built.
	 */
	public Calendar getSigningDateTimeAsDate() {
		LocalDateTime now = getLocalDateTime();
		// TemporalQueries.zone returns the zone ID or, failing that, the offset, and null when the
		// text carries neither.
		ZoneId zone = DateTimeFormatter.ISO_DATE_TIME.parse(this.signingDateTime).query(TemporalQueries.zone());
		Calendar result = Calendar.getInstance(TimeZone.getTimeZone(zone != null ? zone : ZoneId.of("GMT")));
		if (now != null) result.set(now.getYear(), now.getMonthValue() - 1, now.getDayOfMonth(), now.getHour(), now.getMinute(), now.getSecond());
		return result;
	}
	
	/**
	 * Joins the year with month, day, hour, minute and second, each passed through padLeftZeros
	 * with width 2, and puts no separators between them. It throws on a null or unparsable
	 * signingDateTime.
	 */
	public String getLocalDateTimeAsString() {
		LocalDateTime now = getLocalDateTime();
		StringBuilder builder = new StringBuilder();
		builder.append(now.getYear());
		builder.append(StringUtils.padLeftZeros(now.getMonthValue(), 2));
		builder.append(StringUtils.padLeftZeros(now.getDayOfMonth(), 2));
		builder.append(StringUtils.padLeftZeros(now.getHour(), 2));
		builder.append(StringUtils.padLeftZeros(now.getMinute(), 2));
		builder.append(StringUtils.padLeftZeros(now.getSecond(), 2));
		return builder.toString();
	}
	
	/**
	 * ISO_DATE_TIME accepts text with or without an offset or zone, but LocalDateTime keeps only
	 * the local fields and drops the zone.
	 */
	public LocalDateTime getLocalDateTime() {
		return LocalDateTime.parse(this.signingDateTime, DateTimeFormatter.ISO_DATE_TIME);
	}
}
