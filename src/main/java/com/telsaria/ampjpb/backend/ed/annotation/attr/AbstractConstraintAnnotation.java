/*
 * Base for constraint annotations. Each subclass is matched to the attribute's first enabled
 * constraint whose name equals getName(). The annotation is inserted only when such a constraint
 * exists. The constraint's message, when non-empty, becomes the "message" parameter in one of two
 * forms: a wrapped string in the getParams map, or a StringParameter on the builder returned by
 * getBuilderWithMessage.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr;

import com.google.common.base.Strings;
import com.telsaria.ampintellij.backend.ed.annotation.AnnotationModel;
import com.telsaria.ampintellij.backend.ed.annotation.AnnotationModelBuilder;
import com.telsaria.ampintellij.backend.ed.annotation.StringParameter;
import com.telsaria.ampjpb.backend.ed.annotation.AnnotationHelper;
import com.telsaria.ampjpb.model.Entity;
import com.telsaria.ampjpb.model.EntityAttribute;
import com.telsaria.ampjpb.model.constraint.Constraint;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractConstraintAnnotation extends AbstractDynamicConstraintAnnotation {
    public static final String MESSAGE = "message";

    public AbstractConstraintAnnotation(@NotNull ConstraintAnnotation descriptor) {
        super(descriptor);
    }

    @Override
    public boolean isInsert(@NotNull EntityAttribute attribute, @NotNull Entity entity) {
        // Insertion depends entirely on getConstraint, so a disabled or differently named
        // constraint suppresses the annotation.
        return getConstraint(attribute) != null;
    }

    @Override
    public LinkedHashMap<String, String> getParams(@NotNull EntityAttribute attribute, Module module) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        String message = annotationMessage(attribute);
        if (!Strings.isNullOrEmpty(message)) {
            // In the string-map form the message goes through AnnotationHelper.wrap, whereas the
            // builder form passes the raw message to StringParameter.
            params.put(MESSAGE, AnnotationHelper.wrap(message));
        }
        return params;
    }

    /**
     * Returns the builder unbuilt so callers can add their own parameters before calling build.
     */
    public AnnotationModelBuilder getBuilderWithMessage(EntityAttribute attribute, Project project, Module module) {
        AnnotationModelBuilder builder = AnnotationModel.builder(getFqn(project, module));
        final String annotationMessage = annotationMessage(attribute);
        if (!Strings.isNullOrEmpty(annotationMessage)) {
            builder.add(MESSAGE, new StringParameter(annotationMessage));
        }
        return builder;
    }

    /**
     * Returns null when no matching enabled constraint exists. In that case both getParams and
     * getBuilderWithMessage omit the message.
     */
    protected String annotationMessage(EntityAttribute attribute) {
        Constraint c = getConstraint(attribute);
        if (c != null) {
            return c.getMessage();
        }
        return null;
    }

    @Nullable
    protected Constraint getConstraint(EntityAttribute attribute) {
        return attribute.getConstraints()
                .stream()
                .filter(c -> getName().equals(c.getName()))
                .filter(Constraint::isEnabled)
                .findFirst().orElse(null);
    }

    @Override
    public List<String> knownAttributes(EntityAttribute attribute) {
        // A new mutable list is created on each call, so subclasses can append their own attribute
        // names after calling super.
        final List<String> knownAttributes = new ArrayList<>();
        knownAttributes.add(MESSAGE);

        return knownAttributes;
    }
}
