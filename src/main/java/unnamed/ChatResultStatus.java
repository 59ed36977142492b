/*
 * Two-valued status, SUCESS or ERROR, held by ChatMessageResult.
 */
package unnamed;

public enum ChatResultStatus {

    SUCESS,
    ERROR

}
