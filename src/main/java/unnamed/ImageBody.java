package unnamed;

/**
 * The body of a public-account picture message (type 4): the local file and its thumbnail, the
 * server urls of thumbnail, normal and original picture with their access token, the frame and
 * original size, the file extension of an existing file, and gif (sent as is, uncompressed).
 */
public class ImageBody {
    public String localPath = "";
    public String thumbnailPath = "";
    public String thumbnail = "";
    public String normal = "";
    public String original = "";
    public String token = "";
    public int width = 0;
    public int height = 0;
    public int originSize = 0;
    public String existingName = "";
    public boolean gif = false;
}
