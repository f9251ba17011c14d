/*
 * Finds interfaces annotated with FeignClient, under either the openfeign or the netflix
 * annotation package. The lookup runs lazily inside a sequence, so each annotation search runs
 * only when results are consumed. Openfeign matches come first, then netflix matches. Annotated
 * classes that are not interfaces are dropped. findFeignClients simply collects the whole sequence
 * into a list.
 */
package com.telsaria.ampsbb.service

import com.telsaria.ampjpb.util.findLibraryClass
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.search.SearchScope
import com.intellij.psi.search.searches.AnnotatedElementsSearch
import kotlin.sequences.Sequence
import kotlin.sequences.sequence

@Service(Service.Level.PROJECT)
class FeignClientSearch(val project: Project) {
    companion object {
        @JvmStatic
        fun getInstance(project: Project): FeignClientSearch {
            return project.service()
        }
    }

    fun findFeignClients(scope: SearchScope): List<PsiClass> {
        return queryFeignClients(scope).toList()
    }

    fun queryFeignClients(scope: SearchScope): Sequence<PsiClass> {
        return sequence {
            val openfeignClientAnn = findLibraryClass(
                project,
                "org.springframework.cloud.openfeign.FeignClient"
            )
            // If an annotation class is missing from the project, its search is skipped rather
            // than failing.
            if (openfeignClientAnn != null) {
                yieldAll(AnnotatedElementsSearch.searchPsiClasses(openfeignClientAnn, scope))
            }

            val netflixFeignClientAnn = findLibraryClass(project, "org.springframework.cloud.netflix.feign.FeignClient")
            if (netflixFeignClientAnn != null) {
                // A type annotated with both annotations is yielded twice; nothing removes
                // duplicates.
                yieldAll(AnnotatedElementsSearch.searchPsiClasses(netflixFeignClientAnn, scope))
            }
        }.filter { it.isInterface }
    }
}
