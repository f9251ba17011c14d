/*
 * Finds Spring configuration classes, configuration-properties beans and nested configurations for
 * a project through the shared bean service. Each query first resolves the relevant annotation
 * class and returns an empty sequence if it can't be resolved. It then runs the recursive
 * annotated-bean query over a scope and narrows the result lazily.
 */
package com.telsaria.ampsbb.service

import com.telsaria.ampjpb.service.BeanService
import com.telsaria.ampsbb.properties.configuration.ConfigurationPropertiesBeansFilter
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.GlobalSearchScopeUtil
import com.intellij.psi.search.LocalSearchScope

@Service(Service.Level.PROJECT)
class ConfigurationSearcher(private val project: Project) {

    private val beanService = BeanService.getInstance(project)

    fun collectConfigurationProperties(scope: GlobalSearchScope): Sequence<PsiClass> {
        val annotationPsi = beanService.configurationPropertiesAnnotationPsi ?: return emptySequence()
        // The filter is built per call for the same scope as the query, so isBean judges each
        // class against that scope.
        val beansFilter = ConfigurationPropertiesBeansFilter(project, scope)
        return beanService.queryAnnotatedBeansRecursive(scope, annotationPsi)
            .filter(beansFilter::isBean)
    }

    fun collectConfigurations(searchScope: GlobalSearchScope): Sequence<PsiClass> {
        val configurationAnnotationPsi = beanService.configurationAnnotationPsi ?: return emptySequence()
        // Classes sharing a qualified name collapse to the first one found, and all classes with a
        // null qualified name collapse into one.
        return beanService.queryAnnotatedBeansRecursive(searchScope, configurationAnnotationPsi)
            .distinctBy { it.qualifiedName }
    }

    fun collectSubConfigurations(configuration: PsiClass): Sequence<PsiClass> {
        val configurationAnnotationPsi = beanService.configurationAnnotationPsi ?: return emptySequence()

        // The scope covers only the configuration's own code, so the query sees only classes
        // declared inside it. The filter keeps the class itself and classes nested directly in it;
        // a class nested two levels deep has a different containingClass and is dropped.
        val localSearchScope = GlobalSearchScopeUtil.toGlobalSearchScope(LocalSearchScope(configuration), project)
        return beanService.queryAnnotatedBeansRecursive(localSearchScope, configurationAnnotationPsi)
            .filter { it.containingClass == configuration || it == configuration }
    }

    companion object {
        fun getInstance(project: Project): ConfigurationSearcher = project.service()
    }
}
