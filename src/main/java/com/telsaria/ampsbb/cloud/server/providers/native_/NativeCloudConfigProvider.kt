/*
 * Describes the Spring Cloud Config Server "native" back end to the cloud-config framework. A
 * fixed presentation ties together the display name, profile name, property prefix, icon,
 * description and help id. Reading the model is handed to the project-level
 * NativeCloudConfigReader service. The provider also builds the inspector model, configurer and
 * settings panel for this back end, each around a NativeCloudConfigModel.
 */
package com.telsaria.ampsbb.cloud.server.providers.native_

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

/**
 * Spring Cloud Config Server native back end service provider.
 */
internal class NativeCloudConfigProvider : CloudConfigProvider<NativeCloudConfigModel> {

    /**
     * The reader checks PROFILE_NAME against the enabled configuration names, and NATIVE_PREFIX is
     * the key prefix used to find and filter native properties.
     */
    companion object {
        const val PROFILE_NAME = "native"
        const val NATIVE_PREFIX = "spring.cloud.config.server.native"
    }

    override val presentation: CloudConfigPresentation = CloudConfigPresentation.Default(
        name = SpringCloudBundle.message("cloud.config.server.native.name"),
        profileName = PROFILE_NAME,
        prefix = NATIVE_PREFIX,
        icon = CloudIcons.Providers.native,
        description = SpringCloudBundle.message("cloud.config.server.native.description"),
        helpId = SpringCloudHelpConstants.Server.native
    )

    override val modelClass = NativeCloudConfigModel::class.java

    override fun readModel(context: CloudConfigContext): NativeCloudConfigModel? {
        val project = context.module.project
        val reader = project.service<NativeCloudConfigReader>()
        return reader.readModel(context)
    }

    /**
     * The context is ignored, so every call returns a new model holding only the defaults its
     * constructor sets.
     */
    override fun createDefaultModel(context: CloudConfigContext): NativeCloudConfigModel {
        return NativeCloudConfigModel()
    }

    override fun buildInspectorModel(selectedPropertyKey: String?, context: CloudConfigContext): SpringInspectorModel? {
        // A null key, meaning no property is selected, or any key under the native prefix gets an
        // inspector. For example, "spring.cloud.config.server.native.search-locations" gets one,
        // while "spring.cloud.config.server.git.uri" gives null.
        return if (selectedPropertyKey == null || selectedPropertyKey.startsWith(NATIVE_PREFIX)) {
            NativeCloudConfigInspectorModel(this, context)
        } else null
    }

    override fun configurer(
        context: CloudConfigContext,
        model: CloudConfigServerModel.ConfigModel,
        parent: CloudConfigServerConfigurer?
    ): CloudConfigConfigurer<NativeCloudConfigModel> {
        // Both casts are unchecked. The model must be a NativeCloudConfigModel and a non-null
        // parent must be a SpringModuleConfigurer, or a ClassCastException is thrown.
        return NativeCloudConfigConfigurer(
            this, context,
            model as NativeCloudConfigModel,
            parent as SpringModuleConfigurer?
        )
    }

    override fun configurationConfigurable(context: CloudConfigContext, initialModel: NativeCloudConfigModel?): CloudConfigConfigurable<NativeCloudConfigModel> {
        // When nothing was read, a default model is used, so the panel always has a model to edit.
        return NativeCloudConfigPanel(context, initialModel ?: createDefaultModel(context))
    }
}
