/*
 * Holds one event entry as a pair of name and value strings.
 */
package unnamed;

public class ChatKitEventInfo {
    public String name;
    public String value;
}
