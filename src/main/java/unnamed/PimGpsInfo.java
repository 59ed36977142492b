/*
 * Carries a GPS position under URI 0x1910011 as two 32-bit integer coordinates and a place name,
 * marshalled and unmarshalled in the order latitude, longitude, name.
 */
package unnamed;

//GPS位置信息
public class PimGpsInfo extends ProtoPacket {
  /**
   * The coordinates are stored and sent as plain ints, and no scaling happens here.
   */
  public int latitude;
  public int longitude;
  public String name;

  @Override
  public byte[] marshall() {
    setUri(0x1910011);
    pushInt(latitude);
    pushInt(longitude);
    pushString16(name);
    return super.marshall();
  }

  @Override
  public void unmarshall(byte[] bytes) {
    super.unmarshall(bytes);
    latitude = popInt();
    longitude = popInt();
    name = popString16();
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("PIMGPSInfo{");
    sb.append("latitude='").append(latitude).append('\'');
    sb.append(", longitude='").append(longitude).append('\'');
    sb.append(", name='").append(name).append('\'');
    sb.append('}');
    return sb.toString();
  }
}
