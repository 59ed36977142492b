/*
 * Message body for a shared link: text content, link target, image reference and title, each with
 * its own setter.
 */
package unnamed;

public class LinkBody implements MessageBody2 {
	public String content;
	public String link;
	public String image;
	public String title;
	public void setTitle(String title) {
		this.title = title;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setLink(String link) {
		this.link = link;
	}
}
