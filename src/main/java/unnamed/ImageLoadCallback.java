package unnamed;

/**
 * Told on the main thread whether an ImageLoader request reached its ImageView.
 */
public interface ImageLoadCallback {

    void onLoadSuccess();

    void onLoadFailed();
}
