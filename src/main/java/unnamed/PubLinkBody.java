/*
 * Plain holder for a link's title, URL, text and icon strings.
 */
package unnamed;

/**
 * 描述： 用于显示text信息的类
 */
public class PubLinkBody {
    public String title;
    public String url;
    public String text;
    public String icon;
}
