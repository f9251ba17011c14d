/*
 * Adds a Long bound to a Constraint: copyFrom, appendParams, getPropertyIds and equals each extend
 * the base version with the value. A null value means no bound: it is left out of the parameter
 * text and equals only another null.
 */
package com.telsaria.ampjpb.model.constraint;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Keeps an integer bound (Min, Max); written as is.
 */
public class MinMaxConstraint extends Constraint {

    private Long value;

    public MinMaxConstraint(String name) {
        super(name);
    }

    public MinMaxConstraint(String name, boolean enabled) {
        super(name, enabled);
    }

    public Long getValue() {
        return value;
    }

    public void setValue(Long value) {
        this.value = value;
    }

    @Override
    public void copyFrom(Constraint other) {
        super.copyFrom(other);
        // From another constraint kind only the base fields copy, and this value stays as it was.
        if (other instanceof MinMaxConstraint) {
            this.value = ((MinMaxConstraint) other).value;
        }
    }

    @Override
    protected void appendParams(StringBuilder sb) {
        super.appendParams(sb);
        if (value != null) {
            // A bound of 10 appends ", value = 10" after the base parameters.
            sb.append(", value = ").append(value);
        }
    }

    @Override
    public List<String> getPropertyIds() {
        // A new list is built, so the base's list is left as it was, and "value" is added last.
        List<String> propertyIds = new ArrayList<>(super.getPropertyIds());
        propertyIds.add("value");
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
        return Objects.equals(value, ((MinMaxConstraint) o).value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), value);
    }
}
