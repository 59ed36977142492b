package unnamed;

/**
 * The push server's acknowledgement; KeepAliveHandler takes it as a sign that the link is alive.
 */
public class AckMessage implements Packet {
}
