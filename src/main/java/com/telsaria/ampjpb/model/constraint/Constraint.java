/*
 * Models one validation-annotation setting on a field as a JGoodies bean model: its annotation
 * name, whether it is enabled, and an optional message. The create factory picks the subclass that
 * carries the extra parameters for an annotation name, and createCopy pairs it with copyFrom to
 * duplicate a constraint as the same type. Subclasses extend appendParams, getPropertyIds, equals
 * and hashCode, which toString and comparisons rely on.
 */
package com.telsaria.ampjpb.model.constraint;

import com.telsaria.ampjpb.backend.ed.annotation.attr.HibernateConstraintAnnotation;
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaConstraintAnnotation;
import com.telsaria.ampjpb.model.constraint.hibernate.CreditCardNumberConstraint;
import com.telsaria.ampjpb.model.constraint.hibernate.CurrencyConstraint;
import com.telsaria.ampjpb.model.constraint.hibernate.DurationMinMaxConstraint;
import com.telsaria.ampjpb.model.constraint.hibernate.LuhnCheckConstraint;
import com.telsaria.ampjpb.model.constraint.hibernate.RangeConstraint;
import com.telsaria.ampjpb.model.constraint.hibernate.UrlConstraint;
import com.jgoodies.binding.beans.Model;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public class Constraint extends Model {

    /**
     * Returned by toString in place of the annotation text whenever the constraint is disabled.
     */
    protected static final String NOT_SET = "not set";

    public static final String NAME = "name";
    public static final String ENABLED = "enabled";

    protected String name;
    protected boolean enabled;
    protected String message;

    public Constraint(String name) {
        this.name = name;
    }

    public Constraint(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void copyFrom(Constraint other) {
        this.enabled = other.enabled;
        this.message = other.message;
    }

    /**
     * Maps the annotation name to the subclass that holds its parameters, e.g. "Min" or "Max" to
     * MinMaxConstraint and "Length" to SizeConstraint; any unlisted name yields a plain
     * Constraint. The Hibernate-specific types are built with enabled set to false, and a null
     * name throws because equals is called on it.
     */
    public static Constraint create(String name) {
        if (name.equals(JpaConstraintAnnotation.Min.name()) || name.equals(JpaConstraintAnnotation.Max.name())) {
            return new MinMaxConstraint(name);
        }
        if (name.equals(JpaConstraintAnnotation.Size.name())
                || name.equals(HibernateConstraintAnnotation.Length.name())
                || name.equals(HibernateConstraintAnnotation.CodePointLength.name())) {
            return new SizeConstraint(name);
        }
        if (name.equals(JpaConstraintAnnotation.DecimalMin.name())
                || name.equals(JpaConstraintAnnotation.DecimalMax.name())) {
            return new DecimalMinMaxConstraint(name);
        }
        if (name.equals(JpaConstraintAnnotation.Pattern.name())
                || name.equals(JpaConstraintAnnotation.Email.name())) {
            return new PatternConstraint(name);
        }
        if (name.equals(JpaConstraintAnnotation.Digits.name())) {
            return new DigitsConstraint(name);
        }
        if (name.equals(HibernateConstraintAnnotation.CreditCardNumber.name())) {
            return new CreditCardNumberConstraint(name, false);
        }
        if (name.equals(HibernateConstraintAnnotation.Currency.name())) {
            return new CurrencyConstraint(name, false);
        }
        if (name.equals(HibernateConstraintAnnotation.DurationMin.name())
                || name.equals(HibernateConstraintAnnotation.DurationMax.name())) {
            return new DurationMinMaxConstraint(name, false);
        }
        if (name.equals(HibernateConstraintAnnotation.LuhnCheck.name())) {
            return new LuhnCheckConstraint(name, false);
        }
        if (name.equals(HibernateConstraintAnnotation.Range.name())) {
            return new RangeConstraint(name, false);
        }
        if (name.equals(HibernateConstraintAnnotation.URL.name())) {
            return new UrlConstraint(name, false);
        }
        return new Constraint(name);
    }

    /**
     * The name comes from create, which also picks the matching subclass, since copyFrom itself
     * never copies the name; copyFrom then carries over enabled, message and, in subclasses that
     * override it, their parameters.
     */
    public static Constraint createCopy(Constraint other) {
        Constraint copy = Constraint.create(other.getName());
        copy.copyFrom(other);
        return copy;
    }

    /**
     * Arrays.asList returns a fixed-size list, so subclasses copy it into an ArrayList before
     * adding their own ids.
     */
    public List<String> getPropertyIds() {
        return Arrays.asList(NAME, ENABLED, "message");
    }

    @Override
    public String toString() {
        if (!enabled) {
            return NOT_SET;
        }
        StringBuilder sb = new StringBuilder();
        appendParams(sb);
        // appendParams starts each parameter with ", ", so the first two characters are swapped
        // for an opening parenthesis: message "too small" gives ", message = \"too small\"", then
        // "(message = \"too small\")". With no parameters the builder stays empty and the result
        // is just "@" plus the name.
        if (sb.length() > 1) {
            sb.replace(0, 2, "(");
            sb.append(")");
        }

        // Inserting the name and then "@" at index 0 puts "@" first, e.g. "@Min(...)".
        sb.insert(0, name);
        sb.insert(0, "@");
        return sb.toString();
    }

    protected void appendParams(StringBuilder sb) {
        if (!StringUtils.isEmpty(message)) {
            sb.append(", message = \"");
            // Messages longer than 20 characters are cut to 17 characters plus "...".
            sb.append(StringUtils.abbreviate(message, 20));
            sb.append("\"");
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Uses getClass rather than instanceof, so a plain Constraint never equals a subclass
        // instance even when name, enabled and message match.
        if (o == null || getClass() != o.getClass())
            return false;
        Constraint that = (Constraint) o;
        return enabled == that.enabled &&
                Objects.equals(name, that.name) &&
                Objects.equals(message, that.message);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, enabled, message);
    }
}
