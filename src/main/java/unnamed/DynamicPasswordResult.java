package unnamed;

/**
 * Outcome of a dynamic password sync; needsSync is set only for rescode 16.
 */
public class DynamicPasswordResult extends BaseResult {
    public String password;
    public long uid;
    public boolean needsSync = false;
}
