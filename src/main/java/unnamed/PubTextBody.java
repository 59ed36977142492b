package unnamed;

/**
 * The body of a public-account text message (type 1): the text, its font (title), font size
 * (subType) and whether it is bold (flag).
 */
public class PubTextBody {
    public String text = "";
    public String title = "";
    public int subType = 0;
    public boolean flag = false;
}
