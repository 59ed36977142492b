package unnamed;

/**
 * The body of a public-account file message (type 8): the local path, file name and format, size
 * in bytes, the download url and its access token.
 */
public class FileMsgArgs {
    public String path = "";
    public String name = "";
    public String format = "";
    public int size = 0;
    public String token = "";
    public String url = "";
}
