package unnamed;

/**
 * The body of a public-account voice message (type 2): the local file, codec, duration in
 * seconds, server stamp, the download url and its access token.
 */
public class PubAudioInfo {
    public String filePath = "";
    public short codec = 0;
    public short duration = 0;
    public long stamp = 0;
    public String url = "";
    public String token = "";
}
