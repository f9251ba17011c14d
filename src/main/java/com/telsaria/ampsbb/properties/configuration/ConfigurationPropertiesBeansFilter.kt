/*
 * Decides whether a class annotated for configuration properties is registered as a Spring bean. A
 * class counts as a bean if it carries Component, directly or through inheritance. It also counts
 * if any Spring Boot application class in the given scope either scans its package through a
 * ConfigurationPropertiesScan annotation or lists it in EnableConfigurationProperties. The scan
 * packages and listed classes are cached on each application class and dropped on any PSI
 * modification. The list of application classes is fetched once per filter instance.
 */
package com.telsaria.ampsbb.properties.configuration

import com.telsaria.ampjpb.util.SpringAnnotationUtil
import com.telsaria.ampjpb.util.getPackage
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiNameHelper
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.PsiModificationTracker

class ConfigurationPropertiesBeansFilter(private val project: Project,
                                         private val springBootApplicationScope: GlobalSearchScope) {

    /**
     * Found on first use inside a read action and then kept for the lifetime of this filter, so
     * applications added later are not seen by the same instance.
     */
    private val springBootApplications by lazy {
        runReadAction {
            BeanSearch.getInstance(project)
                    .querySpringBootApplications(springBootApplicationScope)
                    .toList()
        }
    }

    fun isBean(configurationPropertiesPsiClass: PsiClass): Boolean {
        // The Component check comes first so that the search for application classes is skipped
        // for classes already registered that way.
        if (SpringAnnotationUtil.isAnnotatedByInheritance(configurationPropertiesPsiClass, "org.springframework.stereotype.Component")) {
            return true
        }
        return springBootApplications.any { isDeclaredInSpringBootApplication(configurationPropertiesPsiClass, it) }
    }

    private fun isDeclaredInSpringBootApplication(configurationPropertiesPsiClass: PsiClass,
                                                  springBootApplication: PsiClass): Boolean {
        // A class with no package is treated as having an empty package name.
        val clsPackage = configurationPropertiesPsiClass.getPackage().orEmpty()
        // Matches when the class package equals a scanned package or lies below it, for example
        // com.app.config under com.app.
        val isPackageDeclared = getConfigurationPropertiesScanPackages(springBootApplication).any {
            PsiNameHelper.isSubpackageOf(clsPackage, it)
        }
        if (isPackageDeclared) {
            return true
        }
        val classQName = configurationPropertiesPsiClass.qualifiedName
        // Only the exact qualified name counts here; the class must be listed explicitly in
        // EnableConfigurationProperties.
        return classQName != null && getEnableConfigurationPropertiesClasses(springBootApplication).contains(classQName)
    }

    /**
     * Cached per application class and recomputed after any PSI change; an application without the
     * scan annotation yields an empty set.
     */
    private fun getConfigurationPropertiesScanPackages(thisClass: PsiClass): Set<String> =
            CachedValuesManager.getCachedValue(thisClass, fun(): CachedValueProvider.Result<Set<String>> {
                val cpsEditor = ConfigurationPropertiesScanEditor.getInstance(thisClass.project)
                val cpsAnnotation = cpsEditor.findAnnotation(thisClass)
                val packages = cpsAnnotation?.let { cpsEditor.readPackages(it, thisClass) } ?: emptySet()
                return CachedValueProvider.Result.create(
                        packages,
                        PsiModificationTracker.MODIFICATION_COUNT
                )
            })

    /**
     * Holds the qualified names of classes declared in EnableConfigurationProperties, empty when
     * the annotation is absent, and is cached the same way as the scan packages.
     */
    private fun getEnableConfigurationPropertiesClasses(thisClass: PsiClass): Set<String> =
            CachedValuesManager.getCachedValue(thisClass, fun(): CachedValueProvider.Result<Set<String>> {
                val ecpEditor = EnableConfigurationPropertiesAnnotationEditor()
                val ecpAnnotation = ecpEditor.findAnnotation(thisClass)
                val packages = ecpAnnotation?.let { ecpEditor.parseDeclaredClasses(it) } ?: emptySet()
                return CachedValueProvider.Result.create(
                        packages,
                        PsiModificationTracker.MODIFICATION_COUNT)
            })
}
