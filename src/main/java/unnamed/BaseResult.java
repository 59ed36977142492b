package unnamed;

/**
 * Base for the results that controllers post on the event buses; status stays null until a
 * producer sets it.
 */
public class BaseResult {
    public ResultStatus status;
}
