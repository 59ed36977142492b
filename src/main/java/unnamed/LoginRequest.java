/*
 * Encodes a login request: after setting its uri it pushes account, password, device id and token
 * as string16, then type, version and channel, then two extra strings. The push order is the wire
 * order.
 */
package unnamed;

public class LoginRequest extends ProtoPacket {
	public String account;
	public String password;
	public String deviceId;
	public String token;
	public short clientType;
	public int clientVersion;
	public short channel;
	public String extra1;
	public String extra2;
	
	public LoginRequest() {
		account = null;
		password = null;
		deviceId = null;
		token = null;
		clientType = 0;
		clientVersion = 0;
		channel = 0;
		extra1 = null;
		extra2 = null;
	}
	
	@Override
	public byte[] marshall() {
		setUri(0x30004);
		
		pushString16(account);
		pushString16(password);
		pushString16(deviceId);
		pushString16(token);
		pushShort(clientType);
		pushInt(clientVersion);
		pushShort(channel);
		pushString16(extra1);
		pushString16(extra2);
		
		return super.marshall();
	}
}
