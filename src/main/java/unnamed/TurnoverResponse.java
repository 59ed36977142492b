/*
 * Result posted by AccountController.onTurnoverResult, with code and message.
 */
package unnamed;

public class TurnoverResponse {
    public int resCode;
    public String msg;

    @Override
    public String toString() {
        return "TurnoverResponse,rescode=" + this.resCode + ",msg=" + this.msg;
    }
}
