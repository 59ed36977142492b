package unnamed;

import android.view.animation.Interpolator;

/**
 * A value fixed at a time fraction; subclasses hold the typed value and supply copying.
 */
public abstract class Keyframe implements Cloneable {
    /**
     * The time at which the value will hold true.
     */
    float fraction;

    /**
     * The type of the value in this Keyframe.
     */
    Class valueType;

    /**
     * The optional time interpolator for the interval preceding this keyframe. A null interpolator
     * (the default) results in linear interpolation over the interval.
     */
    private Interpolator interpolator = null;

    /**
     * Flag to indicate whether this keyframe has a valid value.
     */
    boolean valueSet = false;

    /**
     * Constructs a Keyframe object with the given time and value. The time defines the
     * time, as a proportion of an overall animation's duration, at which the value will hold true
     * for the animation. The value for the animation between keyframes will be calculated as
     * an interpolation between the values at those keyframes.
     *
     * @param fraction The time, expressed as a value between 0 and 1, representing the fraction
     * of time elapsed of the overall animation duration.
     * @param value The value that the object will animate to as the animation time approaches
     * the time in this keyframe, and the value animated from as the time passes the time in
     * this keyframe.
     */
    public static Keyframe ofFloat(float fraction, float value) {
        return new FloatKeyframe(fraction, value);
    }

    /**
     * Constructs a Keyframe object with the given time and no value set yet. The value can be
     * set later in {@link #setValue(Object)}.
     *
     * @param fraction The time, expressed as a value between 0 and 1, representing the fraction
     * of time elapsed of the overall animation duration.
     */
    public static Keyframe ofFloat(float fraction) {
        return new FloatKeyframe(fraction);
    }

    /**
     * Indicates whether this keyframe has a valid value.
     *
     * @return boolean Whether this object has a value assigned.
     */
    public boolean hasValue() {
        return valueSet;
    }

    /**
     * Sets the value of this keyframe.
     *
     * @param value The value of this keyframe.
     */
    public abstract void setValue(Object value);

    /**
     * Gets the value for this keyframe.
     *
     * @return The value for this keyframe.
     */
    public abstract Object getValue();

    /**
     * Gets the time for this keyframe, as a fraction of the overall animation duration.
     *
     * @return The time associated with this keyframe, as a fraction of the overall animation
     * duration. This should be a value between 0 and 1.
     */
    public float getFraction() {
        return fraction;
    }

    /**
     * Gets the optional interpolator for this Keyframe. A value of <code>null</code> indicates
     * that there is no interpolation.
     *
     * @return The optional interpolator for this Keyframe.
     */
    public Interpolator getInterpolator() {
        return interpolator;
    }

    /**
     * Sets the optional interpolator for this Keyframe. A value of <code>null</code> indicates
     * that there is no interpolation, which is the same as linear interpolation.
     *
     * @param interpolator The optional interpolator for this Keyframe.
     */
    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    @Override
    public Object clone() {
        // Delegates to copy(), so Object.clone() is never used for keyframes.
        return copy();
    }

    /**
     * Must return an independent keyframe with the same fraction, value and interpolator.
     */
    public abstract Keyframe copy();
}
