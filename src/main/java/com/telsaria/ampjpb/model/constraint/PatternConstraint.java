/*
 * Adds a regular expression to the base constraint and carries it through copying, display,
 * property ids and equality; create uses this type for both Pattern and Email.
 */
package com.telsaria.ampjpb.model.constraint;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;

public class PatternConstraint extends Constraint implements RegexpConstraint {

    private String regexp;

    public PatternConstraint(String name) {
        super(name);
    }

    public PatternConstraint(String name, boolean enabled) {
        super(name, enabled);
    }

    @Override
    public String getRegexp() {
        return regexp;
    }

    @Override
    public void setRegexp(String regexp) {
        this.regexp = regexp;
    }

    @Override
    public void copyFrom(Constraint other) {
        super.copyFrom(other);
        // The pattern is copied only from another PatternConstraint; otherwise the current one is
        // kept.
        if (other instanceof PatternConstraint) {
            this.regexp = ((PatternConstraint) other).regexp;
        }
    }

    @Override
    protected void appendParams(StringBuilder sb) {
        super.appendParams(sb);
        // A null, empty or whitespace-only pattern is omitted. The pattern is Java-escaped, so
        // each backslash doubles: \d+ prints as regexp = "\\d+".
        if (StringUtils.isNotBlank(regexp)) {
            sb.append(", regexp = \"");
            sb.append(StringEscapeUtils.escapeJava(regexp));
            sb.append("\"");
        }
    }

    @Override
    public List<String> getPropertyIds() {
        List<String> propertyIds = new ArrayList<>(super.getPropertyIds());
        propertyIds.add("regexp");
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
        PatternConstraint that = (PatternConstraint) o;
        // Class and base fields were already checked by super.equals, leaving only the pattern.
        return Objects.equals(regexp, that.regexp);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), regexp);
    }
}
