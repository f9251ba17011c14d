/*
 * A project service that links JPA entities to Blaze-Persistence entity views, which are classes
 * annotated with @EntityView whose value is the entity's class literal. The forward lookup scans
 * every annotated class in a scope and keeps those whose literal matches the entity's fully
 * qualified name. The reverse lookup reads the annotation on one view and resolves its class
 * literal. Both return an empty result unless the project is a Blaze-Persistence project. Callers
 * get the shared instance through getInstance.
 */
package com.telsaria.ampjpb.action.creation.entity

import com.telsaria.ampjpb.ed.JpaAnnotationHelper
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.toPsiClass
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassObjectAccessExpression
import com.intellij.psi.search.GlobalSearchScope

@Service(Service.Level.PROJECT)
class EntityViewSearcher(val project: Project) {
    fun getEntityViewsForEntity(entityFqn: String, scope: GlobalSearchScope = GlobalSearchScope.allScope(project)): List<PsiClass> {
        if (!HProjectUtils.isBlazePersistenceProject(project, null))
            return emptyList()

        val annotatedElements = JpaAnnotationHelper.findAnnotatedClasses("com.blazebit.persistence.view.EntityView", scope, project)
        return annotatedElements?.filter {
            val annotation = it?.getAnnotation("com.blazebit.persistence.view.EntityView")
            ((annotation?.findAttributeValue("value") as? PsiClassObjectAccessExpression)?.operand?.type?.canonicalText
                    == entityFqn)
        }.orEmpty()
    }

    fun findEntityByEntityView(entityView: PsiClass): PsiClass? {
        if (!HProjectUtils.isBlazePersistenceProject(project, null))
            return null

        // A class without @EntityView yields null, as does an annotation with no value attribute.
        val annotation = entityView.getAnnotation("com.blazebit.persistence.view.EntityView") ?: return null
        return annotation.findAttributeValue("value")?.let {
            (it as PsiClassObjectAccessExpression).operand.type.toPsiClass()
        }
    }

    companion object {
        @JvmStatic
        fun getInstance(project: Project): EntityViewSearcher {
            return project.service<EntityViewSearcher>()
        }
    }
}
