/*
 * Builds constant names by joining upper-cased parts with underscores, then places each constant
 * in a holder class linked to the entity. The outer appender puts constants in a static nested
 * class inside the entity class, named by the innerClass setting, and creates that class the first
 * time it is needed. The nested PersistenceUnitAttributeAppender instead uses a class named by one
 * of the entity's persistence units. When no unit names such a class, it falls back to
 * SameClassAttributeAppender. Both appenders return null when the entity has no PSI class.
 */
package com.telsaria.ampjpb.backend.ed

import com.telsaria.ampjpb.backend.persistenceunit.PersistenceUnitLoader
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.intellij.codeInsight.daemon.impl.quickfix.CreateClassKind
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElementFactory
import com.intellij.psi.PsiField
import com.intellij.psi.PsiModifier
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.PsiTreeUtil

class InnerClassAttributeAppender(project: Project) : EntityConstantAppender(project) {
    override fun appendAttribute(annotationName: String, propertyName: String, attribute: EntityAttribute, value: String, entity: Entity): PsiField? {
        // For example, annotation "Column", attribute "email" and property "length" give
        // COLUMN_EMAIL_LENGTH.
        val classConstantName = "${annotationName.uppercase()}_${attribute.name.uppercase()}_${propertyName.uppercase()}"

        val entityClazz = entity.entityPsiClass ?: return null
        var psiClass = getPsiClass(entityClazz)
        return appendField(classConstantName, value, psiClass)
    }

    override fun appendEntity(propertyName: String, annotationName: String, value: String, entity: Entity): PsiField? {
        // For example, annotation "Table" and property "name" give TABLE_NAME.
        val classConstantName = "${annotationName.uppercase()}_${propertyName.uppercase()}"

        val entityClazz = entity.entityPsiClass ?: return null
        val psiClass = getPsiClass(entityClazz)

        return appendField(classConstantName, value, psiClass)
    }

    private val elementKind = CreateClassKind.CLASS

    private fun getPsiClass(context: PsiClass): PsiClass {
        // Searches every nested PsiClass under the entity and takes the first one whose name
        // equals the configured innerClass.
        return PsiTreeUtil.findChildrenOfType(context, PsiClass::class.java)
            .firstOrNull { it.name == state.state.innerClass }
            ?: elementKind.create(PsiElementFactory.getInstance(project), state.state.innerClass)
                .also { it.modifierList?.setModifierProperty(PsiModifier.STATIC, true) }
                .let { context.add(it) as PsiClass }
    }

    class PersistenceUnitAttributeAppender(project: Project) : EntityConstantAppender(project) {
        val persistenceUnitLoader = PersistenceUnitLoader.getInstance(project)

        override fun appendAttribute(annotationName: String, propertyName: String, attribute: EntityAttribute, value: String, entity: Entity): PsiField? {
            // The entity class name comes first so that constants from different entities written
            // into one shared class stay distinct, e.g. User gives USER_COLUMN_EMAIL_LENGTH.
            val classConstantName = "${entity.className.uppercase()}_${annotationName.uppercase()}_${attribute.name.uppercase()}_${propertyName.uppercase()}"

            val entityClazz = entity.entityPsiClass ?: return null
            var psiClass = getPsiClass(entityClazz)
            return if (psiClass != null) {
                appendField(classConstantName, value, psiClass)
            } else {
                SameClassAttributeAppender(project).appendAttribute(annotationName, propertyName, attribute, value, entity)
            }
        }

        override fun appendEntity(propertyName: String, annotationName: String, value: String, entity: Entity): PsiField? {
            val classConstantName = "${entity.className.uppercase()}_${annotationName.uppercase()}_${propertyName.uppercase()}"
            val entityClazz = entity.entityPsiClass ?: return null
            var psiClass = getPsiClass(entityClazz)
            return if (psiClass != null) {
                appendField(classConstantName, value, psiClass)
            } else {
                SameClassAttributeAppender(project).appendEntity(propertyName, annotationName, value, entity)
            }
        }

        private fun getPsiClass(context: PsiClass): PsiClass? {
            val fqn = persistenceUnitLoader.getPersistenceUnitsForEntity(context)
                .firstNotNullOfOrNull { it.constantClass.ifEmpty { null } }
                ?: return null

            // Only project sources are searched; when no class is found, createClass is called
            // with the entity class and the name.
            return javaPsiFacade.findClass(fqn, GlobalSearchScope.projectScope(project))
                ?: createClass(context, fqn)
        }
    }
}
