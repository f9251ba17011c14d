/*
 * Collects @PropertySource annotations from two places: classes annotated directly, and the value
 * of a @PropertySources container on a class. Each part resolves its annotation class first and is
 * skipped when that class cannot be found. Both parts append to one list.
 * findPropertySourceFilePaths then reads each annotation's value array as plain strings.
 */
package com.telsaria.ampjpb.backend.props

import com.intellij.openapi.project.Project
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiFile
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.searches.AnnotatedElementsSearch
import com.telsaria.ampjpb.util.StudioAnnotationUtil

/**
 * Finds the `@PropertySource` annotations of Spring configuration classes (also those inside a
 * `@PropertySources` container) and the property files they name.
 */
class SpringPropertySourceSearch(private val project: Project) {

    /** The `@PropertySource` annotations on the classes in the scope. */
    fun getPropertySourceAnnotations(scope: GlobalSearchScope): List<PsiAnnotation> {
        val facade = JavaPsiFacade.getInstance(project)
        // The annotation classes are resolved in all scope, while the given scope limits only
        // where annotated classes are searched.
        val allScope = GlobalSearchScope.allScope(project)
        val result = mutableListOf<PsiAnnotation>()
        // A class can carry @PropertySource more than once. So each annotated class is visited
        // once, and every matching annotation on it is taken.
        facade.findClass(PROPERTY_SOURCE, allScope)?.let { annotationClass ->
            AnnotatedElementsSearch.searchPsiClasses(annotationClass, scope).findAll().distinct()
                .flatMapTo(result) { psiClass -> psiClass.annotations.filter { it.hasQualifiedName(PROPERTY_SOURCE) } }
        }
        facade.findClass(PROPERTY_SOURCES, allScope)?.let { containerClass ->
            AnnotatedElementsSearch.searchPsiClasses(containerClass, scope).findAll().forEach { psiClass ->
                val container = psiClass.getAnnotation(PROPERTY_SOURCES) ?: return@forEach
                val value = container.findAttributeValue("value") ?: return@forEach
                // Only the PsiAnnotation children of the value are kept, so braces, commas and
                // whitespace between the nested annotations are skipped.
                value.children.filterIsInstanceTo(result)
            }
        }
        // Direct annotations come first in the list, followed by those taken from containers.
        return result
    }

    /** The paths (as written, e.g. "classpath:conf/db.properties") the project's `@PropertySource`s name. */
    fun findPropertySourceFilePaths(psiFile: PsiFile): List<String> =
        getPropertySourceAnnotations(GlobalSearchScope.projectScope(psiFile.project))
            .flatMap { StudioAnnotationUtil.getArrayAttributeValue(it, "value").orEmpty() }

    companion object {
        /**
         * Matching is by qualified name, so only Spring's own annotation counts, not a same-named
         * one in another package.
         */
        const val PROPERTY_SOURCE = "org.springframework.context.annotation.PropertySource"
        const val PROPERTY_SOURCES = "org.springframework.context.annotation.PropertySources"

        @JvmStatic
        fun getInstance(project: Project): SpringPropertySourceSearch = project.getService(SpringPropertySourceSearch::class.java)
    }
}
