package unnamed;

/**
 * The body of a public-account custom message (type 13), as PPubCustomInfo carries it.
 */
public class CustomMsgArgs {
    public String templateName = "";
    public String contentTitle = "";
    public String content = "";
    public String linkName = "";
    public String link = "";
}
