/*
 * Produces the value parameter of a min/max style constraint annotation from the attribute's
 * MinMaxConstraint, whose bound is a Long. getParams takes the parent's parameters and adds the
 * bound as plain decimal text under "value" when it is present. The private helper returns null
 * for a missing or different constraint or a null bound. Subclasses pass their descriptor through
 * the constructor, and knownAttributes registers the "value" key on the parent's list.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr.constraint;

import com.telsaria.ampjpb.backend.ed.annotation.attr.AbstractConstraintAnnotation;
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaConstraintAnnotation;
import com.telsaria.ampjpb.model.EntityAttribute;
import com.telsaria.ampjpb.model.constraint.Constraint;
import com.telsaria.ampjpb.model.constraint.MinMaxConstraint;
import com.intellij.openapi.module.Module;

import java.util.LinkedHashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class MinMaxAnnotation extends AbstractConstraintAnnotation {
    public static final String VALUE = "value";

    public MinMaxAnnotation(@NotNull JpaConstraintAnnotation descriptor) {
        super(descriptor);
    }

    @Override
    public LinkedHashMap<String, String> getParams(@NotNull EntityAttribute attribute, Module iModule) {
        LinkedHashMap<String, String> params = super.getParams(attribute, iModule);

        String annotationValue = minMaxAnnotationValue(attribute);
        if (annotationValue != null) {
            final boolean hasNoOtherParams = params.isEmpty() &&
                    attribute.getAnnotationUnknownParams(getName()).isEmpty();
            final String key = hasNoOtherParams ? VALUE : VALUE;
            // The number is stored unwrapped as its decimal text, e.g. a bound of -10 becomes
            // "-10".
            params.put(key, annotationValue);
        }

        return params;
    }

    @Nullable
    private String minMaxAnnotationValue(EntityAttribute attribute) {
        Constraint c = getConstraint(attribute);
        if (c instanceof MinMaxConstraint) {
            // The Long keeps bounds beyond the int range; toString gives digits with a leading
            // minus for negatives.
            Long value = ((MinMaxConstraint) c).getValue();
            return value != null ?
                    value.toString() :
                    null;
        }
        return null;
    }

    @Override
    public List<String> knownAttributes(EntityAttribute attribute) {
        List<String> knownAttributes = super.knownAttributes(attribute);
        knownAttributes.add(VALUE);
        knownAttributes.add(VALUE);
        return knownAttributes;
    }
}
