/*
 * Builds the min and max parameters of a size-style constraint annotation from the attribute's
 * SizeConstraint, on top of the parameters the parent class already supplies. getParams starts
 * from the parent's map and adds each bound that is present; the two private helpers each fetch
 * the constraint through getConstraint and turn one bound into text or null. knownAttributes
 * extends the parent's list with the same two keys.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr.constraint;

import com.telsaria.ampjpb.backend.ed.annotation.attr.AbstractConstraintAnnotation;
import com.telsaria.ampjpb.backend.ed.annotation.attr.ConstraintAnnotation;
import com.telsaria.ampjpb.model.EntityAttribute;
import com.telsaria.ampjpb.model.constraint.Constraint;
import com.telsaria.ampjpb.model.constraint.SizeConstraint;
import com.intellij.openapi.module.Module;

import java.util.LinkedHashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractSizeAnnotation extends AbstractConstraintAnnotation {
    public static final String MIN = "min";
    public static final String MAX = "max";

    public AbstractSizeAnnotation(@NotNull ConstraintAnnotation descriptor) {
        super(descriptor);
    }

    @Override
    public LinkedHashMap<String, String> getParams(@NotNull EntityAttribute attribute, Module iModule) {
        // The parent's entries go in first, so min and max follow them in insertion order; if the
        // parent already used either key, the value is replaced but keeps its original position.
        LinkedHashMap<String, String> params = super.getParams(attribute, iModule);

        String annotationMin = sizeAnnotationMin(attribute);
        // A null bound means the key is left out entirely rather than written empty.
        if (annotationMin != null) {
            params.put(MIN, annotationMin);
        }

        String annotationMax = sizeAnnotationMax(attribute);
        if (annotationMax != null) {
            params.put(MAX, annotationMax);
        }

        return params;
    }

    @Nullable
    private String sizeAnnotationMin(EntityAttribute attribute) {
        Constraint c = getConstraint(attribute);
        // A missing constraint or one of another type fails the instanceof test and yields null;
        // for a SizeConstraint with min 3, this returns "3".
        if (c instanceof SizeConstraint) {
            Integer min = ((SizeConstraint) c).getMin();
            return min != null ?
                    min.toString() :
                    null;
        }

        return null;
    }

    @Nullable
    private String sizeAnnotationMax(EntityAttribute attribute) {
        Constraint c = getConstraint(attribute);
        if (c instanceof SizeConstraint) {
            Integer max = ((SizeConstraint) c).getMax();
            return max != null ?
                    max.toString() :
                    null;
        }

        return null;
    }

    @Override
    public List<String> knownAttributes(EntityAttribute attribute) {
        List<String> knownAttributes = super.knownAttributes(attribute);
        // The parent's list is extended in place and returned, so it must be mutable.
        knownAttributes.add(MIN);
        knownAttributes.add(MAX);
        return knownAttributes;
    }
}
