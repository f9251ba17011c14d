package com.telsaria.ampjpb.action.creation.entity

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiField
import com.intellij.psi.PsiMember
import com.intellij.psi.search.GlobalSearchScope
import kotlin.jvm.JvmStatic

/**
 * This service finds entity-dto pairs using implementations of [EntityDtoSearcherEP]
 *
 */
@Service(Service.Level.PROJECT)
class EntityDtoService(val project: Project) {
    /**
     * @return distinct dto and projection classes found for the passed [entityFqn]
     */
    fun getDtosAndProjectionsForEntity(entityFqn: String) =
        EntityDtoSearcherEP.getAll(project).flatMap {
            // Searches only project sources, never libraries.
            it.getDtosAndProjectionsForEntity(entityFqn, GlobalSearchScope.projectScope(project))
        }.distinct()

    /**
     * @return distinct dto classes found for the passed [entityFqn]
     */
    fun getDtosForEntity(entityFqn: String) =
        EntityDtoSearcherEP.getAll(project).flatMap {
            it.getDtosForEntity(entityFqn, GlobalSearchScope.projectScope(project))
        }.distinct()

    /**
     * @return first entity found for the passed [dtoClass], or null
     */
    fun findEntityByDtoClass(dtoClass: PsiClass) =
        EntityDtoSearcherEP.getAll(project).mapNotNull {
            it.findEntityByDtoClass(dtoClass, GlobalSearchScope.projectScope(project))
        }.firstOrNull()


    //region Mapping between fields
    /**
     * @return list of entity fields mapped to the passed [psiMember]
     */
    fun getCorrespondingEntityFields(dtoClass: PsiClass, entityClass: PsiClass, psiMember: PsiMember) =
        DtoFieldSearcherEp.getAll(project).flatMap {
            it.getEntityFields(dtoClass, entityClass, psiMember)
        }

    /**
     * @return list of dto fields mapped to the passed [psiField]
     */
    fun getCorrespondingDtoFields(entityClass: PsiClass, dtoClass: PsiClass, psiField: PsiField) =
        DtoFieldSearcherEp.getAll(project).flatMap {
            it.getDtoFields(entityClass, dtoClass, psiField)
        }
    //endregion

    companion object {
        @JvmStatic
        fun getInstance(project: Project) = project.getService(EntityDtoService::class.java)
    }
}
