/*
 * Extension point for config-server providers. Each registered provider names its model class and
 * supplies its presentation, model reading, default model, settings page, inspector data, palette
 * items, configurer and required dependencies. Lookups read the project's registered extensions
 * and match on the model class.
 */
package com.telsaria.ampsbb.cloud.server

import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteModelResolveSession
import com.telsaria.ampsbb.cloud.server.palette.CloudConfigPaletteItem
import com.telsaria.ampsbb.inspector.SpringInspectorModel
import com.telsaria.ampsbb.model.dependency.CandidateDependency
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project

interface CloudConfigProvider<T : CloudConfigServerModel.ConfigModel> {
    companion object {
        val EP = ExtensionPointName<CloudConfigProvider<*>>("com.telsaria.ampsbb.cloud.config.provider")

        fun providers(project: Project): Array<CloudConfigProvider<*>> {
            return EP.getExtensions(project)
        }

        fun <M : CloudConfigServerModel.ConfigModel, T : CloudConfigProvider<M>> provider(project: Project, modelClass: Class<M>): CloudConfigProvider<*>? {
            // Matching uses exact class equality, so a model subclass finds no provider. If
            // several providers share a class, the first registered one is returned.
            return providers(project).find { it.modelClass == modelClass }
        }
    }

    val presentation: CloudConfigPresentation

    val modelClass: Class<T>

    fun configurationConfigurable(context: CloudConfigContext, initialModel: T?): CloudConfigConfigurable<T>
    fun readModel(context: CloudConfigContext): T?
    fun createDefaultModel(context: CloudConfigContext): T

    fun buildInspectorModel(selectedPropertyKey: String?, context: CloudConfigContext): SpringInspectorModel?

    fun getPaletteItems(session: PaletteModelResolveSession): List<Item> {
        // By default each provider contributes a single palette item that wraps itself and the
        // session.
        return listOf(CloudConfigPaletteItem(this, session))
    }

    fun configurer(context: CloudConfigContext,
                   model: CloudConfigServerModel.ConfigModel,
                   parent: CloudConfigServerConfigurer? = null): CloudConfigConfigurer<T>?

    fun dependencies(context: CloudConfigContext): List<CandidateDependency> = emptyList()
}
