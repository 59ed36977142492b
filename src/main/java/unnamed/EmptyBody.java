/*
 * A MessageBody2 with no fields, serializable through the interface.
 */
package unnamed;

public class EmptyBody implements MessageBody2 {
}
