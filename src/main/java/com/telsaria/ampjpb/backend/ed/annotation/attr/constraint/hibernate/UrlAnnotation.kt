/*
 * Converts a UrlConstraint into an annotation model, adding protocol, host, port and regexp only
 * when each is set. Every key that generateModel may write also appears in knownAttributes.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr.constraint.hibernate

import com.telsaria.ampintellij.backend.ed.annotation.AnnotationModel
import com.telsaria.ampintellij.backend.ed.annotation.IntParameter
import com.telsaria.ampintellij.backend.ed.annotation.StringParameter
import com.telsaria.ampjpb.backend.ed.annotation.attr.AbstractConstraintAnnotation
import com.telsaria.ampjpb.backend.ed.annotation.attr.HibernateConstraintAnnotation
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.constraint.hibernate.UrlConstraint
import com.intellij.openapi.project.Project

class UrlAnnotation: AbstractConstraintAnnotation(HibernateConstraintAnnotation.URL) {
    override fun generateModel(attr: EntityAttribute, entity: Entity, project: Project): AnnotationModel {
        val builder = getBuilderWithMessage(attr, project, entity.module)
        // Precondition: attr's constraint must be a UrlConstraint, or the cast throws.
        val constraint = getConstraint(attr) as UrlConstraint
        constraint.protocol?.let { builder.add("protocol", StringParameter(it)) }
        constraint.host?.let { builder.add("host", StringParameter(it)) }
        // Port is the only numeric field, so it uses IntParameter while the other three use
        // StringParameter.
        constraint.port?.let { builder.add("port", IntParameter(it)) }
        constraint.regexp?.let { builder.add("regexp", StringParameter(it)) }
        return builder.build()
    }

    /**
     * Keep this list in step with the keys added in generateModel.
     */
    override fun knownAttributes(attribute: EntityAttribute) = mutableListOf("protocol", "host", "port", "regexp")
}
