package unnamed;

/**
 * Three lifecycle hooks with no defaults, so an implementer must supply all three.
 */
public interface LifecycleListener {

    void onCreate2();

    void onResume2();

    void onPause2();
}
