package unnamed;

/**
 * 下载额外数据
 */
public class DownloadInfo {

    /**
     * 资源URL
     */
    public String url;

    /**
     * 下载好的文件名称
     */
    public String fileName;

    /**
     * 下载结果状态.
     */
    public int status;
}
