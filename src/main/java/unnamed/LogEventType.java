package unnamed;

/**
 * Chooses whether an AsyncLogEvent starts or ends a timing in StatService.
 */
public enum LogEventType{
    START,
    END
}
