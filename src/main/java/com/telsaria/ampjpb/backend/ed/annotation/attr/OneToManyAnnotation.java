/*
 * Produces the one-to-many annotation. isInsert requires the inherited cardinality condition plus
 * ONE_TO_MANY. generateModel takes the model built by the base class and adds orphanRemoval = true
 * when the attribute asks for it.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr;

import com.telsaria.ampintellij.backend.ed.annotation.AnnotationModel;
import com.telsaria.ampintellij.backend.ed.annotation.BooleanParameter;
import com.telsaria.ampjpb.model.Entity;
import com.telsaria.ampjpb.model.EntityAttribute;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public class OneToManyAnnotation extends AbstractCardinalityAnnotation {

    public OneToManyAnnotation() {
        super(JpaAttributeAnnotation.OneToMany);
    }

    @Override
    public boolean isInsert(@NotNull EntityAttribute attribute, @NotNull Entity entity) {
        return insertCondition(attribute) && attribute.getCardinality() == EntityAttribute.Cardinality.ONE_TO_MANY;
    }

    @Override
    public AnnotationModel generateModel(EntityAttribute attr, Entity entity, Project project) {
        // orphanRemoval is written straight into the parameter map of the model the base class
        // returns. When the flag is false nothing is added, so the annotation keeps its default.
        AnnotationModel model = super.generateModel(attr, entity, project);
        if (attr.isOrphanRemoval()) {
            model.getParameters().put("orphanRemoval", new BooleanParameter(true));
        }
        return model;
    }

    @Override
    protected EntityAttribute.Cardinality getCardinality() {
        return EntityAttribute.Cardinality.ONE_TO_MANY;
    }
}
