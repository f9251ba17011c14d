/*
 * Looks up the links between entities and DTOs recorded in custom mapper models, in both
 * directions. Each lookup asks CustomMapperSearch for the mappings of one class and keeps the
 * models whose side on that class has the expected qualified name. It then resolves the pointer on
 * the other side. The results are stored with CachedValuesManager under keys from CacheKeyStore,
 * built from the class name, the scope and a suffix for each method. Entity-to-DTO results are
 * cached on the project, and DTO-to-entity results on the DTO class itself.
 */
package com.telsaria.ampjpb.action.creation.entity

import com.telsaria.ampintellij.CacheKeyStore
import com.telsaria.ampintellij.util.ClassFinder
import com.telsaria.ampjpb.action.creation.mapping.custom.CustomMapperSearch
import com.telsaria.ampjpb.model.Datatypes
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.psi.PsiClass
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.CachedValue
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.PsiModificationTracker

/**
 * Finds DTOs linked to an entity through custom mappers, caching results until any PSI change.
 */
class CustomMapperDtoSearcher(val project: Project) : EntityDtoSearcherEP {

    val cacheManager: CachedValuesManager = CachedValuesManager.getManager(project)

    override fun getDtosForEntity(entityFqn: String, scope: GlobalSearchScope): List<PsiClass> {
        return getDtosForEntityByFqn(entityFqn, scope)
    }

    /**
     * Same as getDtosForEntity; projections are not yet included.
     */
    override fun getDtosAndProjectionsForEntity(entityFqn: String, scope: GlobalSearchScope): List<PsiClass> {
        return getDtosForEntityByFqn(entityFqn, scope)
        //TODO support projections
    }

    override fun findEntityByDtoClass(dtoClass: PsiClass, scope: GlobalSearchScope): PsiClass? {
        val dtoFqn = dtoClass.qualifiedName
        // The key includes the scope, so lookups in different scopes keep separate cached values.
        val cacheKey: Key<CachedValue<Any?>> = CacheKeyStore.getInstance(project)
                .getKey(dtoFqn + scope + "getCustomEntityForDtoCache")
        return cacheManager.getCachedValue(dtoClass, cacheKey, {
            val models = CustomMapperSearch.findMappingsForClass(dtoClass, null, scope)
            // When several entities map to the same DTO, the one whose qualified name sorts first
            // is returned, with a missing name counted as the empty string; for example, "a.B" and
            // "a.A" give "a.A".
            val result = models.filter {
                val dtoClazz = it.dtoPointer.element
                dtoClazz != null && dtoClazz.qualifiedName == dtoFqn
            }
                    .mapNotNull { it.entityPointer.element }
                    .minByOrNull { it.qualifiedName ?: "" }
            wrapToCacheResult(result, PsiModificationTracker.MODIFICATION_COUNT)
        }, false) as PsiClass?
    }

    private fun getDtosForEntityByFqn(fqn: String, scope: GlobalSearchScope): List<PsiClass> {
        val cacheKey: Key<CachedValue<Any?>> = CacheKeyStore.getInstance(project)
                .getKey(fqn + scope + "getCustomDtoForEntityCache")
        // The value is cached on the project, so the entry for each name and scope pair is shared
        // by all callers in that project.
        val cachedValue = cacheManager.getCachedValue(project, cacheKey, {
            // If the entity class cannot be found in the scope, an empty list is still cached, so
            // repeated lookups skip the search until the PSI changes.
            val entityClass = ClassFinder.findClass(project, fqn, scope)
                    ?: return@getCachedValue wrapToCacheResult(emptyList<PsiClass>(), PsiModificationTracker.MODIFICATION_COUNT)
            val models = CustomMapperSearch.findMappingsForClass(entityClass, null, scope)
            return@getCachedValue wrapToCacheResult(models.filter { it.entityPointer.element?.qualifiedName == fqn }
                    .mapNotNull { it.dtoPointer.element }
                    .filter {
                        val qualifiedName = it.qualifiedName
                        // Drops DTO types that are basic datatypes; a class without a qualified
                        // name is kept.
                        qualifiedName == null || Datatypes.BasicDatatype.getInstanceStrict(
                                qualifiedName) == null
                    }, PsiModificationTracker.MODIFICATION_COUNT)
        }, false)
        return cachedValue as List<PsiClass>
    }
}
