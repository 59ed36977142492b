package unnamed;

/**
 * Int appId and count with showType and eliminateType.
 */
public class MicroAppNotifier {
    public int appId;
    public int count;
    public String showType;
    public String eliminateType;
}
