/*
 * Produces the one-to-one annotation through the to-one base class. isInsert requires the shared
 * cardinality condition plus ONE_TO_ONE, the same cardinality for which JoinTableAnnotation may
 * also apply. generateModel extends the base model with orphanRemoval = true when the attribute
 * requests it.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr;

import com.telsaria.ampintellij.backend.ed.annotation.AnnotationModel;
import com.telsaria.ampintellij.backend.ed.annotation.BooleanParameter;
import com.telsaria.ampjpb.model.Entity;
import com.telsaria.ampjpb.model.EntityAttribute;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public class OneToOneAnnotation extends AbstractToOneAnnotation {

    public OneToOneAnnotation() {
        super(JpaAttributeAnnotation.OneToOne);
    }

    @Override
    public boolean isInsert(@NotNull EntityAttribute attribute, @NotNull Entity entity) {
        return AbstractCardinalityAnnotation.insertCondition(attribute)
                && attribute.getCardinality() == EntityAttribute.Cardinality.ONE_TO_ONE;
    }

    @Override
    public AnnotationModel generateModel(EntityAttribute attr, Entity entity, Project project) {
        // The base model must be built first, because the orphanRemoval flag is put into that
        // model's own parameter map rather than into a new one.
        AnnotationModel model = super.generateModel(attr, entity, project);
        if (attr.isOrphanRemoval()) {
            model.getParameters().put("orphanRemoval", new BooleanParameter(true));
        }
        return model;
    }

    @Override
    protected EntityAttribute.Cardinality getCardinality() {
        return EntityAttribute.Cardinality.ONE_TO_ONE;
    }
}
