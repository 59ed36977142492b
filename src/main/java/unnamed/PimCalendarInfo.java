/*
 * Serialises a calendar entry under URI 0x191000D: start and end times, five text fields (summary,
 * location, trigger, participant and remark) and a calendar id. marshall writes the two 64-bit
 * times first, then the strings, then the id. unmarshall pops in exactly that sequence, so a new
 * field must go at the same position in both methods.
 */
package unnamed;

//日历协议
public class PimCalendarInfo extends ProtoPacket {
  public long  dtStart;         // 开始时间
  public long  dtEnd;           // 结束时间
  public String summary;    // 内容
  public String location;   // 位置
  public String trigger;    // 提示方式
  public String participant;// 与会人
  public String remark;     // 备注
  public long   calendarId;   // 日历id

  @Override
  public byte[] marshall() {
    setUri(0x191000D);
    pushInt64(dtStart);
    pushInt64(dtEnd);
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
    dtStart = popInt64();
    dtEnd = popInt64();
    summary = popString16();
    location = popString16();
    trigger = popString16();
    participant = popString16();
    remark = popString16();
    // The id is the last value on the wire, after all five strings, and does not sit next to the
    // two times.
    calendarId = popInt64();
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("PIMCalendarInfo{");
    sb.append("dtstart='").append(dtStart).append('\'');
    sb.append(", dtend='").append(dtEnd).append('\'');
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
