/*
 * Finds DTO and projection classes for a JPA entity by matching class names against configured
 * regular expressions, and does the reverse lookup from a DTO to its entity. The public lookups
 * check the configuration, reduce the entity to its simple name and call cached helpers. Those
 * helpers take candidate files from the file-based index, list their classes through
 * DtoClassFinder and keep each class whose name a condition fully matches with an "entity" group
 * equal to that simple name. Cached results are dropped on any PSI modification. The reverse
 * lookup runs the same conditions on a DTO name to get candidate entity names, and PojoBeanSearch
 * resolves them in order.
 */
package com.telsaria.ampjpb.action.creation.entity

import com.intellij.psi.util.CachedValue
import com.telsaria.ampintellij.CacheKeyStore
import com.telsaria.ampjpb.config.JpaPluginProjectConfig
import com.telsaria.ampjpb.config.ProjectState
import com.telsaria.ampjpb.ed.indexing.DtoAndProjectionNamePatternFileIndex
import com.telsaria.ampjpb.pojo.PojoBeanSearch
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiManager
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.ClassUtil
import com.intellij.psi.util.PsiModificationTracker
import com.intellij.util.indexing.FileBasedIndex

class NamePatternDtoSearcher(val project: Project) : EntityDtoSearcherEP {

    val cacheManager: CachedValuesManager = CachedValuesManager.getManager(project)
    val psiManager: PsiManager = PsiManager.getInstance(project)
    val state: ProjectState = JpaPluginProjectConfig.getInstance(project).state

    override fun getDtosForEntity(entityFqn: String, scope: GlobalSearchScope): List<PsiClass> {
        // With no DTO pattern there is nothing to match, because this lookup uses only the DTO
        // condition and not the projection one.
        if (state.dtoNamePatternRegexp.isNullOrEmpty()) {
            return emptyList()
        }

        // Patterns are compared with the simple name, so "com.acme.Owner" is searched as "Owner".
        val className = ClassUtil.extractClassName(entityFqn)
        return getDtosByEntityFqn(className, scope)
    }

    override fun getDtosAndProjectionsForEntity(
        entityFqn: String,
        scope: GlobalSearchScope
    ): List<PsiClass> {
        // The search goes ahead if either pattern is set; a projection pattern that holds only
        // whitespace counts as unset.
        if ((state.dtoNamePatternRegexp.isNullOrEmpty()
                && state.projectionNamePatternRegexp.isNullOrBlank())
        ) {
            return emptyList()
        }

        val className = ClassUtil.extractClassName(entityFqn)
        return getDtosAndProjectionsByEntityFqn(className, scope)
    }

    private fun getDtosByEntityFqn(className: String, scope: GlobalSearchScope): List<PsiClass> {
        // The key joins the class name, the scope's string form and a suffix, so the DTO-only and
        // the DTO-plus-projection lookups for the same entity and scope keep separate cached
        // values.
        val cacheKey = CacheKeyStore.getInstance(project).getKey<CachedValue<List<PsiClass>>>(className + scope + dtoCacheKey)
        return cacheManager.getCachedValue(project, cacheKey, {
            // A condition can be null, and collectDtoClasses drops it.
            val conditions = listOf(state.createDtoNameCondition())
            val result = collectDtoClasses(
                className,
                scope, *conditions.toTypedArray(),
            )
            // Depending on MODIFICATION_COUNT makes the list recompute after any PSI change; the
            // trailing false is the trackValue flag.
            return@getCachedValue wrapToCacheResult(
                result,
                PsiModificationTracker.MODIFICATION_COUNT,
            )
        }, false)
    }

    private fun getDtosAndProjectionsByEntityFqn(
        className: String,
        scope: GlobalSearchScope
    ): List<PsiClass> {
        val cacheKey =
            CacheKeyStore.getInstance(project).getKey<CachedValue<List<PsiClass>>>(className + scope + dtoAndProjectionCacheKey)
        return cacheManager.getCachedValue(project, cacheKey, {
            val conditions = listOf(
                state.createDtoNameCondition(),
                state.createProjectionNameCondition()
            )
            val result = collectDtoClasses(className, scope, *conditions.toTypedArray())
            return@getCachedValue wrapToCacheResult(
                result,
                PsiModificationTracker.MODIFICATION_COUNT,
            )
        }, false)
    }

