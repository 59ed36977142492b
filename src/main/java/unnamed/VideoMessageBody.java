package unnamed;

/**
 * Plain field holder with no behaviour of its own.
 */
public class VideoMessageBody {

    public String key;
    public String value;
    public String label;
    public String description;
    public short kind;
    public short level;
    public long updatedAt;
    public int state;
    public int flags;

}
