package com.telsaria.ampjpb.backend.ed.indexing

import com.telsaria.ampjpb.model.EntityAttributePsi
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.search.GlobalSearchScope

/**
 * Project-level contract for finding, looking up and creating Hibernate custom types for entity
 * attributes.
 */
interface HibernateCustomTypeService {

    companion object {
        @JvmStatic
        fun getInstance(project: Project): HibernateCustomTypeService {
            // Returns the implementation registered as a service for this project.
            return project.getService(HibernateCustomTypeService::class.java);
        }
    }

    /**
     * By default, Hibernate's own built-in types are left out of the result.
     */
    fun getAllCustomTypes(ignoreHibernateDefaultTypes: Boolean = true): List<HibernateCustomTypeModel>
    /**
     * Same as the overload above, but limited to the given search scope.
     */
    fun getAllCustomTypes(
        scope: GlobalSearchScope,
        ignoreHibernateDefaultTypes: Boolean = true
    ): List<HibernateCustomTypeModel>

    /**
     * Both lookups return null when no matching custom type is known.
     */
    fun getCustomTypeByFqn(typeFqn: String): HibernateCustomTypeModel?
    fun getCustomTypeByClass(psiClass: PsiClass): HibernateCustomTypeModel?

    fun createCustomType(psiDirectory: PsiDirectory): List<PsiElement>

    /**
     * Returns the broader CustomTypeModel type, so the result need not be a Hibernate model.
     */
    fun createForAttribute(psiDirectory: PsiDirectory, entityAttribute: EntityAttributePsi): CustomTypeModel?
    fun getCustomTypesForEntityType(fqn: String): List<HibernateCustomTypeModel>

    fun createAndSet(psiDirectory: PsiDirectory, entityAttribute: EntityAttributePsi): CustomTypeModel?
}
