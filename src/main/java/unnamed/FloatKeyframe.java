package unnamed;

/**
 * Keyframe holding a primitive float, read without boxing through getFloatValue().
 */
class FloatKeyframe extends Keyframe {
    float value;

    @Override
    public Object clone() {
        return duplicate();
    }

    @Override
    public Keyframe copy() {
        return duplicate();
    }

    /**
     * Constructs a Keyframe object with the given time and value. The time defines the
     * time, as a proportion of an overall animation's duration, at which the value will hold true
     * for the animation. The value for the animation between keyframes will be calculated as
     * an interpolation between the values at those keyframes.
     *
     * @param fraction The time, expressed as a value between 0 and 1, representing the fraction
     * of time elapsed of the overall animation duration, at which the value
     * will hold true for the animation.
     * @param value The value that the object will animate to as the animation time approaches
     * the time in this keyframe, and the value animated from as the time passes the time in
     * this keyframe.
     */
    FloatKeyframe(float fraction, float value) {
        this.fraction = fraction;
        this.value = value;
        valueType = float.class;
        valueSet = true;
    }

    /**
     * Constructs a Keyframe object with the given time and no value set yet. The value can be
     * set later in {@link #setValue(Object)}.
     *
     * @param fraction The time, expressed as a value between 0 and 1, representing the fraction
     * of time elapsed of the overall animation duration.
     */
    FloatKeyframe(float fraction) {
        this.fraction = fraction;
        // The value stays 0 and hasValue() false until setValue receives a Float.
        valueType = float.class;
    }

    public float getFloatValue() {
        return value;
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public void setValue(Object value) {
        // Only a Float is taken; null, Double or Integer are ignored without error and leave
        // hasValue() unchanged.
        if (value != null && value.getClass() == Float.class) {
            this.value = (Float) value;
            valueSet = true;
        }
    }

    public FloatKeyframe duplicate() {
        FloatKeyframe kfClone = valueSet
                ? new FloatKeyframe(getFraction(), value)
                : new FloatKeyframe(getFraction());
        // The interpolator object is shared with the copy, not duplicated.
        kfClone.setInterpolator(getInterpolator());
        return kfClone;
    }
}
