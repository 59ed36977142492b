package unnamed;

/**
 * The body of a multi-link message (type 7): the number of links and their content.
 */
public class NumberedBody implements MessageBody2 {
    public short num;
    public String content;
}
