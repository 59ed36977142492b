/*
 * Holds process-wide session values for the current user, such as user id, token and channel, in a
 * lazily created singleton. Only userId, token and channel can be changed through the methods
 * shown; the other fields keep their defaults.
 */
package unnamed;

public class SessionInfo {
    private static SessionInfo instance = null;

    private long userId = 0;
    private String token = null;
    private int  platform = 0;
    private boolean debug = false;
    private String deviceId = null;
    private String channel = null;
    private String version = null;
    private String appVersion = null;
    private double latitude = 0;
    private double longitude = 0;
    private boolean locationValid = false;

    public static SessionInfo getInstance() {
        // Returns without locking once the instance exists; the null check is repeated inside the
        // lock so racing first callers build only one instance.
        if (instance != null) {
            return instance;
        }

        synchronized (SessionInfo.class) {

            if (instance == null) {
                instance = new SessionInfo();
            }
        }

        return instance;
    }

    private SessionInfo() {

    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getUserId() {
        return userId;
    }

    public void setToken(String token) { this.token = token; }

    public void setChannel(String channel) {
        this.channel = channel;
    }
}
