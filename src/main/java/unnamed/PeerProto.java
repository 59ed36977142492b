/*
 * Holds a file's size, name, path, type and flag.
 */
package unnamed;

public class PeerProto {
    public long fileSize;
    public String fileName;
    public String filePath;
    public short fileType;
    public short fileFlag;
}
