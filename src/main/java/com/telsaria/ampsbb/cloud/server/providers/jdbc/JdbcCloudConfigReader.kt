/*
 * Builds a JdbcCloudConfigModel from a module's property source, and returns null unless at least
 * one key starts with the JDBC prefix. The enabled flag comes from the server manager's enabled
 * configurations and does not depend on which keys are present.
 */
package com.telsaria.ampsbb.cloud.server.providers.jdbc

import com.telsaria.ampsbb.cloud.server.CloudConfigContext
import com.telsaria.ampsbb.cloud.server.CloudConfigServerManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project

@Service(Service.Level.PROJECT)
class JdbcCloudConfigReader(val project: Project) {

    fun readModel(context: CloudConfigContext): JdbcCloudConfigModel? {
        val propertySource = context.propertySource ?: return null
        val serverConfiguration = CloudConfigServerManager.getInstance(project)
        // A source with JDBC keys but no jdbc entry among the enabled configurations still yields
        // a model, with isEnabled false.
        val enabled = serverConfiguration.getEnabledConfigurations(context).contains(JdbcCloudConfigProvider.PROFILE_NAME)
        val containsJdbcProperties = propertySource.properties
                .any { it.key.startsWith(JdbcCloudConfigProvider.JDBC_PREFIX) }

        if (!containsJdbcProperties) {
            return null
        }

        val model = JdbcCloudConfigModel().also {
            it.isEnabled = enabled
        }
        propertySource.getPropertyValue("${JdbcCloudConfigProvider.JDBC_PREFIX}.sql")?.let { model.sql = it }
        propertySource.getPropertyValue("${JdbcCloudConfigProvider.JDBC_PREFIX}.default-label")?.let { model.defaultLabel = it }
        // Only the exact string true sets the flag, so TRUE or yes become false. A missing key
        // leaves the model's default untouched.
        propertySource.getPropertyValue("${JdbcCloudConfigProvider.JDBC_PREFIX}.fail-on-error")?.let { model.failOnError = it == "true" }
        return model
    }

}
