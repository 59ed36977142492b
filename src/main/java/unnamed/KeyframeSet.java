package unnamed;

import android.animation.TypeEvaluator;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The keyframes of one animated value, in rising fraction order, with the interpolator of the
 * whole set and an optional evaluator between two values. Subclasses give the value at a
 * fraction.
 */
abstract class KeyframeSet implements Cloneable {
    final int keyframeCount;
    final ArrayList<Keyframe> keyframes;
    Interpolator timeInterpolator;
    TypeEvaluator evaluator;

    KeyframeSet(Keyframe... keyframes) {
        this.keyframeCount = keyframes.length;
        this.keyframes = new ArrayList<Keyframe>(Arrays.asList(keyframes));
    }

    public abstract KeyframeSet cloneSet();

    public abstract Object getValue(float fraction);
}
