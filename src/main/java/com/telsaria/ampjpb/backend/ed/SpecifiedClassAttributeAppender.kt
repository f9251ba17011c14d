/*
 * Adds generated constants to one per-project holder class or interface instead of the entity
 * itself. Each name is prefixed with the entity's class name so that constants from different
 * entities stay distinct. The holder's fully qualified name comes from the project state, and the
 * holder is created through createClass when it is not found.
 */
package com.telsaria.ampjpb.backend.ed

import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiField
import com.intellij.psi.search.GlobalSearchScope

class SpecifiedClassAttributeAppender(project: Project, val isInterface: Boolean = false) : EntityConstantAppender(project) {
    override fun appendAttribute(
        annotationName: String,
        propertyName: String,
        attribute: EntityAttribute,
        value: String,
        entity: Entity
    ): PsiField? {
        // For example, entity User, annotation Column, attribute email and property length give
        // USER_COLUMN_EMAIL_LENGTH.
        val constantName = "${entity.className.uppercase()}_${annotationName.uppercase()}_${attribute.name.uppercase()}_${propertyName.uppercase()}"
        val psiClass = getPsiClass(entity.entityPsiClass ?: return null)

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
        val constantName = "${entity.className.uppercase()}_${annotationName.uppercase()}_${propertyName.uppercase()}"
        // Without an entity PSI class there is no context for creating the holder, so null is
        // returned before any lookup.
        val psiClass = getPsiClass(entity.entityPsiClass ?: return null)

        return appendField(constantName, value, psiClass)
    }

    // finds the configured per-project holder class, creating it when it does not exist yet
    private fun getPsiClass(context: PsiClass): PsiClass {
        val fqn = if (isInterface) state.state.singlePerProjectInterface else state.state.singlePerProjectClass
        // The search covers project scope only, so a class with this name that exists only in a
        // library is not found and a new holder is created.
        var pc = JavaPsiFacade.getInstance(project).findClass(fqn, GlobalSearchScope.projectScope(project))
        if (pc == null) {
            pc = createClass(context, fqn!!, isInterface)
        }
        return pc
    }
}
