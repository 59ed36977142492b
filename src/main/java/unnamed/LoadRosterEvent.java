package unnamed;

/**
 * Posted on the background bus to ask BizRosterManager to refresh the business roster from the
 * server.
 */
public class LoadRosterEvent {
}
