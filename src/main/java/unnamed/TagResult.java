package unnamed;

/**
 * The push server's answer to an app's tag request, for TagResultHandler to pass to that app.
 */
public class TagResult implements Packet {
    private String tags;
    private String targetPackage;

    public String getTags() {
        return tags;
    }

    public String getTargetPackage() {
        return targetPackage;
    }
}
