/*
 * Adds one optional text bound to a Constraint and threads it through every base hook: copy,
 * parameter text, property ids and equality. As a String it keeps a decimal such as "0.5" exactly
 * as written.
 */
package com.telsaria.ampjpb.model.constraint;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Keeps a decimal bound (DecimalMin, DecimalMax), kept as the text written.
 */
public class DecimalMinMaxConstraint extends Constraint {

    private String value;

    public DecimalMinMaxConstraint(String name) {
        super(name);
    }

    public DecimalMinMaxConstraint(String name, boolean enabled) {
        super(name, enabled);
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public void copyFrom(Constraint other) {
        super.copyFrom(other);
        // From another constraint kind only the base fields copy, and this value stays unchanged.
        if (other instanceof DecimalMinMaxConstraint) {
            this.value = ((DecimalMinMaxConstraint) other).value;
        }
    }

    @Override
    protected void appendParams(StringBuilder sb) {
        super.appendParams(sb);
        if (value != null) {
            // Written unquoted after the base parameters, as ", value = 0.5", and only when set.
            sb.append(", value = ").append(value);
        }
    }

    @Override
    public List<String> getPropertyIds() {
        // Copies the base list before adding, so "value" comes last and the base list is left
        // untouched.
        List<String> propertyIds = new ArrayList<>(super.getPropertyIds());
        propertyIds.add("value");
        return propertyIds;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Exact class match: a subclass instance is never equal, even with the same fields.
        if (o == null || getClass() != o.getClass())
            return false;
        if (!super.equals(o))
            return false;
        return Objects.equals(value, ((DecimalMinMaxConstraint) o).value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), value);
    }
}
