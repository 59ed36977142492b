package unnamed;

/**
 * Base for results; status stays null until a producer sets it.
 */
public class BaseResult2 {
    public ResultStatus2 status;
}
