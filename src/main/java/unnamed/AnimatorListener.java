package unnamed;

/**
 * Receives start, end and cancel callbacks from an Animator.
 */
public interface AnimatorListener {

    void onStart(Animator animation);

    void onEnd(Animator animation);

    void onCancel(Animator animation);

}
