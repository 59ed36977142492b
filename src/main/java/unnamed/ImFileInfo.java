package unnamed;

/**
 * Plain holder; duration is its only numeric field and starts at 0.
 */
public class ImFileInfo {
    // 名称
    public String name;
    // 文件类型
    public String type;
    // 文件链接
    public String url;
    // 文件持续时间
    public int duration;
    // 文件的缩略图链接
    public String thumbUrl;
    // 文件扩展字段
    public String extra;
}
