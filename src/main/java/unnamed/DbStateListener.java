package unnamed;

/**
 * Told when a database upgrade starts and when it finishes; the argument names the database
 * ("im" for the message store).
 */
public interface DbStateListener {

    void onUpgradeStart(String db);

    void onUpgradeFinish(String db);
}
