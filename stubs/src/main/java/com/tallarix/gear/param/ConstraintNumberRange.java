/* Stand-in for the host program's number range: min, max and an optional step. */
package com.tallarix.gear.param;

import java.util.Objects;

public class ConstraintNumberRange extends ConstraintNumber {
    private final Number minval;
    private final Number maxval;
    private final double step;

    public ConstraintNumberRange(Number minval, Number maxval, double step) {
        this.minval = minval;
        this.maxval = maxval;
        this.step = step;
    }

    public Number getMinval() { return minval; }
    public Number getMaxval() { return maxval; }

    /** The value clamped to the range and, with a step, snapped to the nearest step. */
    public Number getClosestValue(double value) {
        double min = minval.doubleValue();
        if (step > 0) value = min + Math.round((value - min) / step) * step;
        return Math.max(min, Math.min(maxval.doubleValue(), value));
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ConstraintNumberRange)) return false;
        ConstraintNumberRange c = (ConstraintNumberRange) o;
        return c.minval.doubleValue() == minval.doubleValue() && c.maxval.doubleValue() == maxval.doubleValue() && c.step == step;
    }

    @Override
    public int hashCode() { return Objects.hash(minval.doubleValue(), maxval.doubleValue(), step); }
}
