/*
 * Writes a Spring data source into a project: its connection properties go into a property source,
 * a data source method can be generated in a configuration class, and the JDBC driver can be added
 * to the build. The createDataSource overloads first commit PSI documents and optionally find or
 * create the configuration class. They then hand off to saveDataStoreProperties, which writes each
 * key through setProperty, navigates to the first written property and publishes a change event
 * through DataSourceListener. The driver dependency helpers are separate and are not called from
 * the write path.
 */
package com.telsaria.ampsbb.jpa.datasource

import com.telsaria.ampintellij.properties.PropertiesManager
import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampintellij.properties.SpringProperty
import com.telsaria.ampintellij.util.write
import com.telsaria.ampjpb.model.dbtype.MssqlJtdsType
import com.telsaria.ampjpb.util.sourceRoot
import com.telsaria.ampsbb.CandidateDependencies
import com.telsaria.ampsbb.facet.jpa.configurer.JpaConfigurationWriter
import com.telsaria.ampsbb.model.dependency.BuildSystemModuleProvider
import com.telsaria.ampsbb.model.dependency.MutableBuildSystemModule
import com.telsaria.ampsbb.properties.resolver.PlaceholderVariable
import com.telsaria.ampsbb.service.ConfigurationCreator
import com.telsaria.ampsbb.service.ProfileService
import com.telsaria.ampsbb.structure.configuration.jpa.DataSourceConfiguration
import com.intellij.lang.Language
import com.intellij.lang.java.JavaLanguage
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.util.PsiNavigateUtil

@Service(Service.Level.PROJECT)
class DataSourceWriter(private val project: Project) {

    /**
     * Project services are looked up lazily on first use instead of when the service instance is
     * constructed.
     */
    private val psiFacade by lazy { JavaPsiFacade.getInstance(project) }
    private val propertiesManager by lazy { PropertiesManager.getInstance(project) }
    private val psiDocumentManager by lazy { PsiDocumentManager.getInstance(project) }
    private val profileService by lazy { ProfileService.getInstance(project) }

    fun saveDataStoreProperties(
        dataSource: SpringDataSource,
        options: Options = Options.DEFAULT,
        propertySource: PropertySource? = null
    ) {
        val module = dataSource.module
        // The target is chosen in this order: the explicit argument, then the data source's own
        // source, then the module's default source.
        val source = propertySource
            ?: dataSource.propertySource
            ?: propertiesManager.getDefaultPropertySource(module)
        // With no property source at all, nothing is written, nothing is navigated to and no
        // change event is published.
        if (source == null) return

        val props = dataSource.dbProperties
        val createdProperties = mutableListOf<SpringProperty?>()
        createdProperties += setProperty(options, dataSource, source, "url", props.url)
        createdProperties += setProperty(options, dataSource, source, "username", props.user)
        createdProperties += setProperty(options, dataSource, source, "password", props.password)
        createdProperties += setProperty(options, dataSource, source, "driver-class-name", props.type.driverClass)
        // For JTDS the test query is set and a comment is attached to it, but it is not added to
        // createdProperties, so it can never be the navigation target.
        if (props.type is MssqlJtdsType) {
            val prop = setProperty(options, dataSource, source, "hikari.connection-test-query", "SELECT 1")
            prop?.source?.addComment("The property is required for JTDS connections to work", prop, false)
        } else {
            createdProperties += setProperty(options, dataSource, source, "hikari.connection-test-query", null)
        }

        // URL comes first, so it is the usual target; if every key was excluded or returned null,
        // the property file itself is opened.
        val navigateTo: PsiElement? = createdProperties.filterNotNull().firstOrNull()?.psiElement ?: source.file
        PsiNavigateUtil.navigate(navigateTo)
        // Notify that the datastore properties have been saved
        DataSourceListener.publishAfterChanged(project, dataSource)
    }

    fun createDataSource(
        dataSource: SpringDataSource,
        configurationClass: String?,
        markAsPrimary: Boolean = false,
        propertySource: PropertySource? = null,
        onlyCreateConfiguration: Boolean = false,
        directory: PsiDirectory? = null,
        language: Language = JavaLanguage.INSTANCE
    ) {
        // Committing first makes PSI match pending document edits before the class lookup and the
        // generated method.
        psiDocumentManager.commitAllDocuments()
        // A null class name skips configuration generation and only properties are written.
        configurationClass?.let {
            createDataSourceConfiguration(configurationClass, dataSource, markAsPrimary, directory, language)
        }

        if (onlyCreateConfiguration) {
            return
        }

        // Default Options are used here, so no key is excluded and existing placeholders keep
        // their variable part.
        saveDataStoreProperties(dataSource, propertySource = propertySource)
    }

