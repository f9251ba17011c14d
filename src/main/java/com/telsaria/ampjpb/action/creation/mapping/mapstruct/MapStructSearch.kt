/*
 * Project-level service that finds classes carrying the org.mapstruct.Mapper annotation within a
 * caller-supplied scope. The annotation class is resolved first; if it cannot be found, both
 * search methods yield nothing instead of failing. queryMapStructMappers returns a lazy sequence,
 * and findMapStructMappers collects it into a list.
 */
package com.telsaria.ampjpb.action.creation.mapping.mapstruct

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.SearchScope
import com.intellij.psi.search.searches.AnnotatedElementsSearch
import kotlin.jvm.JvmStatic

@Service(Service.Level.PROJECT)
class MapStructSearch(val project: Project) {

    companion object {
        @JvmStatic
        fun getInstance(project: Project): MapStructSearch = project.service<MapStructSearch>()
    }

    fun findMapStructMappers(scope: SearchScope): List<PsiClass> {
        // Collects every result of the lazy search at once.
        return queryMapStructMappers(scope).toList()
    }

    fun queryMapStructMappers(scope: SearchScope): Sequence<PsiClass> {
        // When MapStruct is not on the project's classpath, the lookup is null and the search is
        // skipped.
        val mapperAnnotationClass = getMapperAnnotationClass(project) ?: return emptySequence()
        return AnnotatedElementsSearch.searchPsiClasses(mapperAnnotationClass, scope)
            .asSequence()
    }

    private fun getMapperAnnotationClass(project: Project): PsiClass? {
        // Resolves against all scope, including libraries, regardless of the scope later used for
        // searching.
        return JavaPsiFacade.getInstance(project).findClass("org.mapstruct.Mapper", GlobalSearchScope.allScope(project))
    }

}
