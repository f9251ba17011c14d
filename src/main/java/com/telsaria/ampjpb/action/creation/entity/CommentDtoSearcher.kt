/*
 * Finds DTO and projection classes linked to an entity through a class header comment, and finds
 * the entity linked to a given DTO class. Candidate files come from a file-based index. Each
 * class's header comment is tested against regex conditions built from project settings, and the
 * named group entity must equal the entity's qualified or simple name. Result lists are cached per
 * entity, scope and query kind, and are dropped on any PSI modification.
 */
package com.telsaria.ampjpb.action.creation.entity

import com.intellij.psi.util.CachedValue
import com.telsaria.ampintellij.CacheKeyStore
import com.telsaria.ampjpb.config.JpaPluginProjectConfig
import com.telsaria.ampjpb.config.ProjectState
import com.telsaria.ampjpb.ed.indexing.DtoAndProjectionCommentFileIndex
import com.telsaria.ampjpb.pojo.PojoBeanSearch
import com.telsaria.ampjpb.reference.TemplateHelper
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiManager
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.ClassUtil
import com.intellij.psi.util.PsiModificationTracker
import com.intellij.util.indexing.FileBasedIndex
import java.util.regex.Matcher

class CommentDtoSearcher(val project: Project) : EntityDtoSearcherEP {

    val cacheManager: CachedValuesManager = CachedValuesManager.getManager(project)
    val psiManager: PsiManager = PsiManager.getInstance(project)
    val state: ProjectState = JpaPluginProjectConfig.getInstance(project).state
    /**
     * These suffixes keep the DTO-only cache and the DTO-plus-projection cache apart for the same
     * entity and scope.
     */
    private val dtoCacheKey = "getDtosForEntityComment"
    private val dtoAndProjectionCacheKey = "getDtosAndProjectionsForEntityComment"


    override fun getDtosForEntity(entityFqn: String, scope: GlobalSearchScope): List<PsiClass> {
        // With no DTO regex configured, the search is skipped and an empty list is returned.
        if (state.dtoCommentRegexp.isNullOrEmpty()) {
            return listOf()
        }
        return getDtosByEntityFqn(entityFqn, scope)
    }

    override fun getDtosAndProjectionsForEntity(entityFqn: String, scope: GlobalSearchScope): List<PsiClass> {
        // Returns early only when both regex settings are unset; either one is enough to search.
        if (state.dtoCommentRegexp.isNullOrEmpty() && state.projectionCommentRegexp.isNullOrBlank()) {
            return listOf()
        }

        return getDtosAndProjectionsByEntityFqn(entityFqn, scope)
    }

    private fun getDtosByEntityFqn(entityFqn: String, scope: GlobalSearchScope): List<PsiClass> {
        // The key joins the entity name, the scope's string form and the suffix, so each
        // combination gets its own cached list.
        val key = CacheKeyStore.getInstance(project)
            .getKey<CachedValue<List<PsiClass>>>(entityFqn + scope + dtoCacheKey)

        // The computed list is reused until the global PSI modification count changes.
        return cacheManager.getCachedValue(project, key, {
            val result: List<PsiClass> =
                collectDtoAndProjectionClasses(entityFqn, scope, state.createDtoCommentCondition())
            return@getCachedValue wrapToCacheResult(result, PsiModificationTracker.MODIFICATION_COUNT)
        }, false)
    }

    private fun getDtosAndProjectionsByEntityFqn(entityFqn: String, scope: GlobalSearchScope): List<PsiClass> {
        val key = CacheKeyStore.getInstance(project)
            .getKey<CachedValue<List<PsiClass>>>(entityFqn + scope + dtoAndProjectionCacheKey)

        return cacheManager.getCachedValue(project, key, {
            val result: List<PsiClass> = collectDtoAndProjectionClasses(
                entityFqn,
                scope,
                state.createDtoCommentCondition(),
                state.createProjectionCommentCondition()
            )
            return@getCachedValue wrapToCacheResult(result, PsiModificationTracker.MODIFICATION_COUNT)
        }, false)
    }

    private fun collectDtoAndProjectionClasses(
        entityFqn: String,
        scope: GlobalSearchScope,
        vararg conditions: DtoRegexpCondition?
    ): List<PsiClass> {
        val result: MutableList<PsiClass> = ArrayList()
        val fileBasedIndex = FileBasedIndex.getInstance()

        // Null conditions are dropped; with none left, the index is not scanned at all.
        val projectionConditions = conditions.filterNotNull()
        if (projectionConditions.isEmpty()) {
            return listOf()
        }
        // Example: a.b.Order gives Order, so a comment naming either a.b.Order or Order matches.
        val entityClassName: String = ClassUtil.extractClassName(entityFqn)

        // Every key of the index is visited, and each file holding that key within the scope is
        // resolved to a PSI file. Files with no PSI file or no DTO class finder are skipped.
        for (key in fileBasedIndex.getAllKeys(DtoAndProjectionCommentFileIndex.Id.NAME, project)) {
            for (file in fileBasedIndex.getContainingFiles(
                DtoAndProjectionCommentFileIndex.Id.NAME,
                key,
                scope
            )) {
                val psiFile = psiManager.findFile(file) ?: continue
                val dtoClassFinder = DtoClassFinder.getInstance(psiFile) ?: continue

                dtoClassFinder.getAllClasses(psiFile).filter { dtoClass ->
                    val instance = TemplateHelper.getInstance(dtoClass)
                    val commentClass = instance?.getClassHeaderComment(dtoClass)
                    commentClass != null && projectionConditions.any { condition ->
                        if (condition.isInterface != dtoClass.isInterface) {
                            return@any false
                        }
                        val matcher: Matcher = condition.pattern.matcher(commentClass)
                        // Only the first match counts. The pattern must declare a group named
                        // entity, because group with an unknown name throws.
                        matcher.find() && matcher.group("entity").let { entityGroupValue ->
                            entityFqn == entityGroupValue || entityClassName == entityGroupValue
                        }
                    }
                }.let { result.addAll(it) }
            }
        }
        return result
    }

    override fun findEntityByDtoClass(dtoClass: PsiClass, scope: GlobalSearchScope): PsiClass? {
        if (state.dtoCommentRegexp.isNullOrEmpty() && state.projectionCommentRegexp.isNullOrBlank()) {
            return null
        }

        // A class with no template helper or no header comment cannot be linked, so it gives null.
        val commentText =
            TemplateHelper.getInstance(dtoClass)?.getClassHeaderComment(dtoClass) ?: return null

        val projectionConditions =
            listOfNotNull(
                state.createDtoCommentCondition(),
                state.createProjectionCommentCondition()
            )
        if (projectionConditions.isEmpty()) {
            return null
        }
        val pojoBeanSearch = PojoBeanSearch.getInstance(project)

        // Each applicable condition tries the captured name first as a qualified name, then as a
        // domain entity class name. The first condition that yields a class wins, in
        // DTO-then-projection order.
        return projectionConditions.mapNotNull { condition ->
            if (condition.isInterface != dtoClass.isInterface) {
                return@mapNotNull null
            }

            val result: Matcher = condition.pattern.matcher(commentText)
            if (!result.find()) {
                return@mapNotNull null
            }
            val entityGroupValue: String = result.group("entity")

            pojoBeanSearch.findByQualifiedName(entityGroupValue, scope) ?:
            pojoBeanSearch.findDomainEntityByClassName(entityGroupValue, scope)
        }.firstOrNull()
    }
}
