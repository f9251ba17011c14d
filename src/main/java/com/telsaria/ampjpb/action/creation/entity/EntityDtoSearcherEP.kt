package com.telsaria.ampjpb.action.creation.entity

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.CachedValueProvider

/**
 * This plug-in interface is responsible for searching a set of dto models for passed entity fqn.
 *
 */
interface EntityDtoSearcherEP {
    /**
     * Searches for a list of all dto models in the passed scope for passed entity fqn.
     *
     * @param entityFqn to entity we want to search dto models for
     * @param scope a global search scope, where models are searched for
     */
    fun getDtosForEntity(entityFqn: String, scope: GlobalSearchScope): List<PsiClass>

    /**
     * Searches for a list of all dto models and projections in the passed scope for passed entity fqn.
     *
     * @param entityFqn to entity we want to search dto models for
     * @param scope a global search scope, where models are searched for
     */
    fun getDtosAndProjectionsForEntity(entityFqn: String, scope: GlobalSearchScope): List<PsiClass>

    /**
     * Searches for the entity of the passed dto class.
     * @param dtoClass dto class we search the entity for
     * @param scope a global search scope, where model is searched for
     * @return - found entity class or *null* if there is no such class
     */
    fun findEntityByDtoClass(dtoClass: PsiClass, scope: GlobalSearchScope): PsiClass?

    companion object {
        private const val EP_FQN = "com.telsaria.ampjpb.entityDtoSearcher"

        // Implementations register under this id in plugin.xml and are looked up per project.
        val EP_NAME = ExtensionPointName.create<EntityDtoSearcherEP>(EP_FQN)

        // Returns an empty list when no implementation is registered, so callers then find no dtos
        // and no entity.
        fun getAll(project: Project): List<EntityDtoSearcherEP> = EP_NAME.getExtensionList(project)

        /**
         * Check if passed naming pattern contains `entity` naming group
         */
        fun isCorrectNameGroup(pattern: String) = pattern.contains("?<${ENTITY_GROUP}>")

        /**
         * Naming group, used in searching (`entity` for DTOs named by Entity)
         */
        const val ENTITY_GROUP = "entity"
    }
}

fun <T> wrapToCacheResult(item: T, vararg dependencies: Any): CachedValueProvider.Result<T> =
        CachedValueProvider.Result.create(item, *dependencies)
