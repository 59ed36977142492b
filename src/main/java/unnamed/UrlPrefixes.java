package unnamed;

/**
 * The addresses by which the pages of the app's web view call into the app ("mtxm:" links): the
 * page loads one, and a UrlHandler runs the action instead of loading it.
 */
public class UrlPrefixes {
    public static final String CLOSE = "mtxm://close?";
    public static final String MENU = "mtxm://menu";
    public static final String SHOW_PROGRESS = "mtxm://showProgress";
    public static final String HIDE_PROGRESS = "mtxm://hideProgress";
    public static final String AUTH = "mtxm://auth";
    public static final String location = "mtxm://location";
    public static final String record = "mtxm://record";
    public static final String choosePhoto = "mtxm://choosePhoto";
    public static final String pickImage = "mtxm://pickImage";
    public static final String scanQr = "mtxm://scanQr";
    public static final String openUri = "mtxm://openUri";
    public static final String profile = "mtxm://profile";
    public static final String browser = "mtxm://browser";
    public static final String selectUser = "mtxm://selectUser";
}
