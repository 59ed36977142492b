package unnamed;

/**
 * The body of a multi-link message (type 7): the number of links and their content.
 */
public class ErrorInfo {
    public short count = 0;
    public String content = "";
}
