/*
 * Event carrying only a token for TurnoverTask; toString omits the token.
 */
package unnamed;

public class TurnoverRequest {
    public String token;
    @Override
    public String toString() {
        return "TurnoverRequest";
    }
}
