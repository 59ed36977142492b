package unnamed;

public interface PacketHandler {
	public void handle(Packet packet);
}
