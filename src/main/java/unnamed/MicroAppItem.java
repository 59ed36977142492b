package unnamed;

/**
 * One micro app of the user's app list, as read from the micro app table. type "h5" opens uri in
 * the web view, "native" hands uri to the app's own screens.
 */
public class MicroAppItem {
    public int id;
    public String name;
    public String icon;
    public String type;
    public String uri;
    public int priority;
    /** Shows the "new" mark until the app is first opened. */
    public boolean isNew;
    /** Badge figure; shown as a number or a dot depending on showType. */
    public int count;
    /** "number" or "point". */
    public String showType;
    /** "click": the badge goes away when the app is opened. */
    public String eliminateType;

    public boolean isWebApp() {
        return "h5".equals(type);
    }

    public boolean isNativeApp() {
        return "native".equals(type);
    }
}
