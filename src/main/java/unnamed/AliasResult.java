package unnamed;

/**
 * The push server's answer to an app's alias request, for AliasResultHandler to pass to that app.
 */
public class AliasResult implements Packet {
    private String result;
    private String targetPackage;

    public String getResult() {
        return result;
    }

    public String getTargetPackage() {
        return targetPackage;
    }
}
