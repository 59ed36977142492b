/*
 * Holds the reply to sending a group message: message uuid, message id, timestamp, result code and
 * device type, under URI 0x1910004. Only unmarshall assigns the private fields, and every field
 * has a getter, so callers decode a reply first and then read its values.
 */
package unnamed;

//群消息回复
public class PimSendGroupMsgRes extends ProtoPacket {

  private String msgUuid;      // 消息的uuid
  private long   msgId;        // 消息编号
  private long   cts;          // 消息时间戳
  private int    resCode;      // 状态码
  private byte   deviceType;   // 设备类型

  public PimSendGroupMsgRes() {
  }

  public String getMsgUuid() {
    return msgUuid;
  }

  public long getMsgId() {
    return msgId;
  }

  public long getCts() {
    return cts;
  }

  public int getResCode() {
    return resCode;
  }

  public byte getDeviceType() {
    return deviceType;
  }

  @Override
  public byte[] marshall() {
    setUri(0x1910004);
    pushString16(msgUuid);
    pushInt64(msgId);
    pushInt64(cts);
    pushInt(resCode);
    pushByte(deviceType);
    return super.marshall();
  }

  @Override
  public void unmarshall(byte[] bytes) {
    super.unmarshall(bytes);
    // The pops follow marshall's push order: a string, two 64-bit values, a 32-bit code, then the
    // byte.
    msgUuid = popString16();
    msgId = popInt64();
    cts = popInt64();
    resCode = popInt();
    deviceType = popByte();
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("PIMSendGroupMsgRes{");
    sb.append("msgUuid='").append(msgUuid).append('\'');
    sb.append(", msgId=").append(msgId);
    sb.append(", cts=").append(cts);
    sb.append(", rescode=").append(resCode);
    sb.append(", deviceType=").append(deviceType);
    sb.append('}');
    return sb.toString();
  }
}
