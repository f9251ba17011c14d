/*
 * Builds the model for a range constraint from its optional min and max bounds, each emitted as a
 * long parameter. knownAttributes names the same two keys.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr.constraint.hibernate

import com.telsaria.ampintellij.backend.ed.annotation.AnnotationModel
import com.telsaria.ampintellij.backend.ed.annotation.LongParameter
import com.telsaria.ampjpb.backend.ed.annotation.attr.AbstractConstraintAnnotation
import com.telsaria.ampjpb.backend.ed.annotation.attr.HibernateConstraintAnnotation
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.constraint.hibernate.RangeConstraint
import com.intellij.openapi.project.Project

class RangeAnnotation: AbstractConstraintAnnotation(
    HibernateConstraintAnnotation.Range
) {
    override fun generateModel(attr: EntityAttribute, entity: Entity, project: Project): AnnotationModel {
        val builder = getBuilderWithMessage(attr, project, entity.module)
        // The cast throws if attr carries a constraint other than a RangeConstraint.
        val constraint = getConstraint(attr) as RangeConstraint
        // The bounds are independent of each other. A constraint with only min=0 yields a single
        // min parameter, and one with neither bound yields only what the builder already held.
        constraint.min?.let { builder.add("min", LongParameter(it)) }
        constraint.max?.let { builder.add("max", LongParameter(it)) }
        return builder.build()
    }

    override fun knownAttributes(attribute: EntityAttribute) = mutableListOf("min", "max")
}
