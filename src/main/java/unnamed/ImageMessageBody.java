package unnamed;

/**
 * Content of a collected message other than text: the image fields of a collected picture, and the
 * raw text1 to text7 columns of a collected row.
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

    /** Server-side names of the image fields, as ImageCollectHandler sends them. */
    public String normal;
    public String imgPath;
    public String originPath;
    public String bigImgPath;

    public String text1;
    public String text2;
    public String text3;
    public String text4;
    public String text5;
    public String text6;
    public String text7;
}
