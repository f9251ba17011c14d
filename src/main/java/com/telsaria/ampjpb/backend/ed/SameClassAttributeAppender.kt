/*
 * Adds generated constants for entity-level and attribute-level annotation values directly into
 * the entity's own class. Each constant is named from the upper-cased annotation, attribute and
 * property names. Both methods return null when the entity has no PSI class; otherwise they return
 * the result of the base class's appendField.
 */
package com.telsaria.ampjpb.backend.ed

import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiField

class SameClassAttributeAppender(project: Project) : EntityConstantAppender(project) {
    override fun appendAttribute(
        annotationName: String,
        propertyName: String,
        attribute: EntityAttribute,
        value: String,
        entity: Entity
    ): PsiField? {
        // For example, annotation Column, attribute name and property length give
        // COLUMN_NAME_LENGTH.
        val constantName = "${annotationName.uppercase()}_${attribute.name.uppercase()}_${propertyName.uppercase()}"
        val psiClass = entity.entityPsiClass ?: return null

        return appendField(
            constantName,
            value,
            psiClass
        )
    }

    override fun appendEntity(
        propertyName: String,
        annotationName: String,
        value: String,
        entity: Entity
    ): PsiField? {
        val constantName = "${annotationName.uppercase()}_${propertyName.uppercase()}"
        val psiClass = entity.entityPsiClass ?: return null

        return appendField(constantName, value, psiClass)
    }
}
