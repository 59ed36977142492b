package unnamed;

/**
 * Receives start, end and cancel callbacks from an Animation2.
 */
public interface AnimatorListener {

    void onStart(Animation2 animation);

    void onEnd(Animation2 animation);

    void onCancel(Animation2 animation);

}
