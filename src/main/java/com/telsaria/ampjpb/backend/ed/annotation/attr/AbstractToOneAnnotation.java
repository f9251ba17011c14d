/*
 * Extends the cardinality model for single-valued relationships. After the base class adds fetch,
 * mappedBy and cascade, this class puts optional=false into the built model's parameter map for
 * mandatory attributes. It also puts targetEntity as a class reference when a target entity name
 * is set.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr;

import com.telsaria.ampintellij.backend.ed.annotation.AnnotationModel;
import com.telsaria.ampintellij.backend.ed.annotation.BooleanParameter;
import com.telsaria.ampintellij.backend.ed.annotation.ClassParameter;
import com.telsaria.ampjpb.model.Entity;
import com.telsaria.ampjpb.model.EntityAttribute;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractToOneAnnotation extends AbstractCardinalityAnnotation {
    public AbstractToOneAnnotation(@NotNull JpaAttributeAnnotation descriptor) {
        super(descriptor);
    }

    @Override
    public AnnotationModel generateModel(EntityAttribute attr, Entity entity, Project project) {
        AnnotationModel model = super.generateModel(attr, entity, project);

        if(attr.isMandatory()){
            // optional is only ever written as false. Non-mandatory attributes leave it out.
            model.getParameters().put("optional", new BooleanParameter(false));
        }

        if(attr.getTargetEntityFqn() != null){
            model.getParameters().put("targetEntity", new ClassParameter(attr.getTargetEntityFqn()));
        }

        return model;
    }
}
