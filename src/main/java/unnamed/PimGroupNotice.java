/*
 * Holds a group notification under URI 0x191001C: the toGuid value, an int type, a string payload
 * and a timestamp. Only unmarshall fills the private fields. Getters expose every field except
 * cts, which appears only in the wire form and in toString.
 */
package unnamed;

//群通知
public class PimGroupNotice extends ProtoPacket {
  private long   toGuid;
  private int    type;
  private String data;
  private long   cts;

  public PimGroupNotice() {
  }

  public long getToGuid() {
    return toGuid;
  }

  public int getType() {
    return type;
  }

  public String getData() {
    return data;
  }

  @Override
  public byte[] marshall() {
    setUri(0x191001C);
    pushInt64(toGuid);
    pushInt(type);
    pushString16(data);
    pushInt64(cts);
    return super.marshall();
  }

  @Override
  public void unmarshall(byte[] bytes) {
    super.unmarshall(bytes);
    toGuid = popInt64();
    type = popInt();
    data = popString16();
    // The timestamp is the last field, after the string data.
    cts = popInt64();
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("PIMGroupNotice{");
    sb.append("toGuid=").append(toGuid);
    sb.append(", type=").append(type);
    sb.append(", data='").append(data).append('\'');
    sb.append(", cts=").append(cts);
    sb.append('}');
    return sb.toString();
  }
}
