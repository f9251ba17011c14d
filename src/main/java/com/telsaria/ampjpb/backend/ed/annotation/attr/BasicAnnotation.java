/*
 * Adds Basic(fetch = LAZY) to non-transient attributes that are not associations and whose fetch
 * type is LAZY. The project given at construction is kept for resolving the enum entry's qualified
 * name, because getParams receives only a module.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr;

import com.telsaria.ampjpb.model.Entity;
import com.telsaria.ampjpb.model.EntityAttribute;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class BasicAnnotation extends AbstractDynamicAttributeAnnotation {

    private final Project project;

    public BasicAnnotation(Project project) {
        super(JpaAttributeAnnotation.Basic);
        this.project = project;
    }

    @Override
    public boolean isInsert(@NotNull EntityAttribute attribute, @NotNull Entity entity) {
        // Only a LAZY fetch type triggers insertion. Any other fetch type, or null, produces no
        // Basic annotation from this class.
        EntityAttribute.MappingType mappingType = attribute.getMappingType();
        return !attribute.isTransient()
                && mappingType != EntityAttribute.MappingType.ASSOCIATION
                && attribute.getFetchType() == EntityAttribute.FetchType.LAZY;
    }

    @NotNull
    @Override
    public LinkedHashMap<String, String> getParams(@NotNull EntityAttribute attribute, Module module) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // The literal LAZY is safe to hard-code because isInsert admits only attributes whose
        // fetch type is LAZY.
        params.put("fetch", JpaEnum.FetchType.getEnumEntryFqn(project, module, "LAZY"));
        return params;
    }

    @Override
    public List<String> knownAttributes(EntityAttribute attribute) {
        // fetch is the only attribute of Basic that this class manages.
        return Collections.singletonList("fetch");
    }

}
