package unnamed;

/**
 * Asks for a request to one of the app's web APIs, from a link that names the API's path and its
 * parameters (JSON text), on behalf of the logged-in user, named by login name.
 */
public class VolleyRequest {
    public String path;
    public String params;
    public String userId;
}
