package unnamed;

/**
 * A public account's profile as sent up to the server (passport, description, menu feature,
 * avatar), and the header summary of one of its messages.
 */
public class PubInfo {
    public long pubUid;
    public String passport;
    public String description;
    public long uts;
    public int menuFeature;
    public int cid;
    public String avatarUrl;
    public int sessionType;
    public String msgUuid;
    public long toUid;
    public int msgType;
    public long cts;
    public String extension;
    public String fromName;
    public int status;
}
