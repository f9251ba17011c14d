/*
 * Finds classes that carry any of several annotations within a scope. It runs one search per
 * annotation it can resolve and joins them into a single sequence.
 */
package com.telsaria.ampsbb.test.service

import com.telsaria.ampjpb.util.findLibraryClass
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.searches.AnnotatedElementsSearch
import com.intellij.util.MergeQuery

@Service(Service.Level.PROJECT)
class TestClassSearch(
    val project: Project
) {

    companion object {

        fun getInstance(project: Project) = project.service<TestClassSearch>()
    }

    fun queryTestClasses(scope: GlobalSearchScope, vararg annotationFqn: String): Sequence<PsiClass> {
        // Annotation names that do not resolve to a class are dropped. If none resolve, the result
        // is empty.
        val queries = annotationFqn.mapNotNull { project.findLibraryClass(it) }
            .map { AnnotatedElementsSearch.searchElements(it, scope, PsiClass::class.java) }

        // The takeIf guard matters because reduce throws on an empty list. Three queries fold into
        // MergeQuery(MergeQuery(q1, q2), q3).
        return queries.takeIf { it.isNotEmpty() }
            ?.reduce { acc, q -> MergeQuery(acc, q) }
            ?.asSequence()
            ?: emptySequence()
    }
}
