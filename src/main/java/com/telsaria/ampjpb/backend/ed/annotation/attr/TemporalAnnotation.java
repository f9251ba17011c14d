/*
 * Generates the JPA Temporal annotation for attributes that have a temporal type and are not SQL
 * types. The value parameter is that type's fully qualified name, resolved against the project
 * held from construction and the module passed in.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr;

import com.telsaria.ampjpb.model.Entity;
import com.telsaria.ampjpb.model.EntityAttribute;
import com.intellij.openapi.project.Project;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class TemporalAnnotation extends AbstractDynamicAttributeAnnotation {

    /**
     * Kept because getParams receives only a module, while resolving the temporal type's name also
     * needs the project.
     */
    private final Project project;

    public TemporalAnnotation(Project project) {
        super(JpaAttributeAnnotation.Temporal);
        this.project = project;
    }

    @Override
    public boolean isInsert(@NotNull EntityAttribute attribute, @NotNull Entity entity) {
        return attribute.getTemporalType() != null && !attribute.isSqlType();
    }

    @Override
    public LinkedHashMap<String, String> getParams(@NotNull EntityAttribute attribute,
            com.intellij.openapi.module.Module module) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // Relies on isInsert having already confirmed a non-null temporal type.
        params.put("value", attribute.getTemporalType().getFqn(project, module));
        return params;
    }

    @Override
    public List<String> knownAttributes(EntityAttribute attribute) {
        return Arrays.asList(
                "value",
                "value"
        );
    }
}
