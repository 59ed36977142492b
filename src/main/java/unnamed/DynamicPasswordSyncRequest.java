package unnamed;

/**
 * Asks the dynamic password controller to fetch the seed of the dynamic password from the server.
 */
public class DynamicPasswordSyncRequest {
}
