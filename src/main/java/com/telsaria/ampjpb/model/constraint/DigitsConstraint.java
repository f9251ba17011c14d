/*
 * Holds the optional integer and fraction digit counts of a digits constraint and adds them to the
 * base constraint's copying, display, property ids and equality.
 */
package com.telsaria.ampjpb.model.constraint;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class DigitsConstraint extends Constraint {

    /**
     * Null means the parameter is left out of the annotation text.
     */
    private Integer integer;
    private Integer fraction;

    public DigitsConstraint(String name) {
        super(name);
    }

    public DigitsConstraint(String name, boolean enabled) {
        super(name, enabled);
    }

    public Integer getInteger() {
        return integer;
    }

    public void setInteger(Integer integer) {
        this.integer = integer;
    }

    public Integer getFraction() {
        return fraction;
    }

    public void setFraction(Integer fraction) {
        this.fraction = fraction;
    }

    @Override
    public void copyFrom(Constraint other) {
        super.copyFrom(other);
        // Digit counts are copied only from another DigitsConstraint; for any other type this
        // object keeps its own integer and fraction.
        if (other instanceof DigitsConstraint) {
            this.integer = ((DigitsConstraint) other).integer;
            this.fraction = ((DigitsConstraint) other).fraction;
        }
    }

    @Override
    protected void appendParams(StringBuilder sb) {
        // Base parameters come first, so an enabled constraint named Digits with message "bad",
        // integer 5 and fraction 2 prints as @Digits(message = "bad", integer = 5, fraction = 2).
        super.appendParams(sb);
        if (integer != null) {
            sb.append(", integer = ");
            sb.append(integer);
        }
        if (fraction != null) {
            sb.append(", fraction = ");
            sb.append(fraction);
        }
    }

    @Override
    public List<String> getPropertyIds() {
        List<String> propertyIds = new ArrayList<>(super.getPropertyIds());
        propertyIds.add("integer");
        propertyIds.add("fraction");
        return propertyIds;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        // super.equals has already compared class, name, enabled and message, so only the two
        // digit counts remain.
        if (!super.equals(o))
            return false;
        DigitsConstraint that = (DigitsConstraint) o;
        return Objects.equals(integer, that.integer) &&
                Objects.equals(fraction, that.fraction);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), integer, fraction);
    }
}
