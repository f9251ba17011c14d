/*
 * Finds every class in a given scope annotated with Spring's Configuration or
 * SpringBootApplication and passes each one to a caller's processor. The walk waits for indexing
 * to finish and runs under a read action. It resolves whichever annotation classes exist, builds
 * one annotated-element query per annotation, and merges them so that a single pass feeds the
 * processor.
 */
package com.telsaria.ampjpb.backend.config

import com.intellij.openapi.components.Service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.IndexNotReadyException
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.searches.AnnotatedElementsSearch
import com.intellij.util.MergeQuery
import com.intellij.util.Processor

@Service(Service.Level.PROJECT)
class SpringConfigurationSearch(val project: Project) {

    private val psiFacade: JavaPsiFacade = JavaPsiFacade.getInstance(project)

    fun walkConfigurationClasses(scope: GlobalSearchScope, processor: Processor<PsiClass>) {
        // The body runs only once indexes are ready, inside a read action, because both lookups
        // below need the index.
        DumbService.getInstance(project).runReadActionInSmartMode {
            if (!project.isInitialized) return@runReadActionInSmartMode
            // Annotation classes are resolved in the whole project including libraries, while the
            // annotated classes are searched only in the caller's scope.
            val allSearchScope = GlobalSearchScope.allScope(project)
            try {
                val annotatedQueries = listOf(
                    "org.springframework.context.annotation.Configuration",
                    "org.springframework.boot.autoconfigure.SpringBootApplication"
                ).mapNotNull {
                    // Annotations absent from the classpath are dropped here, so a project without
                    // Spring gives an empty list and returns at the check below.
                    psiFacade.findClass(it, allSearchScope)
                }.map {
                    AnnotatedElementsSearch.searchElements(it, scope, PsiClass::class.java)
                }
                if (annotatedQueries.isEmpty()) return@runReadActionInSmartMode

                var query = annotatedQueries.first()
                if (annotatedQueries.size > 1) {
                    // With both annotations found, this yields MergeQuery(configQuery, bootQuery),
                    // so the processor sees results from both searches.
                    query = annotatedQueries.reduce { acc, q -> MergeQuery(acc, q) }
                }
                query.forEach(processor)
            } catch (e: IndexNotReadyException) {
                // If the index becomes unavailable mid-search, the walk stops with only a warning
                // and no error reaches the caller.
                LOG.warn("Index Not Ready exception during Spring configuration search", e)
            }
        }
    }

    companion object {

        private val LOG = Logger.getInstance(SpringConfigurationSearch::class.java)

        @JvmStatic
        fun getInstance(project: Project): SpringConfigurationSearch {
            return SpringConfigurationSearch(project)
        }
    }
}
