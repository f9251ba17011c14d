/*
 * Base for configurers that each add one part of a Spring Security setup. Its own doConfigure does
 * nothing. Subclasses use its helpers to add missing dependencies, select providers for the
 * configured security models, create beans in a configuration class and get references to them,
 * and move literal values into application properties. A single bean initializer and the module's
 * property sources are shared across these helpers.
 */
package com.telsaria.ampsbb.facet.security.configurer

import com.fasterxml.jackson.databind.PropertyNamingStrategies
import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampintellij.properties.PropertiesManager
import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampsbb.bean.injection.BeanInjector
import com.telsaria.ampsbb.facet.SpringModuleConfigurer
import com.telsaria.ampsbb.facet.security.SpringSecurityConfigurationModel
import com.telsaria.ampsbb.facet.security.dialog.providers.SecurityConfigurationProvider
import com.telsaria.ampsbb.facet.security.dialog.providers.securityConfigurationProviders
import com.telsaria.ampsbb.inspector.impl.bean.security.dialog.bean.BeanCreatorModel
import com.telsaria.ampsbb.model.dependency.CandidateDependency
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiType
import org.jetbrains.uast.UClass

abstract class SecurityConfigurationConfigurer(
    val model: SpringSecurityConfigurationModel,
    hModule: HModule,
    val parent: SecurityConfigurer? = null,
) : SpringModuleConfigurer(hModule, parent) {

    /**
     * One initializer per configurer, used by every bean reference helper below.
     */
    protected val beanInitializer = ConfigurationBeanInitializer(hModule)

    override fun doConfigure() {
        //for inheriting
    }

    /**
     * Skips dependencies the build system has already resolved, so repeated configuration does not
     * add duplicates.
     */
    fun addDependency(dependency: CandidateDependency) {
        if (!buildSystem.hasResolvedDependency(dependency)) {
            buildSystem.addDependency(dependency)
        }
    }

    /**
     * The match needs exact class equality, so a provider registered for a supertype of a model's
     * class is not selected.
     */
    fun configuredProviders(): List<SecurityConfigurationProvider<*>> {
        val configuredModelClasses = model.securityModels.map { it::class.java }
        return project.securityConfigurationProviders().filter { provider ->
            configuredModelClasses.contains(provider.modelClass())
        }
    }

    /**
     * Delegates to the shared initializer, and a null reference from it is returned unchanged.
     */
    fun BeanCreatorModel.createAndGetBeanReference(configurationClass: PsiClass): String? =
        beanInitializer.createAndGetBeanReference(configurationClass, this)

    fun BeanCreatorModel.createAndGetBeanReference(configurationUClass: UClass): String? =
        beanInitializer.createAndGetBeanReference(configurationUClass, this)

    /** The same with the bean model passed first, e.g. createAndGetBeanReference(it, configurationClass). */
    @JvmName("beanReferenceIn")
    fun createAndGetBeanReference(beanModel: BeanCreatorModel, configurationClass: PsiClass): String? =
        beanModel.createAndGetBeanReference(configurationClass)

    @JvmName("beanReferenceIn")
    fun createAndGetBeanReference(beanModel: BeanCreatorModel, configurationUClass: UClass): String? =
        beanModel.createAndGetBeanReference(configurationUClass)

    /**
     * Converts the root module name to kebab case, for example "MyApp" becomes "my-app".
     */
    fun defaultAppPrefix() = PropertyNamingStrategies.KebabCaseStrategy().translate(hModule.rootModule.name)

    /**
     * Stores value under the key applicationPropertiesValue, in the given property source or else
     * the root module's default source. It then injects into configurationClass a field called
     * fieldName that is bound to that key, and returns fieldName as given.
     */
    fun extractToApplicationProperty(
        configurationClass: PsiClass,
        propertySource: PropertySource?,
        fieldName: String,
        applicationPropertiesValue: String,
        value: String,
        valueType: PsiType? = null
    ): String {
        (propertySource ?: getOrCreateDefaultPropertySource()).apply {
            setProperty(applicationPropertiesValue, value)
            BeanInjector.getInstance(project, configurationClass)
                .injectApplicationProperty(configurationClass, fieldName, applicationPropertiesValue, valueType)
        }
        return fieldName
    }

    /**
     * Gets the root module's default property source, creating it if it does not exist.
     */
    fun getOrCreateDefaultPropertySource() =
        PropertiesManager.getInstance(project).getOrCreateDefaultPropertySource(hModule.rootModule)
}
