/*
 * Builds the annotation model for an AttributeOverrides annotation on an entity attribute.
 * isInsert applies it only to embedded or element-collection attributes that have at least one
 * override. generateModel then wraps one AttributeOverride per override in an array value. Each
 * entry comes from the short static builder, which nests a Column holding only the column name.
 * The longer static overload instead builds a Column holding every non-default setting of a single
 * override.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr;

import com.telsaria.ampintellij.backend.ed.annotation.AnnotationModel;
import com.telsaria.ampintellij.backend.ed.annotation.AnnotationModelBuilder;
import com.telsaria.ampintellij.backend.ed.annotation.ArrayParameter;
import com.telsaria.ampjpb.model.AttributeOverride;
import com.telsaria.ampjpb.model.Entity;
import com.telsaria.ampjpb.model.EntityAttribute;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;

import liquibase.util.StringUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Produces AttributeOverrides with one AttributeOverride per entry of the attribute.
 */
public class AttributeOverridesAnnotation extends AbstractDynamicAttributeAnnotation {
    /**
     * Binds this generator to the AttributeOverrides annotation kind, whose fully qualified name
     * generateModel resolves through getFqn for the entity's module.
     */
    public AttributeOverridesAnnotation() {
        super(JpaAttributeAnnotation.AttributeOverrides);
    }

    /**
     * For example, name "street" and column "home_street" yield AttributeOverride(name = "street",
     * column = Column(name = "home_street")).
     */
    public static AnnotationModel generateAttributeOverrideModel(String name, String column, Project project, Module module) {
        return AnnotationModel.builder(JpaAttributeAnnotation.AttributeOverride.getFqn(project, module))
                .add("name", name)
                .add("column",
                        AnnotationModel.builder(JpaAttributeAnnotation.Column.getFqn(project, module))
                                .add("name", column)
                                .build()
                )
                .build();
    }

    /**
     * Builds a full Column for the override, writing only values that differ from the defaults:
     * nullable true, unique false, length 255, precision and scale 0.
     */
    public static AnnotationModel generateAttributeOverrideModel(AttributeOverride attributeOverride, Project project, Module module) {
        // The column name is always written; each later check reassigns the builder from the value
        // add returns, so the chain keeps every added member.
        AnnotationModelBuilder annotationModelBuilder = AnnotationModel.builder(JpaAttributeAnnotation.Column.getFqn(project, module))
                .add("name", attributeOverride.getColumn());

        if (!attributeOverride.isNullable()) {
            annotationModelBuilder = annotationModelBuilder.add("nullable", String.valueOf(false), false);
        }

        if (attributeOverride.isUnique()) {
            annotationModelBuilder = annotationModelBuilder.add("unique", String.valueOf(true), false);
        }

        // A length of 255 is treated as default and skipped; for example length 100 writes length
        // = 100.
        if (attributeOverride.getLength() != EntityAttribute.DEFAULT_LENGTH) {
            annotationModelBuilder = annotationModelBuilder.add("length", String.valueOf(attributeOverride.getLength()), false);
        }

        if (attributeOverride.getPrecision() != 0) {
            annotationModelBuilder = annotationModelBuilder.add("precision", String.valueOf(attributeOverride.getPrecision()), false);
        }

        if (attributeOverride.getScale() != 0) {
            annotationModelBuilder = annotationModelBuilder.add("scale", String.valueOf(attributeOverride.getScale()), false);
        }

        // StringUtil.isNotEmpty skips both a null and an empty definition; unlike the earlier
        // values, this one is added without the third argument.
        if(StringUtil.isNotEmpty(attributeOverride.getColumnDefinition())){
            annotationModelBuilder = annotationModelBuilder.add("columnDefinition", attributeOverride.getColumnDefinition());
        }

        // The finished Column becomes the column member of the outer AttributeOverride, which is
        // named after the overridden attribute.
        return AnnotationModel.builder(JpaAttributeAnnotation.AttributeOverride.getFqn(project))
                .add("name", attributeOverride.getName())
                .add("column",
                        annotationModelBuilder.build()
                )
                .build();
    }

    @Override
    public boolean isInsert(@NotNull EntityAttribute attribute, @NotNull Entity entity) {
        // Uses the attribute overrides, selected by passing false, for embedded attributes and
        // element collections with at least one override.
        return (attribute.isEmbedded() || attribute.isElementCollection()) && !attribute.getAttributeOverrides(false).isEmpty();
    }

    @Override
    public boolean isModify() {
        // Returns false for every attribute and entity, since it takes no arguments.
        return false;
    }

    @Override
    public AnnotationModel generateModel(EntityAttribute attr, Entity entity, Project project) {
        // The outer annotation carries a single value member, an array of nested AttributeOverride
        // models.
        AnnotationModelBuilder builder = AnnotationModel.builder(getFqn(project, entity.getModule()));
        ArrayList<AnnotationModel> attrOverrides = new ArrayList<>();
        // Only name and column are written here; the other column settings of an override are not
        // carried over.
        for(AttributeOverride entry : attr.getAttributeOverrides(false)){
            // Entries follow the order of the override list; isInsert returns true only when that
            // list is non-empty.
            attrOverrides.add(generateAttributeOverrideModel(entry.getName(), entry.getColumn(), project, entity.getModule()));
        }
        // The array of overrides is marked multiline before it is stored as the value member.
        builder.add("value", new ArrayParameter(attrOverrides).multiline());

        return builder.build();
    }
}
