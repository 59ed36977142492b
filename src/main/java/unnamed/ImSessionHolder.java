/*
 * Holds the ImClient given at construction; nothing in this class reads it.
 */
package unnamed;

public class ImSessionHolder {

    private ImClient imSession = null;

    public ImSessionHolder(ImClient imSession) {
        this.imSession = imSession;
    }
}
