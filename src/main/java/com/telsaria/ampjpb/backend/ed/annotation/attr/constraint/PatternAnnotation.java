/*
 * Produces the regexp parameter of a Pattern constraint annotation from the attribute's
 * PatternConstraint. getParams takes the parent's parameters and adds the pattern under "regexp"
 * once the private helper has Java-escaped it and AnnotationHelper.wrap has processed it. A blank
 * or absent pattern adds nothing. Either constructor can be used: the no-argument one fixes the
 * descriptor to JpaConstraintAnnotation.Pattern, the other accepts any descriptor, and
 * knownAttributes adds the regexp key to the parent's list.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr.constraint;

import com.telsaria.ampjpb.backend.ed.annotation.AnnotationHelper;
import com.telsaria.ampjpb.backend.ed.annotation.attr.AbstractConstraintAnnotation;
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaConstraintAnnotation;
import com.telsaria.ampjpb.model.EntityAttribute;
import com.telsaria.ampjpb.model.constraint.Constraint;
import com.telsaria.ampjpb.model.constraint.PatternConstraint;
import com.intellij.openapi.module.Module;

import java.util.LinkedHashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PatternAnnotation extends AbstractConstraintAnnotation {
    public static final String REGEXP = "regexp";

    public PatternAnnotation() {
        super(JpaConstraintAnnotation.Pattern);
    }

    /**
     * Lets a caller reuse the regexp handling with a different descriptor.
     */
    public PatternAnnotation(JpaConstraintAnnotation descriptor) {
        super(descriptor);
    }

    @Override
    public LinkedHashMap<String, String> getParams(@NotNull EntityAttribute attribute, Module iModule) {
        LinkedHashMap<String, String> params = super.getParams(attribute, iModule);

        String annotationRegexp = patternAnnotationRegexp(attribute);
        if (annotationRegexp != null) {
            // Escaping comes first in the helper, then wrapping here, so the stored value is in
            // Java string-literal form.
            params.put(REGEXP, AnnotationHelper.wrap(annotationRegexp));
        }

        return params;
    }

    @Nullable
    private String patternAnnotationRegexp(EntityAttribute attribute) {
        Constraint c = getConstraint(attribute);
        if (c instanceof PatternConstraint) {
            String regexp = ((PatternConstraint) c).getRegexp();
            // StringUtils.isBlank treats null, empty and whitespace-only patterns alike, so none
            // of them emits a regexp key. Otherwise escapeJava doubles each backslash, turning the
            // pattern \d+ into \\d+.
            return StringUtils.isBlank(regexp) ?
                    null :
                    StringEscapeUtils.escapeJava(regexp);
        }
        return null;
    }

    @Override
    public List<String> knownAttributes(EntityAttribute attribute) {
        List<String> knownAttributes = super.knownAttributes(attribute);
        knownAttributes.add(REGEXP);
        return knownAttributes;
    }
}
