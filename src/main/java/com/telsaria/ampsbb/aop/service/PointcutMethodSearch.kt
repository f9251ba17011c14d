/*
 * Project-level service that finds methods annotated with AspectJ's @Pointcut within a given
 * scope. Results are memoized in a map keyed by scope. That map is held as a project-wide cached
 * value, so every scope's entry is discarded together when the PSI changes. Callers obtain the
 * service through getInstance.
 */
package com.telsaria.ampsbb.aop.service

import com.telsaria.ampintellij.util.ClassFinder
import com.telsaria.ampintellij.util.wrapCatchingStubTextException
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiMethod
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.searches.AnnotatedElementsSearch
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.PsiModificationTracker
import java.util.concurrent.ConcurrentHashMap

@Service(Service.Level.PROJECT)
class PointcutMethodSearch(private val project: Project) {

    companion object {
        fun getInstance(project: Project) = project.service<PointcutMethodSearch>()
    }

    fun searchPointcutMethods(scope: GlobalSearchScope): Collection<PsiMethod> {
        // Results per scope, dropped on any PSI modification
        return CachedValuesManager.getManager(project).getCachedValue(project) {
            // The cached value is the map itself. A fresh empty map replaces it after any PSI
            // change, so results found before an edit are never returned.
            @Suppress("DEPRECATION")
            CachedValueProvider.Result.create(
                ConcurrentHashMap<GlobalSearchScope, Collection<PsiMethod>>(),
                PsiModificationTracker.MODIFICATION_COUNT
            )
        }.getOrPut(scope) {
            // Runs only when the map has no entry for an equal scope; otherwise the stored
            // collection is returned as is.
            doSearchPointcutMethods(scope)
        }
    }

    private fun doSearchPointcutMethods(scope: GlobalSearchScope): Collection<PsiMethod> {
        // The annotation class is looked up in the full scope, not the caller's, so it is found
        // even when the search scope omits the AspectJ library. If it is not found, the result is
        // an empty list.
        val pc = ClassFinder.findClass(project, "org.aspectj.lang.annotation.Pointcut", GlobalSearchScope.allScope(project))
            ?: return emptyList()
        val query = AnnotatedElementsSearch.searchPsiMethods(pc, scope)
        return query.wrapCatchingStubTextException().findAll()
    }
}
