/*
 * Finds methods annotated with the Spring Cloud Stream StreamListener annotation in a scope the
 * caller gives, and maps each method to that annotation. The annotation class is looked up in the
 * whole project and library scope first, so a project without that library simply gets an empty
 * map.
 */
package com.telsaria.ampsbb.kafka.topic

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiMethod
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.searches.AnnotatedElementsSearch

@Service(Service.Level.PROJECT)
class StreamListenerSearch(private val project: Project) {

    fun findStreamListenerMethods(searchScope: GlobalSearchScope): Map<PsiMethod, PsiAnnotation> {
        val streamListenerAnnotationQName = "org.springframework.cloud.stream.annotation.StreamListener"
        val streamListenerAnnotationClass = JavaPsiFacade.getInstance(project)
            .findClass(streamListenerAnnotationQName, GlobalSearchScope.allScope(project))
            ?: return emptyMap()

        // Hits are narrowed to PsiMethod and then paired with the annotation fetched by its
        // qualified name. Any method where that lookup returns null is dropped.
        return AnnotatedElementsSearch.searchElements(
                AnnotatedElementsSearch.Parameters(
                        streamListenerAnnotationClass,
                        searchScope,
                        PsiMethod::class.java
                )
        ).mapNotNull { it as? PsiMethod }
                .mapNotNull { method ->
                    method.getAnnotation(streamListenerAnnotationQName)?.let { method to it }
                }
                .toMap()
    }

    companion object {
        fun getInstance(project: Project): StreamListenerSearch = project.service()
    }
}
