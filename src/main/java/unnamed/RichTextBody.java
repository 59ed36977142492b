/*
 * Message body for rich text with a link, tag, title and link description.
 */
package unnamed;

public class RichTextBody implements MessageBody2 {
	public String link;
	public String tag;
	public String content;
	public String title;
	public String linkDescription;

	@Override
	public String toString() {
		return "conent__" + content + "link__" + link + "linkDescription__"
				+ linkDescription;
	}
}
