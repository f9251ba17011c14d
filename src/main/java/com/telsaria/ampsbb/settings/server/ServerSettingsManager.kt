/*
 * Reads a module's server port, context path and embedded server type into a ServerSettingsModel,
 * and writes an edited model back. The port and context path come from a property source. The
 * server type comes from the module's resolved build dependencies, or is Disabled when the web
 * application type is "none". Committing first updates the properties inside a write block. It
 * then passes the model, the project's Spring Boot version and a callback to the
 * ServerDependenciesWriter picked by the build module's config.
 */
package com.telsaria.ampsbb.settings.server

import com.telsaria.ampintellij.properties.PropertyCreationPosition
import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampintellij.properties.updateOrDeleteProperty
import com.telsaria.ampintellij.util.write
import com.telsaria.ampsbb.model.dependency.BuildSystemModuleProvider
import com.telsaria.ampsbb.util.SpringUtil
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

@Service(Service.Level.PROJECT)
class ServerSettingsManager {

    fun buildServerSettingsModel(module: Module, propertySource: PropertySource? = null): ServerSettingsModel {

        // A null source, an absent property or a non-numeric value such as "80a" all give a null
        // port.
        val port = propertySource?.getPropertyValue("server.port")?.toIntOrNull()

        // Unless the web application type is "none", the server is detected from the module's starter dependencies
        val serverType = propertySource?.findProperty("spring.main.web-application-type")
            ?.value
            .let {
                // Plain let runs even when the source or property is null, so only an explicit
                // "none" disables the server; a null source still leads to dependency scanning.
                if (it == "none") {
                    ServerType.Disabled
                } else {
                    val module = BuildSystemModuleProvider.getBuildSystemModule(module)
                    val dependencies = module?.resolvedDependencies ?: emptyList()
                    // The first constant in declaration order whose artifactId matches any
                    // dependency wins; with no match this is null and becomes Tomcat below.
                    ServerType.values().find { type -> dependencies.any { it.artifactId == type.artifactId } }
                }
            }
        val contextPath = propertySource?.findProperty("server.servlet.context-path")?.value

        return ServerSettingsModel(
            port = port,
            contextPath = contextPath,
            serverType = serverType ?: ServerType.Tomcat,
            propertySource = propertySource
        )
    }

    fun commitServerSetting(
        model: ServerSettingsModel,
        module: Module,
        propertySource: PropertySource? = null,
        afterRefresh: () -> Unit = {}
    ) {

        // An explicit source overrides the model's own; with neither, properties are skipped but
        // dependencies are still committed.
        val source = propertySource ?: model.propertySource
        source?.also { updateApplicationProperties(it, model) }

        val springBootVersion = SpringUtil.bootVersion(module.project)
        BuildSystemModuleProvider.getBuildSystemModule(module)?.apply {
            ServerDependenciesWriter.getInstance(config)
                ?.commitAndRefresh(this, model, springBootVersion, afterRefresh)
        }
    }

    private fun updateApplicationProperties(propertySource: PropertySource, model: ServerSettingsModel): Any? {
        return propertySource.project.write {
            propertySource.updateOrDeleteProperty("server.port", model.port?.toString())
            propertySource.updateOrDeleteProperty("server.servlet.context-path", model.contextPath)

            // Mirrors how buildServerSettingsModel reads the type back: Disabled writes "none",
            // any other type removes the property.
            if (model.serverType == ServerType.Disabled) {
                propertySource.setProperty(
                    "spring.main.web-application-type",
                    "none",
                    PropertyCreationPosition.LimitPosition.CorrespondingGroup
                )
            } else {
                propertySource.findProperty("spring.main.web-application-type")
                    ?.delete()
            }
        }
    }

    companion object {
        /**
         * Returns the project-level service instance.
         */
        fun getInstance(project: Project): ServerSettingsManager {
            return project.service()
        }
    }
}
