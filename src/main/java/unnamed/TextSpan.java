/*
 * Text fragment with font name, font size and bold flag, usable as a message body.
 */
package unnamed;

public class TextSpan implements MessageBody2 {
	public String text;
	public String fontName;
	public int fontSize;
	public boolean bold;
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
}
