/*
 * Looks up the DTO classes tied to an entity, and the entity tied to a DTO, by scanning MapStruct
 * mapper models. Each result is cached until the next PSI modification. Both DTO queries share
 * getDtosForEntityByFqn, whose result is cached on the project. The reverse lookup caches its
 * result on the DTO class itself.
 */
package com.telsaria.ampjpb.action.creation.entity

import com.intellij.psi.util.CachedValue
import com.telsaria.ampintellij.CacheKeyStore
import com.telsaria.ampjpb.action.creation.mapping.mapstruct.MapStructSearch
import com.telsaria.ampjpb.action.creation.mapping.mapstruct.MapStructUtil
import com.telsaria.ampjpb.model.Datatypes
import com.telsaria.ampjpb.util.module
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.PsiModificationTracker

class MapstructDtoSearcher(val project: Project) : EntityDtoSearcherEP {

    val cacheManager = CachedValuesManager.getManager(project)

    override fun getDtosForEntity(entityFqn: String, scope: GlobalSearchScope): List<PsiClass> {
        return getDtosForEntityByFqn(entityFqn, scope)
    }

    /**
     * Returns the same list as getDtosForEntity; no separate projection search happens here.
     */
    override fun getDtosAndProjectionsForEntity(
        entityFqn: String,
        scope: GlobalSearchScope
    ): List<PsiClass> {
        return getDtosForEntityByFqn(entityFqn, scope)
    }

    override fun findEntityByDtoClass(dtoClass: PsiClass, scope: GlobalSearchScope): PsiClass? {
        // Returns null without searching when MapStruct is not set up for the DTO's module.
        if (!MapStructUtil.isMapStructProject(project, dtoClass.module())) return null
        val qualifiedName = dtoClass.qualifiedName
        // The key joins the DTO name and the scope, and the value is stored on the DTO class, so
        // each class and scope pair is cached separately.
        val key = CacheKeyStore.getInstance(project).getKey<CachedValue<PsiClass?>>(qualifiedName + scope + "getEntityForDtoCache")
        // The cached value depends on MODIFICATION_COUNT, so any PSI modification in the project
        // forces a recomputation on the next call.
        return cacheManager.getCachedValue(
            dtoClass, key, {
                // When several entities map to this DTO, the one with the alphabetically smallest
                // qualified name wins, and a class without a name sorts as an empty string; no
                // match caches null.
                MapStructSearch.getInstance(project).queryMapStructMappers(scope)
                    .flatMap {
                        MapStructUtil.getMappingsForClass(it)
                            .filter { model ->
                                val dtoClazz = model.dtoPointer.element
                                // Models are matched by qualified name, and models whose DTO
                                // pointer no longer resolves are skipped.
                                dtoClazz != null && dtoClazz.qualifiedName == qualifiedName
                            }
                            .mapNotNull { model ->
                                model.entityPointer.element
                            }
                    }
                    .minByOrNull { entity -> entity.qualifiedName ?: ""}
                    .let { wrapToCacheResult(it, PsiModificationTracker.MODIFICATION_COUNT) }
            },
            false
        )
    }

    private fun getDtosForEntityByFqn(
        fqn: String,
        scope: GlobalSearchScope
    ): List<PsiClass> {
        // The scope is part of the key so that lookups in different scopes do not share cached
        // DTOs, even though the value is cached on the project.
        val key = CacheKeyStore.getInstance(project).getKey<CachedValue<List<PsiClass>>>(fqn + scope + "getDtoForEntityCache")
        return cacheManager.getCachedValue(
            project, key, {
                // Every mapping whose entity resolves to the given FQN contributes its DTO, and
                // unresolved DTO pointers are dropped by mapNotNull.
                MapStructSearch.getInstance(project).findMapStructMappers(scope)
                    .flatMap {
                        MapStructUtil.getMappingsForClass(it)
                            .filter { model ->
                                model.entityPointer.element?.qualifiedName == fqn
                            }
                            .mapNotNull { model ->
                                val dtoClass = model.dtoPointer.element
                                val dtoFqn = dtoClass?.qualifiedName
                                // DTO sides whose qualified name is a known basic datatype are
                                // left out, so only other classes are returned.
                                if (dtoFqn != null && Datatypes.BasicDatatype.getInstanceStrict(dtoFqn) != null) return@mapNotNull null
                                dtoClass
                            }
                    }
                    .let { wrapToCacheResult(it, PsiModificationTracker.MODIFICATION_COUNT) }
            },
            false
        )
    }

}
