/*
 * Produces an AssociationOverrides container for embedded attributes that carry overrides. Each
 * entry from getAttributeOverrides(true) becomes one AssociationOverride, which holds the entry's
 * name and a nested JoinColumn named after the entry's column. The container holds these as its
 * "value" array.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr;

import com.google.common.collect.ImmutableMap;
import com.telsaria.ampintellij.backend.ed.annotation.AnnotationModel;
import com.telsaria.ampintellij.backend.ed.annotation.ArrayParameter;
import com.telsaria.ampintellij.backend.ed.annotation.Parameter;
import com.telsaria.ampjpb.model.Entity;
import com.telsaria.ampjpb.model.EntityAttribute;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;

import java.util.List;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;

public class AssociationOverridesAnnotation extends AbstractDynamicAttributeAnnotation {
    public AssociationOverridesAnnotation() {
        super(JpaAttributeAnnotation.AssociationOverrides);
    }

    /**
     * This static builder can be used without an instance. joinColumns receives a single nested
     * JoinColumn model rather than an array.
     */
    public static AnnotationModel generateAssociationOverrideModel(String name, String column, Project project, Module module) {
        return AnnotationModel.builder(JpaAttributeAnnotation.AssociationOverride.getFqn(project, module))
                .add("name", name)
                .add("joinColumns",
                        AnnotationModel.builder(JpaAttributeAnnotation.JoinColumn.getFqn(project, module))
                                .add("name", column)
                                .build()
                )
                .build();
    }

    @Override
    public boolean isInsert(@NotNull EntityAttribute attribute, @NotNull Entity entity) {
        // Requires an embedded attribute with at least one override. The same
        // getAttributeOverrides(true) call is used in generateModel, so the set that is checked
        // matches the set that is rendered.
        return attribute.isEmbedded() && !attribute.getAttributeOverrides(true).isEmpty();
    }

    @Override
    public AnnotationModel generateModel(final EntityAttribute attr, Entity entity, Project project) {
        // Each override entry becomes one model, in the order the entries are returned. The entry
        // name maps to name and the entry column maps to the join column name.
        List<AnnotationModel> overrides = StreamEx.of(attr.getAttributeOverrides(true))
                .map(entry -> generateAssociationOverrideModel(entry.getName(), entry.getColumn(), project, entity.getModule()))
                .toList();
        // The model is built directly with a single "value" parameter. The array is marked
        // multiline, unlike the plain arrays used for cascade elsewhere.
        return
                new AnnotationModel(getFqn(project, entity.getModule()),
                        ImmutableMap.<String,Parameter>builder()
                                .put("value", new ArrayParameter(overrides).multiline())
                                .build()
                );
    }
}
