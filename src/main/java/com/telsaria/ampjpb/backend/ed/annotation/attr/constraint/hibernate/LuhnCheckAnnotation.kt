/*
 * Maps a LuhnCheckConstraint onto an annotation model, adding the three indices and the
 * ignore-non-digit flag one by one. Fields that are null are left out, so the generated annotation
 * carries only the values the user set.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr.constraint.hibernate

import com.telsaria.ampintellij.backend.ed.annotation.AnnotationModel
import com.telsaria.ampintellij.backend.ed.annotation.BooleanParameter
import com.telsaria.ampintellij.backend.ed.annotation.IntParameter
import com.telsaria.ampjpb.backend.ed.annotation.attr.AbstractConstraintAnnotation
import com.telsaria.ampjpb.backend.ed.annotation.attr.HibernateConstraintAnnotation
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.constraint.hibernate.LuhnCheckConstraint
import com.intellij.openapi.project.Project

class LuhnCheckAnnotation: AbstractConstraintAnnotation(
    HibernateConstraintAnnotation.LuhnCheck
) {
    override fun generateModel(attr: EntityAttribute, entity: Entity, project: Project): AnnotationModel {
        val builder = getBuilderWithMessage(attr, project, entity.module)
        // The cast throws if attr's constraint is not a LuhnCheckConstraint.
        val constraint = getConstraint(attr) as LuhnCheckConstraint
        // Each index becomes an IntParameter and is checked for null on its own. For example,
        // startIndex=0 and endIndex=5 with no checkDigitIndex produce just those two entries.
        constraint.startIndex?.let { builder.add("startIndex", IntParameter(it)) }
        constraint.endIndex?.let { builder.add("endIndex", IntParameter(it)) }
        constraint.checkDigitIndex?.let { builder.add("checkDigitIndex", IntParameter(it)) }
        constraint.ignoreNonDigitCharacters?.let {
            builder.add("ignoreNonDigitCharacters", BooleanParameter(it))
        }
        return builder.build()
    }

    /**
     * This list must hold the same four keys that generateModel writes.
     */
    override fun knownAttributes(attribute: EntityAttribute) = mutableListOf(
        "startIndex", "endIndex", "checkDigitIndex", "ignoreNonDigitCharacters"
    )
}
