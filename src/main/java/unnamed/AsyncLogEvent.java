package unnamed;

/**
 * Payload that starts or ends a timing in StatService, START by default.
 */
public class AsyncLogEvent extends Payload {
    public String label;
    public LogEventType type = LogEventType.START;
}
