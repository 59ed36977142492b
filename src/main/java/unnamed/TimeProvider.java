package unnamed;

/**
 * The clock that dynamic passwords are counted on.
 */
public class TimeProvider {

    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
