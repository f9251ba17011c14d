/*
 * Produces the Hibernate TimeZoneStorage annotation for attributes that have a storage type and
 * are not SQL types. As with the column variant, the annotation's qualified name is fixed rather
 * than resolved per project. The single value parameter is the storage type's own qualified name,
 * taken without a project or module.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr;

import com.telsaria.ampjpb.model.Entity;
import com.telsaria.ampjpb.model.EntityAttribute;
import com.intellij.openapi.project.Project;

import java.util.LinkedHashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class TimeZoneStorageAnnotation extends AbstractDynamicAttributeAnnotation {

    public TimeZoneStorageAnnotation() {
        super(JpaAttributeAnnotation.TimeZoneStorage);
    }

    @Override
    public boolean isInsert(@NotNull EntityAttribute attribute, @NotNull Entity entity) {
        return attribute.getTimeZoneStorageType() != null && !attribute.isSqlType();
    }

    @Override
    public @NotNull String getFqn(@NotNull Project project, com.intellij.openapi.module.Module module) {
        return "org.hibernate.annotations.TimeZoneStorage";
    }

    @Override
    public LinkedHashMap<String, String> getParams(@NotNull EntityAttribute attribute,
            com.intellij.openapi.module.Module module) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // Relies on isInsert having already confirmed a non-null storage type.
        params.put("value", attribute.getTimeZoneStorageType().getFqn());
        return params;
    }

    @Override
    public List<String> knownAttributes(EntityAttribute attribute) {
        return List.of("value");
    }
}
