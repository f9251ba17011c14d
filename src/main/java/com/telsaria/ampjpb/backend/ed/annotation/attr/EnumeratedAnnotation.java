/*
 * Adds Enumerated to enum attributes that are not transient and have no converter. The value
 * parameter is set only when the attribute's enum type differs from EnumType.getDefault(). The
 * project given at construction resolves the enum entry's qualified name.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr;

import com.telsaria.ampjpb.model.Entity;
import com.telsaria.ampjpb.model.EntityAttribute;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class EnumeratedAnnotation extends AbstractDynamicAttributeAnnotation {
    private final Project project;

    public EnumeratedAnnotation(Project project) {
        super(JpaAttributeAnnotation.Enumerated);
        this.project = project;
    }

    @Override
    public boolean isInsert(@NotNull EntityAttribute attribute, @NotNull Entity entity) {
        // An attribute with a converter gets no Enumerated annotation, even if it is an enum.
        return attribute.isEnum()
                && !attribute.isTransient()
                && attribute.getConverter() == null;
    }

    @NotNull
    @Override
    public LinkedHashMap<String, String> getParams(@NotNull EntityAttribute attribute, Module module) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        EntityAttribute.EnumType enumType = attribute.getEnumType();
        // When the enum type is null or equals the default, the map stays empty and the annotation
        // is emitted without parameters.
        if (enumType != null && enumType != EntityAttribute.EnumType.getDefault()) {
            map.put("value", JpaEnum.EnumType.getEnumEntryFqn(project, module, enumType.name()));
        }
        return map;
    }

    @Override
    public List<String> knownAttributes(EntityAttribute attribute) {
        // value is the only attribute of Enumerated that this class manages.
        return Arrays.asList("value");
    }
}
