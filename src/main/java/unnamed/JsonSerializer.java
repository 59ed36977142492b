/*
 * Turns event parameters and upload payloads into the JSON text the tracker stores and posts.
 */
package unnamed;

public interface JsonSerializer {

    String serialize(Object object);

}
