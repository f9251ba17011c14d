/*
 * Plugs the Git backend into the cloud config server framework by supplying its display data and
 * delegating reading to a project-level GitCloudConfigReader service. It hands models to
 * Git-specific inspector, configurer and settings-panel classes, and its two constants tie it to
 * the git profile and to property keys under spring.cloud.config.server.git.
 */
package com.telsaria.ampsbb.cloud.server.providers.git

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
import com.intellij.openapi.components.service

class GitCloudConfigProvider : CloudConfigProvider<GitCloudConfigModel> {

    override val presentation: CloudConfigPresentation = CloudConfigPresentation.Default(
        SpringCloudBundle.message("cloud.config.server.git.name"),
        PROFILE_NAME,
        GIT_PREFIX,
        CloudIcons.Providers.git,
        SpringCloudBundle.message("cloud.config.server.git.description"),
        SpringCloudHelpConstants.Server.git,
    )

    override val modelClass: Class<GitCloudConfigModel> = GitCloudConfigModel::class.java

    override fun readModel(context: CloudConfigContext): GitCloudConfigModel? {
        val project = context.module.project
        // The reader service is fetched from the module's project, so each project has its own
        // reader; a null result is returned unchanged.
        return project.service<GitCloudConfigReader>().readModel(context)
    }

    override fun createDefaultModel(context: CloudConfigContext): GitCloudConfigModel {
        // Bare constructor defaults, so label and timeout stay empty rather than taking the values
        // of the DEFAULT preset.
        return GitCloudConfigModel()
    }

    override fun buildInspectorModel(selectedPropertyKey: String?, context: CloudConfigContext): SpringInspectorModel? {
        // A null key means no property is selected and still yields the Git inspector; otherwise
        // only prefixed keys match, e.g. spring.cloud.config.server.git.uri does,
        // spring.cloud.config.server.native.search-locations returns null.
        if (selectedPropertyKey == null || selectedPropertyKey.startsWith(GIT_PREFIX)) {
            return GitCloudConfigInspectorModel(this, context)
        }
        return null
    }

    override fun configurer(context: CloudConfigContext, model: CloudConfigServerModel.ConfigModel, parent: CloudConfigServerConfigurer?): CloudConfigConfigurer<GitCloudConfigModel> {
        // The casts require a GitCloudConfigModel and a SpringModuleConfigurer or null parent; any
        // other type throws ClassCastException.
        return GitCloudConfigConfigurer(this, context, model as GitCloudConfigModel, parent as SpringModuleConfigurer?)
    }

    override fun configurationConfigurable(context: CloudConfigContext, initialModel: GitCloudConfigModel?): CloudConfigConfigurable<GitCloudConfigModel> {
        return GitCloudConfigPanel(context, initialModel ?: createDefaultModel(context))
    }

    companion object {
        const val PROFILE_NAME = "git"
        const val GIT_PREFIX = "spring.cloud.config.server.git"
    }
}
