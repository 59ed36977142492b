/*
 * Message body holding plain text plus a type string; only text has accessors.
 */
package unnamed;

public class TextBody implements MessageBody2 {
	public String text;
	public String type;
	
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
}
