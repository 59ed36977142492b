package unnamed;

/**
 * Receives start, end and cancel callbacks from an Animation.
 */
public interface AnimatorListener {

    void onStart(Animation animation);

    void onEnd(Animation animation);

    void onCancel(Animation animation);

}
