package unnamed;

/**
 * The body of a multi-link message (type 7): the number of links and their content.
 */
public class ImMultiLinkInfo {
    public short count = 0;
    public String content = "";
}
