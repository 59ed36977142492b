/*
 * Describes a calendar entry with start and end as 64-bit values, five text fields and a calendar
 * id. marshall sets the uri, then writes the two longs, the five strings and the id last.
 * unmarshall reads in the same order, so calendarId sits after all the strings on the wire.
 */
package unnamed;

public class PPubCalendarInfo extends ProtoPacket {
	// dtstart
	public long dtstart;
	//dtend
	public long dtend;
	// summary
	public String summary;
	// location
	public String location;
	// trigger
	public String trigger;
	// participant
	public String participant;
	// remark
	public String remark;

	/**
	 * Kept after the remark string in both directions, so moving it means changing marshall and
	 * unmarshall together.
	 */
	public long calendarId;

	public PPubCalendarInfo() {

	}

	@Override
	public byte[] marshall() {
		setUri(26869785);
		pushInt64(dtstart);
		pushInt64(dtend);
		pushString16(summary);
		pushString16(location);
		pushString16(trigger);
		pushString16(participant);
		pushString16(remark);
		pushInt64(calendarId);
		return super.marshall();
	}

	@Override
	public void unmarshall(byte[] bytes) {
		super.unmarshall(bytes);
		dtstart = popInt64();
		dtend = popInt64();
		summary = popString16();
		location = popString16();
		trigger = popString16();
		participant = popString16();
		remark = popString16();
		calendarId = popInt64();
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("PPubCalendarInfo{");
		// Numbers are quoted here, so an unset entry prints dtstart='0'.
		sb.append("dtstart='").append(dtstart).append('\'');
		sb.append(", dtend='").append(dtend).append('\'');
		sb.append(", summary='").append(summary).append('\'');
		sb.append(", location='").append(location).append('\'');
		sb.append(", trigger='").append(trigger).append('\'');
		sb.append(", participant='").append(participant).append('\'');
		sb.append(", remark='").append(remark).append('\'');
		sb.append(", calendarID='").append(calendarId).append('\'');
		sb.append('}');
		return sb.toString();
	}
}
