package unnamed;

public class MessageMatcher implements PacketMatcher {
	
	@Override
	public boolean matches(Packet packet) {
		return packet instanceof NotificationMessage;
	}
	
}
