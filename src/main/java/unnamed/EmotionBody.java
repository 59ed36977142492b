/*
 * A message body that holds an emotion's name, type and category as public fields.
 */
package unnamed;

public class EmotionBody implements MessageBody2 {
    public String name;
    public String type;
    public String category;
}
