/*
 * Base class for readers that extract security models from Spring configuration classes by reading
 * builder call chains of the type named by builderFqn. The companion securityReader delegates to
 * the project's SecurityService, and the instance overload supplies this reader's builderFqn. Two
 * module-wide checks answer whether any configuration sets up a builder or root.
 */
package com.telsaria.ampsbb.facet.security.readers

import com.telsaria.ampintellij.properties.PropertiesManager
import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampsbb.facet.security.dialog.providers.ModelReader
import com.telsaria.ampsbb.model.spring.security.SecurityClassReader
import com.telsaria.ampsbb.security.SecurityModel
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.telsaria.ampsbb.service.security.SecurityService
import com.intellij.openapi.components.service
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import org.jetbrains.uast.UClass
import org.jetbrains.uast.toUElement

abstract class BaseSecurityModelReader<T : SecurityModel>(val project: Project,
                                                          val builderFqn: String) : ModelReader<T> {

    companion object {
        /**
         * configurationRoot names the builder calls to follow, such as "anonymous". A null class
         * returns null without consulting the service.
         */
        @JvmStatic
        fun <R> securityReader(configurationClass: UClass?,
                               vararg configurationRoot: String, builderFqn: String,
                               block: SecurityClassReader.() -> R?): R? {
            if (configurationClass == null) return null
            return configurationClass.javaPsi.project
                    .service<SecurityService>()
                    .securityReader(configurationClass, builderFqn, *configurationRoot, block = block)
        }
    }

    protected val securityService: SecurityService = project.service()

    fun propertySource(module: Module): PropertySource? {
        return PropertiesManager.getInstance(project).getDefaultPropertySource(module)
    }

    /**
     * Configurations that cannot be converted to a UClass are skipped, and a null reader result
     * counts as not configured.
     */
    fun isConfiguredInModule(module: Module, vararg configurationRoot: String): Boolean {
        return securityService
                .collectWebSecurityConfigurations(module)
                .mapNotNull { configPsi -> configPsi.toUElement(UClass::class.java) }
                .any { configClass ->
                    securityService.securityReader(configClass, builderFqn, *configurationRoot) {
                        isConfigured()
                    } ?: false
                }
    }

    override fun cacheKey(module: Module): String {
        return "${module.name}.${this.javaClass.canonicalName}"
    }

    /**
     * This asks only whether some security configuration has a configure method for builderFqn,
     * whichever roots it sets.
     */
    protected fun isAnyHttpBuilderConfigured(module: Module): Boolean {
        return BeanSearch.getInstance(project)
                .queryConfigurations(module.moduleScope)
                .filter { psiClass -> securityService.isSecurityConfiguration(psiClass) }
                .any { psiClass -> securityService.findConfigureMethods(psiClass, builderFqn).isNotEmpty() }
    }

    fun <R> securityReader(configurationClass: UClass?,
                           vararg configurationRoot: String, block: SecurityClassReader.() -> R?): R? {
        // builderFqn must be passed by name because it comes after the vararg.
        return Companion.securityReader(configurationClass, *configurationRoot, builderFqn = builderFqn, block = block)
    }
}
