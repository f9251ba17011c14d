/*
 * Collects Spring controller classes for a project and offers static checks for controller and
 * REST controller annotations. collectControllers needs the read lock. It first asks
 * ConfigurationSearcher for configurations in the scope. If any of them enables the config server,
 * it widens the controller query to a library package. A top-level helper tests whether a package
 * lies under any listed package.
 */
package com.telsaria.ampsbb.service

import com.telsaria.ampjpb.service.BeanService
import com.telsaria.ampjpb.util.SpringAnnotationUtil
import com.telsaria.ampjpb.util.search.PackageSearchScope
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.SearchScope
import com.intellij.util.concurrency.annotations.RequiresReadLock

@Service(Service.Level.PROJECT)
class ControllerSearcher(private val project: Project) {

    private val beanService = BeanService.getInstance(project)

    @RequiresReadLock
    fun collectControllers(scope: GlobalSearchScope): Sequence<PsiClass> {
        val controllerAnnotationPsi = beanService.controllerAnnotationPsi ?: return emptySequence()
        // With the config server enabled, the query covers the caller's scope plus that package;
        // otherwise it covers the caller's scope alone.
        val psiClassesQueryScope = getAdditionalScope(scope)?.let { scope.union(it) } ?: scope
        return beanService.queryAnnotatedBeansRecursive(psiClassesQueryScope, controllerAnnotationPsi)
            .distinctBy { it.qualifiedName }
    }

    private fun getAdditionalScope(scope: GlobalSearchScope): SearchScope? {
        // collect controllers from spring-cloud-config library
        val enableConfigServer = ConfigurationSearcher.getInstance(project).collectConfigurations(scope)
            .any { it.hasAnnotation("org.springframework.cloud.config.server.EnableConfigServer") }
        return if (enableConfigServer) {
            PackageSearchScope(project, "org.springframework.cloud.config.server", false, searchInLibraries = true)
        } else {
            null
        }
    }

    companion object {
        fun getInstance(project: Project): ControllerSearcher = project.service()

        fun isController(psiClass: PsiClass): Boolean {
            return SpringAnnotationUtil.isAnnotatedByInheritance(psiClass, "org.springframework.stereotype.Controller")
        }

        /**
         * A class is a REST controller if it carries RestController through inheritance, or if it
         * is a Controller that also has ResponseBody. Because && binds tighter than ||, the last
         * two checks are evaluated together.
         */
        fun isRestController(psiClass: PsiClass): Boolean {
            return SpringAnnotationUtil.isAnnotatedByInheritance(psiClass, "org.springframework.web.bind.annotation.RestController")
                    || isController(psiClass) && SpringAnnotationUtil.isAnnotatedByInheritance(psiClass, "org.springframework.web.bind.annotation.ResponseBody")
        }
    }
}

fun List<String>.has(packageName: String?): Boolean {
    // Appending a dot to both sides matches whole package segments. For entry com.a, packages
    // com.a and com.a.b match, but com.ab does not, since com.ab. doesn't start with com.a.
    return this.any { "$packageName.".startsWith("$it.") }
}