    fun createDataSource(
        dsConfiguration: DataSourceConfiguration.NewDataSourceConfiguration,
        markAsPrimary: Boolean,
        propertySource: PropertySource?,
        onlyCreateConfiguration: Boolean
    ) {
        val dataSource = dsConfiguration.dataSource
        val classInfo = dsConfiguration.classInfo
        // The directory is the source root of the class's directory, not the directory itself; PSI
        // reads run in read actions and the writes then run in one write action.
        val directory = runReadAction {
            classInfo?.psiDirectory?.let { it.sourceRoot }
        }
        val language = classInfo?.sourceLanguage?.language ?: JavaLanguage.INSTANCE
        val configurationClass = runReadAction {
            classInfo?.fqn
        }

        project.write {
            createDataSource(dataSource, configurationClass, markAsPrimary, propertySource, onlyCreateConfiguration, directory, language)
        }
    }

    private fun createDataSourceConfiguration(
        configurationClassFqn: String,
        dataSource: SpringDataSource,
        markAsPrimary: Boolean,
        psiDirectory: PsiDirectory? = null,
        language: Language = JavaLanguage.INSTANCE
    ) {
        // The class is searched only in the module scope; if it is missing, a creator for the
        // chosen language builds it.
        var configurationClassPsi: PsiClass? = psiFacade.findClass(configurationClassFqn, dataSource.module.moduleScope)
        if (configurationClassPsi == null) {
            val creator = ConfigurationCreator.getInstance(project, language)
            configurationClassPsi = if (psiDirectory != null) {
                // With a directory, creation there is tried first and falls back to module-based
                // creation if that yields null.
                creator?.createConfigurationClass(psiDirectory, configurationClassFqn) ?:
                creator?.createConfigurationClass(dataSource.module, configurationClassFqn)
            } else {
                creator?.createConfigurationClass(dataSource.module, configurationClassFqn)
            }

            // With no creator, or if creation fails, no data source method is written.
            if (configurationClassPsi == null) return
        }

        // If no writer exists for the language, a newly created class stays without the method.
        val jpaWriter = JpaConfigurationWriter.getInstance(project, language) ?: return
        val method = jpaWriter.createDatasourceMethod(configurationClassPsi, markAsPrimary, dataSource)
        PsiNavigateUtil.navigate(method)
    }

    /**
     * The caller owns the mutable module, so commit and refresh are left to it.
     */
    fun updateDataSourceDriverDependency(dataSource: SpringDataSource, buildSystem: MutableBuildSystemModule) {
        val type = dataSource.dbProperties.type
        val driverDependency = CandidateDependencies.JDBC.getDependency(type)
        if (driverDependency != null && !buildSystem.hasResolvedDependency(driverDependency)) {
            buildSystem.addDependency(driverDependency)
        }
    }

    fun updateDataSourceDriverDependency(dataSource: SpringDataSource) {
        val buildSystemModule = BuildSystemModuleProvider.getBuildSystemModule(dataSource.module) ?: return
        val buildSystem = buildSystemModule.mutate() ?: return
        val type = dataSource.dbProperties.type
        val driverDependency = CandidateDependencies.JDBC.getDependency(type)
        if (driverDependency != null && !buildSystem.hasResolvedDependency(driverDependency)) {
            buildSystem.addDependency(driverDependency)
        }

        // Commit and refresh run even when no dependency was added.
        buildSystem.commit()
        buildSystem.refresh()
    }

    private fun setProperty(
        options: Options,
        dataSource: SpringDataSource,
        source: PropertySource,
        name: String,
        value: String?
    ): SpringProperty? {
        // Exclusions match the short names such as "password", not the full prefixed key.
        if (name in options.excludeProperties) {
            return null
        }

        val key = "${dataSource.propertiesPrefix}.$name"
        var valueText = value
        if (options.keepVariables) {
            // Keep an existing placeholder and only replace its default value
            val oldValue = source.findProperty(key)?.value
            // An existing value that parses as a placeholder keeps its variable, and only its
            // default becomes the new value; otherwise the new value replaces it.
            val variable = oldValue?.let(PlaceholderVariable::fromText)
            if (variable != null) {
                valueText = variable.withDefaultValue(value).toText()
            }
        }

        return profileService.setPropertyValue(key, valueText, source)
    }

    companion object {
        fun getInstance(project: Project): DataSourceWriter =
                project.service()
    }

    /**
     * keepVariables defaults to true, so a default-constructed Options keeps placeholders.
     */
    data class Options(val excludeProperties: Set<String> = emptySet(), val keepVariables: Boolean = true) {
        companion object {
            val DEFAULT = Options()
        }
    }
}
