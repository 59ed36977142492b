/*
 * Decodes a registration reply: an int result code, an int64 user id, then token and message as
 * string16 fields.
 */
package unnamed;

public class RegisterResponse extends ProtoPacket {
	public int resultCode;
	public long userId;
	public String token;
	public String message;
	
	public RegisterResponse() {
		resultCode = 0;
		userId = 0;
		token = null;
		message = null;
	}
	
	@Override
	public void unmarshall(byte[] b) {
		super.unmarshall(b);
		resultCode = popInt();
		userId = popInt64();
		token = popString16();
		message = popString16();
	}	
}
