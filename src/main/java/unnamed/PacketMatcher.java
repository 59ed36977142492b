package unnamed;

public interface PacketMatcher {
	public boolean matches(Packet packet);
}
