/*
 * Generates the annotation model for a duration bound from a DurationMinMaxConstraint. Each
 * non-null time component and the inclusive flag becomes one parameter. The class is open and
 * takes its descriptor from the caller, so one generator can serve any ConstraintAnnotation whose
 * constraint has this shape.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr.constraint.hibernate

import com.telsaria.ampintellij.backend.ed.annotation.AnnotationModel
import com.telsaria.ampintellij.backend.ed.annotation.BooleanParameter
import com.telsaria.ampintellij.backend.ed.annotation.LongParameter
import com.telsaria.ampjpb.backend.ed.annotation.attr.AbstractConstraintAnnotation
import com.telsaria.ampjpb.backend.ed.annotation.attr.ConstraintAnnotation
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.constraint.hibernate.DurationMinMaxConstraint
import com.intellij.openapi.project.Project

open class DurationMinMaxAnnotation(descriptor: ConstraintAnnotation): AbstractConstraintAnnotation(descriptor) {
    override fun generateModel(attr: EntityAttribute, entity: Entity, project: Project): AnnotationModel {
        val builder = getBuilderWithMessage(attr, project, entity.module)
        // Precondition: the constraint on attr must be a DurationMinMaxConstraint, whatever
        // descriptor was passed in; otherwise the cast throws.
        val constraint = getConstraint(attr) as DurationMinMaxConstraint
        // Components are added in a fixed order from days to nanos, and any null one is skipped.
        // For example, days=1, seconds=30 and inclusive=false give three parameters: days=1,
        // seconds=30 and inclusive=false.
        constraint.days?.let { builder.add("days", LongParameter(it)) }
        constraint.hours?.let { builder.add("hours", LongParameter(it)) }
        constraint.minutes?.let { builder.add("minutes", LongParameter(it)) }
        constraint.seconds?.let { builder.add("seconds", LongParameter(it)) }
        constraint.millis?.let { builder.add("millis", LongParameter(it)) }
        constraint.nanos?.let { builder.add("nanos", LongParameter(it)) }
        constraint.inclusive?.let { builder.add("inclusive", BooleanParameter(it)) }
        return builder.build()
    }

    /**
     * These keys must match the ones generateModel adds, including "inclusive".
     */
    override fun knownAttributes(attribute: EntityAttribute) = mutableListOf(
        "days", "hours", "minutes", "seconds", "millis", "nanos", "inclusive"
    )
}
