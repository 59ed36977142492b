package unnamed;

/**
 * Told when its tab of a RadioTitleBar becomes the checked one.
 */
public interface CheckListener {
    void onChecked();
}
