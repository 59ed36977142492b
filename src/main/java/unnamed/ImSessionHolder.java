package unnamed;

/**
 * Holds the manager passed at construction; nothing here reads it.
 */
public class ImSessionHolder {

    private ImManager imSession = null;

    public ImSessionHolder(ImManager imSession) {
        this.imSession = imSession;
    }
}
