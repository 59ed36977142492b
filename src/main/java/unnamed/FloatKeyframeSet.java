/*
 * Computes a float at an animation fraction from an ordered set of float keyframes. With exactly
 * two keyframes it caches their values once, applies the set's time interpolator and blends across
 * the whole range. With more, it finds the interval around the fraction and blends inside it,
 * extending the first or last interval when the fraction is at or beyond 0 or 1. An evaluator,
 * when set, replaces plain linear blending in each branch.
 */
package unnamed;

import android.view.animation.Interpolator;

import java.util.ArrayList;

class FloatKeyframeSet extends KeyframeSet {

    /**
     * Tracks whether the start value, end value and value range have been calculated yet.
     */
    private boolean needsInit = true;

    private float startValue;
    private float endValue;
    private float valueRange;

    @Override
    public KeyframeSet cloneSet() {
        return copy();
    }

    @Override
    public Object clone() {
        return copy();
    }

    public FloatKeyframeSet copy() {
        ArrayList<Keyframe> keyframes = this.keyframes;
        int numKeyframes = this.keyframes.size();
        FloatKeyframe[] newKeyframes = new FloatKeyframe[numKeyframes];
        for (int i = 0; i < numKeyframes; ++i) {
            // Each keyframe is copied through its own copy method, so the new set shares no
            // keyframe objects with this one.
            newKeyframes[i] = (FloatKeyframe) keyframes.get(i).copy();
        }
        return new FloatKeyframeSet(newKeyframes);
    }

    public FloatKeyframeSet(FloatKeyframe... keytimes) {
        super(keytimes);
    }

    @Override
    public Object getValue(float fraction) {
        return getInterpolatedValue(fraction);
    }

    public float getInterpolatedValue(float fraction) {
        // With start 2, end 6 and fraction 0.25 this gives 2 + 0.25 × 4 = 3 when there is no
        // evaluator; the keyframe values are read only on the first call.
        if (keyframeCount == 2) {
            if (needsInit) {
                needsInit = false;
                startValue = ((FloatKeyframe) keyframes.get(0)).getFloatValue();
                endValue = ((FloatKeyframe) keyframes.get(1)).getFloatValue();
                valueRange = endValue - startValue;
            }
            if (timeInterpolator != null) {
                fraction = timeInterpolator.getInterpolation(fraction);
            }
            if (evaluator == null) {
                return startValue + (fraction * valueRange);
            } else {
                return ((Number) evaluator.evaluate(fraction, startValue, endValue)).floatValue();
            }
        }
        // At or below 0 the first interval is extended: keyframes at 0 and 0.5 holding 0 and 10
        // give, for fraction -0.5, an interval fraction of -1 and a value of -10. This branch and
        // the next need at least two keyframes.
        if (fraction <= 0f) {
            final FloatKeyframe prevKeyframe = (FloatKeyframe) keyframes.get(0);
            final FloatKeyframe nextKeyframe = (FloatKeyframe) keyframes.get(1);
            final float prevValue = prevKeyframe.getFloatValue();
            final float nextValue = nextKeyframe.getFloatValue();
            final float prevFraction = prevKeyframe.getFraction();
            final float nextFraction = nextKeyframe.getFraction();
            final Interpolator interpolator = nextKeyframe.getInterpolator();
            if (interpolator != null) {
                fraction = interpolator.getInterpolation(fraction);
            }
            float intervalFraction = (fraction - prevFraction) / (nextFraction - prevFraction);
            if (evaluator == null) {
                return prevValue + (intervalFraction * (nextValue - prevValue));
            } else {
                return ((Number) evaluator.evaluate(intervalFraction, prevValue, nextValue))
                        .floatValue();
            }
        } else if (fraction >= 1f) {
            // At or above 1 the last two keyframes give the interval, extended the same way past
            // the final value.
            final FloatKeyframe prevKeyframe = (FloatKeyframe) keyframes.get(keyframeCount - 2);
            final FloatKeyframe nextKeyframe = (FloatKeyframe) keyframes.get(keyframeCount - 1);
            final float prevValue = prevKeyframe.getFloatValue();
            final float nextValue = nextKeyframe.getFloatValue();
            final float prevFraction = prevKeyframe.getFraction();
            final float nextFraction = nextKeyframe.getFraction();
            final Interpolator interpolator = nextKeyframe.getInterpolator();
            if (interpolator != null) {
                fraction = interpolator.getInterpolation(fraction);
            }
            final float intervalFraction = (fraction - prevFraction) / (nextFraction - prevFraction);
            if (evaluator == null) {
                return prevValue + (intervalFraction * (nextValue - prevValue));
            } else {
                return ((Number) evaluator.evaluate(intervalFraction, prevValue, nextValue))
                        .floatValue();
            }
        }
        FloatKeyframe prevKeyframe = (FloatKeyframe) keyframes.get(0);
        for (int i = 1; i < keyframeCount; ++i) {
            FloatKeyframe nextKeyframe = (FloatKeyframe) keyframes.get(i);
            // The first keyframe whose fraction exceeds the input ends the interval: with
            // keyframes at 0, 0.5 and 1 holding 0, 10 and 30, fraction 0.75 gives (0.75 − 0.5) /
            // 0.5 = 0.5 and a value of 10 + 0.5 × 20 = 20.
            if (fraction < nextKeyframe.getFraction()) {
                final Interpolator interpolator = nextKeyframe.getInterpolator();
                // The end keyframe's interpolator, if any, reshapes the raw fraction before it is
                // placed in the interval.
                float intervalFraction = ((interpolator != null ? interpolator.getInterpolation(fraction) : fraction)
                        - prevKeyframe.getFraction()) /
                        (nextKeyframe.getFraction() - prevKeyframe.getFraction());
                final float prevValue = prevKeyframe.getFloatValue();
                final float nextValue = nextKeyframe.getFloatValue();
                if (evaluator == null) {
                    return prevValue + (intervalFraction * (nextValue - prevValue));
                } else {
                    return ((Number) evaluator.evaluate(intervalFraction, prevValue, nextValue))
                            .floatValue();
                }
            }
            prevKeyframe = nextKeyframe;
        }
        // Reached only when no later keyframe's fraction exceeds the input, such as when the last
        // keyframe sits below 1 and the fraction lies between it and 1.
        return ((Number) keyframes.get(keyframeCount - 1).getValue())
                .floatValue();
    }

}
