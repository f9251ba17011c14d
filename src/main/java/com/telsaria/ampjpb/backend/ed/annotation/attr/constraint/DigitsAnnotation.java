/*
 * Produces the integer and fraction parameters of the Digits constraint annotation from the
 * attribute's DigitsConstraint. getParams starts from the parent's map and appends each part that
 * is set, integer first, then fraction, and each private helper fetches the constraint through
 * getConstraint and renders one part as text or null. The no-argument constructor fixes the
 * descriptor to JpaConstraintAnnotation.Digits, and knownAttributes adds both keys to the parent's
 * list.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr.constraint;

import com.telsaria.ampjpb.backend.ed.annotation.attr.AbstractConstraintAnnotation;
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaConstraintAnnotation;
import com.telsaria.ampjpb.model.EntityAttribute;
import com.telsaria.ampjpb.model.constraint.Constraint;
import com.telsaria.ampjpb.model.constraint.DigitsConstraint;
import com.intellij.openapi.module.Module;

import java.util.LinkedHashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DigitsAnnotation extends AbstractConstraintAnnotation {
    public static final String INTEGER = "integer";
    public static final String FRACTION = "fraction";

    public DigitsAnnotation() {
        // Unlike the abstract min/max classes, this descriptor is fixed here, so the class is used
        // directly.
        super(JpaConstraintAnnotation.Digits);
    }

    @Override
    public LinkedHashMap<String, String> getParams(@NotNull EntityAttribute attribute, Module iModule) {
        // Parent entries come first, so integer and fraction follow them in the insertion-ordered
        // map.
        LinkedHashMap<String, String> params = super.getParams(attribute, iModule);

        String annotationInteger = digitsAnnotationInteger(attribute);
        // The two parts are independent: a constraint with only a fraction still emits fraction
        // without integer.
        if (annotationInteger != null) {
            params.put(INTEGER, annotationInteger);
        }

        String annotationFraction = digitsAnnotationFraction(attribute);
        if (annotationFraction != null) {
            params.put(FRACTION, annotationFraction);
        }

        return params;
    }

    @Nullable
    private String digitsAnnotationInteger(EntityAttribute attribute) {
        Constraint c = getConstraint(attribute);
        if (c instanceof DigitsConstraint) {
            // For a DigitsConstraint with integer 5, this returns "5"; a null part, a missing
            // constraint or another constraint type gives null.
            Integer integer = ((DigitsConstraint) c).getInteger();
            return integer != null ?
                    integer.toString() :
                    null;
        }
        return null;
    }

    @Nullable
    private String digitsAnnotationFraction(EntityAttribute attribute) {
        Constraint c = getConstraint(attribute);
        if (c instanceof DigitsConstraint) {
            Integer fraction = ((DigitsConstraint) c).getFraction();
            // Same pattern as the integer part: fraction 2 becomes "2", and null means the key is
            // skipped.
            return fraction != null ?
                    fraction.toString() :
                    null;
        }
        return null;
    }

    @Override
    public List<String> knownAttributes(EntityAttribute attribute) {
        // Both keys are appended to the parent's list, which is changed in place and returned.
        List<String> knownAttributes = super.knownAttributes(attribute);
        knownAttributes.add(INTEGER);
        knownAttributes.add(FRACTION);
        return knownAttributes;
    }
}
