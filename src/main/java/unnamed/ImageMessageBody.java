package unnamed;

/**
 * Content of a collected message other than text: the image fields of a collected picture, as
 * ImageCollectHandler sends them and the collection list reads them back from its columns.
 */
public class ImageMessageBody {
    public String thumbnailUrl;
    public String normalUrl;
    public String originUrl;
    public String localPath;
    public String thumbnailPath;
    public String filePath;
    public String type;
    public String extra;

    /** The paths that ImageCollectHandler sends besides the URLs. */
    public String imgPath;
    public String originPath;
    public String bigImgPath;
}
