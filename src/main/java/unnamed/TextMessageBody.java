/*
 * MessageBody subtype that carries plain text in its single text field.
 */
package unnamed;

public class TextMessageBody extends MessageBody {

    public String text;
}
