/*
 * Plain holder for one file's name, timestamp and size, with a one-line text form.
 */
package unnamed;

public class FileInfo4 {
    public String fileName;
    public long timestamp;
    public long size;


    @Override
    public String toString() {
        return "name=" + fileName + "  time=" + timestamp + "  size=" + size;
    }
}
