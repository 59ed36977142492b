/*
 * A Serializable holder for a scope list, a long expirationIn and a message; the list starts null
 * rather than empty.
 */
package unnamed;

import java.io.Serializable;
import java.util.List;

public class AuthData implements Serializable {
    public List<String> scopes;
    public long expirationIn;
    public String message;
}
