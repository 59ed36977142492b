package unnamed;

/**
 * A page of the message-helper picker; told when an entry is taken out of the selection elsewhere,
 * so it unchecks its own row for that id.
 */
public interface SelectListener {

    void unselect(long id);
}
