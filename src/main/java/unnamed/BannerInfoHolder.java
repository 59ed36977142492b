package unnamed;

/**
 * Carries one BannerInfo reference, null until a caller sets it.
 */
public class BannerInfoHolder {
    public BannerInfo eventInfo;
}
