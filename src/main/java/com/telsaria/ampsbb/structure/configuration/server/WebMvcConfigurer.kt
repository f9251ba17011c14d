/*
 * Looks up classes in a scope that directly implement Spring's WebMvcConfigurer interface and pass
 * isSpringConfiguration. The interface itself is resolved in definitionSearchScope.
 * Implementations are searched in the scope given to findConfigurations.
 */
package com.telsaria.ampsbb.structure.configuration.server

import com.telsaria.ampjpb.util.isSpringConfiguration
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.searches.ClassInheritorsSearch

class WebMvcConfigurer(private val project: Project,
                       private val definitionSearchScope: GlobalSearchScope) {

    private fun findWebMvcConfigurerInterface(): PsiClass? {
        val psi = JavaPsiFacade.getInstance(this.project)
                .findClass("org.springframework.web.servlet.config.annotation.WebMvcConfigurer", definitionSearchScope)
        // If a class with that name is not an interface, the result is null, so findConfigurations
        // returns an empty sequence.
        return psi?.takeIf { it.isInterface }
    }

    fun findConfigurations(scope: GlobalSearchScope): Sequence<PsiClass> {
        val webMvcConfigurerPsiClass = this.findWebMvcConfigurerInterface() ?: return emptySequence()
        // With checkDeep false, only direct implementers are found, and subclasses of an
        // implementer are skipped.
        val query = ClassInheritorsSearch.search(webMvcConfigurerPsiClass,
                scope,
                false)
        return query.asSequence()
                .filter { it.isSpringConfiguration() }
    }

}
