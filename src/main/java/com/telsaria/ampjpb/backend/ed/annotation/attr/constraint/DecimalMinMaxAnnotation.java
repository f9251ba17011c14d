/*
 * Produces the value parameter of a decimal min/max style constraint annotation from the
 * attribute's DecimalMinMaxConstraint. getParams takes the parent's parameters and, when the
 * constraint carries a value, stores it under "value" after passing it through
 * AnnotationHelper.wrap. The private helper returns null when no such constraint applies, which
 * leaves the map unchanged. Subclasses supply the concrete descriptor through the constructor, and
 * knownAttributes registers the "value" key on the parent's list.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr.constraint;

import com.telsaria.ampjpb.backend.ed.annotation.AnnotationHelper;
import com.telsaria.ampjpb.backend.ed.annotation.attr.AbstractConstraintAnnotation;
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaConstraintAnnotation;
import com.telsaria.ampjpb.model.EntityAttribute;
import com.telsaria.ampjpb.model.constraint.Constraint;
import com.telsaria.ampjpb.model.constraint.DecimalMinMaxConstraint;
import com.intellij.openapi.module.Module;

import java.util.LinkedHashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DecimalMinMaxAnnotation extends AbstractConstraintAnnotation {
    public static final String VALUE = "value";

    public DecimalMinMaxAnnotation(@NotNull JpaConstraintAnnotation descriptor) {
        super(descriptor);
    }

    @Override
    public LinkedHashMap<String, String> getParams(@NotNull EntityAttribute attribute, Module iModule) {
        LinkedHashMap<String, String> params = super.getParams(attribute, iModule);

        // The value is already text here, so unlike the integer bounds elsewhere it needs no
        // conversion before being stored.
        String annotationValue = minMaxAnnotationValue(attribute);
        if (annotationValue != null) {
            final boolean hasNoOtherParams = params.isEmpty() &&
                    attribute.getAnnotationUnknownParams(getName()).isEmpty();
            final String key = hasNoOtherParams ? VALUE : VALUE;
            // The raw value goes through AnnotationHelper.wrap before being stored, so the map
            // holds the wrapped form rather than the plain value.
            params.put(key, AnnotationHelper.wrap(annotationValue));
        }

        return params;
    }

    @Nullable
    private String minMaxAnnotationValue(EntityAttribute attribute) {
        Constraint c = getConstraint(attribute);
        // Any other constraint type, or none at all, falls through to null.
        if (c instanceof DecimalMinMaxConstraint) {
            return ((DecimalMinMaxConstraint) c).getValue();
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
