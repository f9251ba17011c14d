/*
 * Builds a JoinColumns annotation for entity-typed references that use a composite key and have at
 * least one join column. It applies to many-to-one references and to owning one-to-one references.
 * Each entry of the attribute's join-column map becomes one JoinColumn: the key is the column name
 * and the value is the referenced column name.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr;

import com.telsaria.ampintellij.backend.ed.annotation.AnnotationModel;
import com.telsaria.ampintellij.backend.ed.annotation.AnnotationModelBuilder;
import com.telsaria.ampintellij.backend.ed.annotation.ArrayParameter;
import com.telsaria.ampintellij.backend.ed.annotation.BooleanParameter;
import com.telsaria.ampjpb.backend.ed.annotation.AnnotationHelper;
import com.telsaria.ampjpb.model.Entity;
import com.telsaria.ampjpb.model.EntityAttribute;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;

import java.util.List;
import java.util.Map;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;

public class JoinColumnsAnnotation extends AbstractDynamicAttributeAnnotation {

    public JoinColumnsAnnotation() {
        super(JpaAttributeAnnotation.JoinColumns);
    }

    /**
     * name is always set, referencedColumnName only when non-empty, and nullable=false only when
     * mandatory. For example, ("addr_id", "", true) produces JoinColumn(name="addr_id",
     * nullable=false).
     */
    public static AnnotationModel generateJoinColumnAnnotationModel(String name,
                                                                    String referencedColumnName,
                                                                    boolean isMandatory,
                                                                    Project project,
                                                                    Module module) {
        AnnotationModelBuilder modelBuilder = AnnotationModel.builder(JpaAttributeAnnotation.JoinColumn.getFqn(project, module))
                .add("name", name);
        if (StringUtil.isNotEmpty(referencedColumnName)) {
            modelBuilder = modelBuilder.add("referencedColumnName", referencedColumnName);
        }
        if (isMandatory) {
            modelBuilder.add("nullable", new BooleanParameter(false));
        }
        return modelBuilder.build();
    }

    @Override
    public boolean isInsert(@NotNull EntityAttribute attribute, @NotNull Entity entity) {
        // All four conditions must hold. To-many references and non-owning one-to-one references
        // never get this annotation.
        return AnnotationHelper.isEntity(attribute)
                && attribute.isCompKeyType()
                && !attribute.getJoinColumns().isEmpty()
                && (attribute.getCardinality() == EntityAttribute.Cardinality.MANY_TO_ONE || (attribute.getCardinality() == EntityAttribute.Cardinality.ONE_TO_ONE && attribute.isOwner()));
    }

    @Override
    public boolean isModify() {
        return false;
    }

    @Override
    public AnnotationModel generateModel(EntityAttribute attr, Entity entity, Project project) {
        // The order of the join columns follows the map's iteration order. The attribute's single
        // mandatory flag is applied to every column.
        Map<String, String> attrJoinColumns = attr.getJoinColumns();
        List<AnnotationModel> joinColumns = StreamEx.of(attrJoinColumns.entrySet()).map(entry ->
                generateJoinColumnAnnotationModel(entry.getKey(), entry.getValue(), attr.isMandatory(), project, entity.getModule())
        ).toList();

        // The array is marked multiline, so the nested JoinColumn models are laid out as a
        // multi-line "value" parameter.
        return AnnotationModel.builder(getFqn(project, entity.getModule()))
                .add("value", new ArrayParameter(joinColumns).multiline()).build();
    }
}
