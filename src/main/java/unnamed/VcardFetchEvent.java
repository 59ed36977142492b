package unnamed;

/**
 * Posted after login: asks VcardManager to fetch the own leader and feedback uids from the server.
 */
public class VcardFetchEvent {
}
