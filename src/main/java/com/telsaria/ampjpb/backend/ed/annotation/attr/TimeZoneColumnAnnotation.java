/*
 * Produces the Hibernate TimeZoneColumn annotation for attributes whose time zone column name is
 * neither null nor empty. getFqn is overridden to return a fixed class name instead of resolving
 * it by project and module. getParams passes the column name through AnnotationHelper.wrap under
 * the name key, the only attribute declared as known.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr;

import com.telsaria.ampjpb.backend.ed.annotation.AnnotationHelper;
import com.telsaria.ampjpb.model.Entity;
import com.telsaria.ampjpb.model.EntityAttribute;
import com.intellij.openapi.project.Project;

import java.util.LinkedHashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class TimeZoneColumnAnnotation extends AbstractDynamicAttributeAnnotation {

    /**
     * Shared by getParams and knownAttributes so the written key and the known list stay in step.
     */
    public static final String NAME = "name";

    public TimeZoneColumnAnnotation() {
        super(JpaAttributeAnnotation.TimeZoneColumn);
    }

    @Override
    public boolean isInsert(@NotNull EntityAttribute attribute, @NotNull Entity entity) {
        // Null is checked before isEmpty so an unset column name does not throw.
        return attribute.getTimeZoneColumn() != null && !attribute.getTimeZoneColumn().isEmpty();
    }

    @Override
    public @NotNull String getFqn(@NotNull Project project, com.intellij.openapi.module.Module module) {
        return "org.hibernate.annotations.TimeZoneColumn";
    }

    @Override
    public LinkedHashMap<String, String> getParams(@NotNull EntityAttribute attribute,
            com.intellij.openapi.module.Module module) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put(NAME, AnnotationHelper.wrap(attribute.getTimeZoneColumn()));
        return params;
    }

    @Override
    public List<String> knownAttributes(EntityAttribute attribute) {
        return List.of(NAME);
    }
}
