package unnamed;

/**
 * Constants are referenced by name, so renaming SUCESS changes every caller.
 */
public enum ResultStatus2 {

    SUCESS,
    ERROR

}
