/*
 * Plugs the JDBC backend of a Spring Cloud Config server into the generic CloudConfigProvider
 * contract. It supplies display metadata, reads a JdbcCloudConfigModel or builds a default one,
 * and passes that model to the configurer, settings panel and inspector classes. The companion
 * constants hold the profile name and the property prefix, and the reader uses both to decide
 * whether a JDBC model exists.
 */
package com.telsaria.ampsbb.cloud.server.providers.jdbc

import com.telsaria.ampsbb.CandidateDependencies
import com.telsaria.ampsbb.cloud.CloudIcons
import com.telsaria.ampsbb.cloud.SpringCloudHelpConstants
import com.telsaria.ampsbb.cloud.msg.SpringCloudBundle
import com.telsaria.ampsbb.cloud.server.CloudConfigConfigurable
import com.telsaria.ampsbb.cloud.server.CloudConfigConfigurer
import com.telsaria.ampsbb.cloud.server.CloudConfigContext
import com.telsaria.ampsbb.cloud.server.CloudConfigPresentation
import com.telsaria.ampsbb.cloud.server.CloudConfigProvider
import com.telsaria.ampsbb.cloud.server.CloudConfigServerConfigurer
import com.telsaria.ampsbb.cloud.server.CloudConfigServerModel
import com.telsaria.ampsbb.facet.SpringModuleConfigurer
import com.telsaria.ampsbb.inspector.SpringInspectorModel
import com.telsaria.ampsbb.model.dependency.CandidateDependency
import com.intellij.openapi.components.service

class JdbcCloudConfigProvider : CloudConfigProvider<JdbcCloudConfigModel> {

    override val presentation: CloudConfigPresentation = CloudConfigPresentation.Default(
            name = SpringCloudBundle.message("cloud.config.server.jdbc.name"),
            profileName = PROFILE_NAME,
            prefix = JDBC_PREFIX,
            icon = CloudIcons.Providers.jdbc,
            description = SpringCloudBundle.message("cloud.config.server.jdbc.description"),
            helpId = SpringCloudHelpConstants.Server.jdbc
    )

    override val modelClass: Class<JdbcCloudConfigModel> = JdbcCloudConfigModel::class.java

    /**
     * Delegates to the project-level reader service, which returns null when there is no property
     * source or when no key in it starts with JDBC_PREFIX.
     */
    override fun readModel(context: CloudConfigContext): JdbcCloudConfigModel? {
        return context.module.project.service<JdbcCloudConfigReader>().readModel(context)
    }

    override fun createDefaultModel(context: CloudConfigContext): JdbcCloudConfigModel {
        return JdbcCloudConfigModel()
    }

    override fun buildInspectorModel(selectedPropertyKey: String?, context: CloudConfigContext): SpringInspectorModel? {
        // A null key means no property is selected, and the JDBC inspector is still built. A key
        // such as spring.cloud.config.server.jdbc.sql matches the prefix, while
        // spring.datasource.url gets null.
        if (selectedPropertyKey == null || selectedPropertyKey.startsWith(JDBC_PREFIX)) {
            return JdbcCloudConfigInspectorModel(this, context)
        }
        return null
    }

    override fun configurer(context: CloudConfigContext, model: CloudConfigServerModel.ConfigModel, parent: CloudConfigServerConfigurer?): CloudConfigConfigurer<JdbcCloudConfigModel> {
        // Both casts are checked only at run time: a model of another type throws
        // ClassCastException. A null parent passes through the nullable cast, but a non-null
        // parent must be a SpringModuleConfigurer.
        return JdbcCloudConfigConfigurer(this, context, model as JdbcCloudConfigModel, parent as SpringModuleConfigurer?)
    }

    override fun configurationConfigurable(context: CloudConfigContext, initialModel: JdbcCloudConfigModel?): CloudConfigConfigurable<JdbcCloudConfigModel> {
        // Falls back to a fresh default model when nothing has been read yet, so the panel always
        // receives a non-null model.
        val model: JdbcCloudConfigModel = initialModel ?: createDefaultModel(context)
        return JdbcCloudConfigPanel(context, this, model)
    }

    override fun dependencies(context: CloudConfigContext): List<CandidateDependency> {
        return listOf(CandidateDependencies.Spring.dataJdbc)
    }

    companion object {
        const val PROFILE_NAME = "jdbc"
        /**
         * Matched with startsWith and not at a dot boundary, so any key beginning with these
         * characters counts as JDBC.
         */
        const val JDBC_PREFIX = "spring.cloud.config.server.jdbc"
    }

}