    private fun collectDtoClasses(
        entityClassName: String,
        scope: GlobalSearchScope,
        vararg conditions: DtoRegexpCondition?
    ): List<PsiClass> {
        val fileBasedIndex = FileBasedIndex.getInstance()
        val nnConditions = conditions.filterNotNull()
        // Returns early without querying the index when no condition could be built.
        if (nnConditions.isEmpty()) {
            return emptyList()
        }

        return fileBasedIndex
            .getAllKeys(DtoAndProjectionNamePatternFileIndex.NAME, project)
            .flatMap { fileBasedIndex.getContainingFiles(DtoAndProjectionNamePatternFileIndex.NAME, it, scope) }
            .flatMap { collectDtoClasses(it, nnConditions, entityClassName) }
    }

    private fun collectDtoClasses(
        file: VirtualFile,
        conditions: List<DtoRegexpCondition>,
        entityClassName: String
    ): List<PsiClass> {
        // A file with no PSI contributes no classes.
        val psiFile = psiManager.findFile(file) ?: return emptyList()
        return DtoClassFinder.getInstance(psiFile)?.getAllClasses(psiFile)
            ?.filter { psiClass ->
                val className = psiClass.name ?: return@filter false
                conditions.any { condition ->
                    if (psiClass.isInterface != condition.isInterface) {
                        return@any false
                    }
                    val matcher = condition.pattern.matcher(className)
                    // The whole name must match: with a pattern like "(?<entity>\w+)Dto",
                    // "OwnerDto" gives group "Owner" and is kept only for entity "Owner", while
                    // "OwnerDtoList" fails matches().
                    return@any matcher.matches() && matcher.group("entity") == entityClassName
                }
            } ?: emptyList()
    }

    /**
     * Tries candidate names in the order the provider yields them and returns the first one
     * PojoBeanSearch resolves; returns null for an unnamed class or when no name resolves.
     */
    override fun findEntityByDtoClass(dtoClass: PsiClass, scope: GlobalSearchScope): PsiClass? {
        val dtoClassName = dtoClass.name ?: return null
        val pojoBeanSearch = PojoBeanSearch.getInstance(project)
        return getEntityPossibleNamesFromDtoNameProvider(project)
            .getPossibleEntityNamesForDtoName(dtoClassName, dtoClass)
            .asSequence()
            .map { pojoBeanSearch.findDomainEntityByClassName(it, scope) }
            .firstOrNull { it != null }
    }

    /**
     * Suffixes that tell the two cache keys apart.
     */
    private val dtoCacheKey = "getDtosForEntityNamePattern"
    private val dtoAndProjectionCacheKey = "getDtosAndProjectionsForEntityNamePattern"

    companion object {
        /**
         * The conditions are read once, when the provider is built, so a provider keeps the
         * patterns it started with. With a null dtoClass the interface check is skipped and every
         * condition is tried; toSet removes names found by both patterns.
         */
        fun getEntityPossibleNamesFromDtoNameProvider(
            project: Project
        ): EntityPossibleNamesProvider {
            val state = JpaPluginProjectConfig.getInstance(project).state
            val conditions = listOfNotNull(
                state.createDtoNameCondition(),
                state.createProjectionNameCondition()
            )
            return EntityPossibleNamesProvider { dtoClassName, dtoClass ->
                conditions.asSequence()
                    .mapNotNull { condition ->
                        if (dtoClass != null && dtoClass.isInterface != condition.isInterface) {
                            null
                        } else {
                            condition.pattern.matcher(dtoClassName)
                        }
                    }
                    .filter { matcher -> matcher.matches() }
                    .mapNotNull { matcher -> matcher.group("entity") }
                    .toSet()
            }
        }
    }

}
