/*
 * Encodes a login by user id. After setting the uri, it pushes the id as int64, then platform, an
 * int timestamp, device and version strings, network type, the SDK version and a trailing extra
 * string, in field order.
 */
package unnamed;

public class UidLoginRequest extends ProtoPacket {
	public long userId;
	public short platform;
	public int timestamp;
	public String deviceModel;
	public String osVersion;
	public String appVersion;
	public short networkType;
	public String sdkVersion;
	public String extra;
	
	public UidLoginRequest() {
		userId = 0;
		platform = 0;
		timestamp = 0;
		deviceModel = null;
		osVersion = null;
		appVersion = null;
		networkType = 0;
		sdkVersion = null;
		extra = null;
	}

	@Override
	public byte[] marshall() {
		setUri(0x30001);
		pushInt64(userId);
		pushShort(platform);
		pushInt(timestamp);
		pushString16(deviceModel);
		pushString16(osVersion);
		pushString16(appVersion);
		pushShort(networkType);
		pushString16(sdkVersion);
		pushString16(extra);
		return super.marshall();
	}
}
