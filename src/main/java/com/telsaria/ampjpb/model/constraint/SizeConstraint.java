/*
 * Holds optional min and max bounds for a size-like constraint, which create uses for Size, Length
 * and CodePointLength, and adds them to the base constraint's copying, display, property ids and
 * equality.
 */
package com.telsaria.ampjpb.model.constraint;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public class SizeConstraint extends Constraint {

    /**
     * Either bound may be null, in which case toString leaves it out.
     */
    private Integer min;
    private Integer max;

    public SizeConstraint(String name) {
        super(name);
    }

    public SizeConstraint(String name, boolean enabled) {
        super(name, enabled);
    }

    public Integer getMin() {
        return min;
    }

    public void setMin(Integer min) {
        this.min = min;
    }

    @Nullable
    public Integer getMax() {
        return max;
    }

    public void setMax(Integer max) {
        this.max = max;
    }

    @Override
    public void copyFrom(Constraint other) {
        super.copyFrom(other);
        // Bounds are copied only when the source is also a SizeConstraint; otherwise they stay as
        // they were.
        if (other instanceof SizeConstraint) {
            this.min = ((SizeConstraint) other).min;
            this.max = ((SizeConstraint) other).max;
        }
    }

    @Override
    protected void appendParams(StringBuilder sb) {
        // Message first, then bounds: an enabled Size with min 1, max 255 and no message prints as
        // @Size(min = 1, max = 255), and with only max set as @Size(max = 255).
        super.appendParams(sb);
        if (min != null) {
            sb.append(", min = ");
            sb.append(min);
        }
        if (max != null) {
            sb.append(", max = ");
            sb.append(max);
        }
    }

    @Override
    public List<String> getPropertyIds() {
        List<String> propertyIds = new ArrayList<>(super.getPropertyIds());
        propertyIds.add("min");
        propertyIds.add("max");
        return propertyIds;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        if (!super.equals(o))
            return false;
        // Class and base fields were already compared by super.equals, leaving only the two
        // bounds.
        SizeConstraint that = (SizeConstraint) o;
        return Objects.equals(min, that.min) &&
                Objects.equals(max, that.max);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), min, max);
    }
}
