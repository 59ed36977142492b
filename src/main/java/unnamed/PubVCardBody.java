package unnamed;

/**
 * The body of a public-account card message (type 10): the shared user's or account's uid, name
 * and account, and its type and sub type.
 */
public class PubVCardBody {
    public long uid = 0;
    public String name = "";
    public String account = "";
    public short type = 0;
    public short subtype = 0;
}
