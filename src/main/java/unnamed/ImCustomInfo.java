package unnamed;

/**
 * size is stored as a String, not as a number.
 */
public class ImCustomInfo {
    // 名称
    public String name;
    // 文件md5
    public String md5;
    // 文件大小
    public String size;
    // 文件链接
    public String url;
    // 文件类型
    public String mime;
}
