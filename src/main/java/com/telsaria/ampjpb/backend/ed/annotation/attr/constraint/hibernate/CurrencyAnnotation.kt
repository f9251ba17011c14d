/*
 * Turns a currency constraint on an entity attribute into an annotation model with a single
 * optional "value" parameter. knownAttributes reports that same parameter name.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr.constraint.hibernate

import com.telsaria.ampintellij.backend.ed.annotation.AnnotationModel
import com.telsaria.ampintellij.backend.ed.annotation.StringParameter
import com.telsaria.ampjpb.backend.ed.annotation.attr.AbstractConstraintAnnotation
import com.telsaria.ampjpb.backend.ed.annotation.attr.HibernateConstraintAnnotation
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.constraint.hibernate.CurrencyConstraint
import com.intellij.openapi.project.Project

class CurrencyAnnotation: AbstractConstraintAnnotation(
    HibernateConstraintAnnotation.Currency
) {
    override fun generateModel(attr: EntityAttribute, entity: Entity, project: Project): AnnotationModel {
        val builder = getBuilderWithMessage(attr, project, entity.module)
        // The cast throws ClassCastException if the attribute carries a constraint of any other
        // type.
        val constraint = getConstraint(attr) as CurrencyConstraint
        // The parameter stores the currencyUnit's name as a string, not the object itself. When
        // currencyUnit is null, "value" is left out entirely.
        constraint.currencyUnit?.let { builder.add("value", StringParameter(it.name)) }
        return builder.build()
    }

    /**
     * This must list the same key that generateModel writes.
     */
    override fun knownAttributes(attribute: EntityAttribute) = mutableListOf("value")
}
