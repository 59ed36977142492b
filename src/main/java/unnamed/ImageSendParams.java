package unnamed;

/**
 * The body of a picture message (type 4): the local file and its thumbnail, the server url and
 * keys of the normal and original picture, the frame size, the format (file extension), whether
 * the original is sent uncompressed, and the flag and extra the record keeps.
 */
public class ImageSendParams {
    public String localPath = "";
    public String thumbPath = "";
    public String remoteUrl = "";
    public String remoteKey = "";
    public String originalKey = "";
    public String extra = "";
    public String format = "";
    public int width = 0;
    public int height = 0;
    public boolean skipCompress = false;
    public int flag = 0;
}
