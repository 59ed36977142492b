package unnamed;

public class AckMatcher implements PacketMatcher {
	
	@Override
	public boolean matches(Packet packet) {
		return packet instanceof AckMessage;
	}
	
}
