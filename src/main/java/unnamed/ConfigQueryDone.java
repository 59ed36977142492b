package unnamed;

/**
 * Posted by ConfigController once the user's configuration has been loaded from the server.
 */
public class ConfigQueryDone {
}
