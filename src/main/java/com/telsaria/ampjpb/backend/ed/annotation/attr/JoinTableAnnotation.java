/*
 * Decides whether an attribute gets a JPA join table annotation and builds its nested annotation
 * model. isInsert admits only many-to-many and one-to-one attributes that pass the shared
 * cardinality check and carry a join table other than the null marker. generateModel then turns
 * that join table into a model: the table name is always emitted, and each of the first join
 * column and first inverse join column adds a one-element array of nested join column annotations
 * only when present. isModify returns false.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr;

import com.google.common.base.Strings;
import com.telsaria.ampintellij.backend.ed.annotation.AnnotationModel;
import com.telsaria.ampintellij.backend.ed.annotation.AnnotationModelBuilder;
import com.telsaria.ampintellij.backend.ed.annotation.ArrayParameter;
import com.telsaria.ampjpb.model.Entity;
import com.telsaria.ampjpb.model.EntityAttribute;
import com.telsaria.ampjpb.util.annotation.JoinColumn;
import com.telsaria.ampjpb.util.annotation.JoinTable;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public class JoinTableAnnotation extends AbstractDynamicAttributeAnnotation {

    public JoinTableAnnotation() {
        super(JpaAttributeAnnotation.JoinTable);
    }

    @Override
    public boolean isInsert(@NotNull EntityAttribute attribute, @NotNull Entity entity) {
        // The join table counts as absent only when it is the shared NULL_ANNOTATION instance,
        // because the comparison is by identity.
        return AbstractCardinalityAnnotation.insertCondition(attribute) &&
                (attribute.getCardinality() == EntityAttribute.Cardinality.MANY_TO_MANY
                        || attribute.getCardinality() == EntityAttribute.Cardinality.ONE_TO_ONE)
                && attribute.getJoinTable() != JoinTable.NULL_ANNOTATION;
    }

    @Override
    public boolean isModify() {
        return false;
    }

    @Override
    public AnnotationModel generateModel(EntityAttribute attr, Entity entity, Project project) {
        JoinTable joinTable = attr.getJoinTable();
        com.intellij.openapi.module.Module module = entity.getModule();
        // The outer and nested annotation names are resolved against the same project and module,
        // so the generated qualified names agree within one attribute.
        AnnotationModelBuilder builder = AnnotationModel.builder(getFqn(project, module))
                .add("name", joinTable.getName());
        // Only the first join column is read; any further columns on the join table do not reach
        // the model.
        JoinColumn joinColumn = joinTable.getFirstJoinColumn();
        if (joinColumn != JoinColumn.NULL_ANNOTATION) {
            AnnotationModelBuilder joinColumnBuilder =
                    AnnotationModel.builder(JpaAttributeAnnotation.JoinColumn.getFqn(project, module))
                            .add("name", joinColumn.getName());

            // referencedColumnName is left out for both null and empty values, so a column named
            // "A" with referenced name "" yields just name = "A".
            if (!Strings.isNullOrEmpty(joinColumn.getReferencedColumnName())) {
                joinColumnBuilder.add("referencedColumnName", joinColumn.getReferencedColumnName());
            }
            builder.add("joinColumns",
                    ArrayParameter.single(joinColumnBuilder.build()).onNewLine());
        }

        // The variable is reused for the inverse side, with the same null-marker check and
        // optional referencedColumnName rule, but the result goes under inverseJoinColumns.
        joinColumn = joinTable.getFirstInverseJoinColumn();
        if (joinColumn != JoinColumn.NULL_ANNOTATION) {
            AnnotationModelBuilder joinColumnBuilder =
                    AnnotationModel.builder(JpaAttributeAnnotation.JoinColumn.getFqn(project, module))
                            .add("name", joinColumn.getName());

            if (!Strings.isNullOrEmpty(joinColumn.getReferencedColumnName())) {
                joinColumnBuilder.add("referencedColumnName", joinColumn.getReferencedColumnName());
            }
            builder.add("inverseJoinColumns",
                    ArrayParameter.single(joinColumnBuilder.build()).onNewLine());
        }
        return builder
                .build();
    }
}
