/*
 * Holder wrapping a single token string.
 */
package unnamed;

public class TokenHolder {
    public String token;
}
