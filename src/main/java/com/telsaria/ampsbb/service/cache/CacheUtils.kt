/*
 * Collects search results for a whole project through two cached lists, one for project sources
 * and one for libraries, each with its own invalidation, and joins them. queryAllProjectItems
 * decides whether libraries are included and passes the same search function and base key to both
 * private loaders. The remaining helpers lazily filter PSI or UAST sequences by scope, unwrap
 * smart pointers, and run a computation through the non-blocking read helper.
 */
package com.telsaria.ampsbb.service.cache

import com.telsaria.ampintellij.CacheKeyStore
import com.telsaria.ampintellij.backend.LibraryModificationTracker
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.ProjectAndLibrariesScope
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.PsiModificationTracker
import org.jetbrains.uast.UElement
import org.jetbrains.uast.getContainingUFile
import com.telsaria.ampintellij.util.slowOrNonBlocking
import com.intellij.openapi.util.Computable

object CacheUtils {
    /**
     * @param key shared key for library and project cache
     * @param isColdStart true on cold start; library items are skipped then
     * @return list of items found by searchQuery, or null if the project is disposed or in dumb mode
     */
    fun <T> Project.queryAllProjectItems(
        key: String,
        isColdStart: Boolean,
        searchQuery: (GlobalSearchScope) -> Sequence<T>,
    ): List<T>? {
        // Null rather than an empty list tells the caller that no search ran, since indexes are
        // unavailable in dumb mode.
        if (isDisposed || DumbService.isDumb(this)) return null
        val localClasses = queryProjectItems(key, searchQuery)
        // for cold start skip library items
        if (isColdStart) return localClasses
        val libraryClasses = queryLibrariesItems(key, searchQuery)
        // Project items come first: with 3 project items and 5 library items the result has 8
        // elements, or only the 3 on a cold start; duplicates are not removed.
        return localClasses + libraryClasses
    }

    private fun <T> Project.queryProjectItems(
        key: String,
        searchQuery: (GlobalSearchScope) -> Sequence<T>,
    ): List<T> {
        // The base key gets a ".project" or ".library" suffix so the two lists are cached
        // separately.
        return CachedValuesManager.getManager(this).getCachedValue(
            this,
            CacheKeyStore.getInstance(this).getKey("$key.project"),
            {
                val result = searchQuery(GlobalSearchScope.projectScope(this)).toList()
                // Any PSI change in the project invalidates this list.
                CachedValueProvider.Result.create(result, PsiModificationTracker.MODIFICATION_COUNT)
            },
            false,
        )
    }

    private fun <T> Project.queryLibrariesItems(key: String, searchQuery: (GlobalSearchScope) -> Sequence<T>): List<T> {
        return CachedValuesManager.getManager(this).getCachedValue(
            this, CacheKeyStore.getInstance(this).getKey("$key.library"),
            {
                val result = searchQuery(librariesScope()).toList()
                // This list survives source edits and is recomputed only when the library tracker
                // changes.
                CachedValueProvider.Result.create(result, LibraryModificationTracker.getInstance(this))
            },
            false,
        )
    }

    fun Project.librariesScope(): GlobalSearchScope {
        // Everything searchable in the project and its libraries, minus project content, leaving
        // only library files.
        return ProjectAndLibrariesScope(this).intersectWith(GlobalSearchScope.notScope(GlobalSearchScope.projectScope(this)))
    }


    fun <T : PsiElement> Sequence<T>.filterPsiElements(scope: GlobalSearchScope): Sequence<T> {
        return filter { scope.accept(it.containingFile.virtualFile) }
    }

    fun <T : UElement> Sequence<T>.filterUElements(scope: GlobalSearchScope): Sequence<T> {
        // Elements with no containing UAST file or no backing virtual file are dropped.
        return filter { element ->
            element.getContainingUFile()?.sourcePsi?.virtualFile?.let { file -> scope.accept(file) } ?: false
        }
    }

    fun <T : PsiElement> List<SmartPsiElementPointer<T>>.elements(): List<T> {
        // Pointers whose element can no longer be restored are skipped, so the result may be
        // shorter than the input.
        return mapNotNull { it.element }
    }
}

/**
 * crossinline is needed because runnable is called inside the Computable lambda rather than
 * directly.
 */
inline fun <T> runReadNonBlocking(crossinline runnable: () -> T): T = slowOrNonBlocking(Computable { runnable() })
