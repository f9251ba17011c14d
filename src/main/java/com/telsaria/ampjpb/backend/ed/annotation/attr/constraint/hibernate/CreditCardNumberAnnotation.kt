/*
 * Builds the annotation model for a credit card number constraint on an entity attribute. It
 * starts from the builder that getBuilderWithMessage returns and adds the ignoreNonDigitCharacters
 * flag only when the constraint has it set. The same constant names that parameter in both
 * generateModel and knownAttributes, so the two stay in step.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr.constraint.hibernate

import com.telsaria.ampintellij.backend.ed.annotation.AnnotationModel
import com.telsaria.ampintellij.backend.ed.annotation.BooleanParameter
import com.telsaria.ampjpb.backend.ed.annotation.attr.AbstractConstraintAnnotation
import com.telsaria.ampjpb.backend.ed.annotation.attr.HibernateConstraintAnnotation
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.constraint.hibernate.CreditCardNumberConstraint
import com.intellij.openapi.project.Project

class CreditCardNumberAnnotation: AbstractConstraintAnnotation(
    HibernateConstraintAnnotation.CreditCardNumber
) {
    companion object {
        const val IGNORE_NON_DIGIT_CHARACTERS = "ignoreNonDigitCharacters"
    }

    override fun generateModel(attr: EntityAttribute, entity: Entity, project: Project): AnnotationModel {
        val builder = getBuilderWithMessage(attr, project, entity.module)
        // Precondition: the constraint that getConstraint returns for attr must be a
        // CreditCardNumberConstraint, or the cast throws ClassCastException.
        val constraint = getConstraint(attr) as CreditCardNumberConstraint
        // A null flag adds nothing, so the annotation is written without the parameter rather than
        // with a default value.
        constraint.ignoreNonDigitCharacters?.let { builder.add(IGNORE_NON_DIGIT_CHARACTERS, BooleanParameter(it)) }
        return builder.build()
    }

    override fun knownAttributes(attribute: EntityAttribute) = mutableListOf(IGNORE_NON_DIGIT_CHARACTERS)
}
