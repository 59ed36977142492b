/*
 * The two possible outcomes of a send: success or error.
 */
package unnamed;

public enum SendStatus {
    SUCESS, ERROR
}
