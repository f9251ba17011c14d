/*
 * Inserts an ElementCollection annotation on every attribute flagged as an element collection. The
 * model carries only the annotation's fully qualified name, resolved for the entity's module, with
 * no parameters, so only the bare annotation is written.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr

import com.telsaria.ampintellij.backend.ed.annotation.AnnotationModel
import com.telsaria.ampintellij.backend.ed.annotation.AnnotationModelBuilder
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.intellij.openapi.project.Project

class ElementCollectionAnnotation :
        AbstractDynamicAttributeAnnotation(JpaAttributeAnnotation.ElementCollection) {

    override fun isInsert(attribute: EntityAttribute, entity: Entity) =
            attribute.isElementCollection

    override fun generateModel(attr: EntityAttribute, entity: Entity, project: Project): AnnotationModel {
        val builder = AnnotationModelBuilder(descriptor.getFqn(project, entity.module))
        return builder.build()
    }
}
