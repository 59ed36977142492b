/*
 * Decodes a login reply: an int result code, an int64 user id, then nickname and avatar URL as
 * string16 fields.
 */
package unnamed;

public class LoginResponse extends ProtoPacket {
	public int resultCode;
	public long userId;
	public String nickname;
	public String avatarUrl;
	
	public LoginResponse() {
		resultCode = 0;
		userId = 0;
		nickname = null;
		avatarUrl = null;
	}
	
	@Override
	public void unmarshall(byte[] data) {
		super.unmarshall(data);
		resultCode = popInt();
		userId = popInt64();
		nickname = popString16();
		avatarUrl = popString16();
	}
}
