package unnamed;

public interface PubListener {
}
