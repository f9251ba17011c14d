/*
 * Finds annotation types meta-annotated with ImportAutoConfiguration whose simple names start with
 * "AutoConfigure", and adds annotations to classes. queryAutoConfigurations searches a given
 * scope. collectClassAutoConfigurations narrows that scope to a class's module and keeps only the
 * types the class carries through inheritance.
 */
package com.telsaria.ampsbb.test.service

import com.telsaria.ampjpb.util.isAnnotatedByInheritanceCached
import com.telsaria.ampjpb.util.libraryClass
import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.service.annotation.addAnnotation
import com.telsaria.ampsbb.service.annotation.getAnnotationElement
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.searches.AnnotatedElementsSearch

@Service(Service.Level.PROJECT)
class AutoConfigurationManager(project: Project) {

    companion object {
        fun getInstance(project: Project) = project.service<AutoConfigurationManager>()

        const val AUTOCONFIGURE_PREFIX = "AutoConfigure"
    }

    /**
     * Null when ImportAutoConfiguration cannot be found, and every query then returns an empty
     * sequence.
     */
    private val autoConfigurationAnnotationPsi: PsiClass? by project.libraryClass("org.springframework.boot.autoconfigure.ImportAutoConfiguration")

    /**
     * Queries annotations AutoConfiguration type inside [searchScope].
     */
    fun queryAutoConfigurations(searchScope: GlobalSearchScope): Sequence<PsiClass> {
        val autoConfigurationAnnotationPsi: PsiClass = autoConfigurationAnnotationPsi ?: return emptySequence()
        val query = AnnotatedElementsSearch.searchPsiClasses(autoConfigurationAnnotationPsi, searchScope)

        // Keeps annotation types only, by name prefix: a type named AutoConfigureFoo passes, while
        // a plain class named AutoConfigureFoo does not.
        return query.asSequence()
            .filter { it.isAnnotationType && it.name?.startsWith(AUTOCONFIGURE_PREFIX) == true }
    }

    fun addAutoConfiguration(psiClass: PsiClass, annotationFqn: String) {
        // Adds the annotation only when it is absent, so repeated calls never duplicate it.
        if (psiClass.getAnnotationElement(annotationFqn) == null) {
            psiClass.addAnnotation(annotationFqn)
        }
    }

    /**
     * Collects test class auto-configurations in module dependencies and libraries.
     */
    fun collectClassAutoConfigurations(psiClass: PsiClass): List<PsiClass> {
        // A class outside any module has no auto-configurations.
        val module = psiClass.module ?: return emptyList()
        // The true argument makes the scope include test sources as well as dependencies and
        // libraries.
        val searchScope = module.getModuleWithDependenciesAndLibrariesScope(true)

        return queryAutoConfigurations(searchScope)
            .filter { psiClass.isAnnotatedByInheritanceCached(it.qualifiedName!!) }
            .toList()
    }
}
