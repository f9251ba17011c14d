/*
 * Defines the contract that a Terraform provider implementation fulfils, giving default empty
 * results for each base member. It also defines optional capabilities: supplying a view model and
 * dialog content when the provider is added, or a runtime panel that reports property values.
 * ConfigurableViewModel holds alias and version as graph properties, and its createProvider adds
 * the provider to the configuration.
 */
package com.telsaria.ampintellij.terraform.providers

import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.model.TFProvider
import com.telsaria.ampintellij.terraform.model.utils.addProvider
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.dsl.builder.Panel

interface TerraformProvider {
    val providerPropertiesEnvs: Map<String, String> get() = emptyMap()
    fun getDynamicPropertiesNames(): List<String> = emptyList()
    /**
     * By default, no property is computed, and null is returned for every name.
     */
    fun calculateDynamicProperty(name: String, providerSettings: Map<String, String?>): String? = null

    interface WithConfigurable : TerraformProvider {
        fun createConfigurableViewModel(tfConfiguration: TFConfiguration): ConfigurableViewModel
        fun createConfigurable(project: Project, viewModel: ConfigurableViewModel): Configurable?
    }

    interface WithRuntimeConfigurable : TerraformProvider {
        fun createRuntimeConfigurable(
            project: Project,
            tfConfiguration: TFConfiguration,
            providerInstance: TFProvider,
            currentProperties: List<TerraformProviderProperty> = emptyList(),
        ): RuntimeConfigurable
    }

    /**
     * Implementation that relies only on the interface defaults.
     */
    class Default : TerraformProvider
    /**
     * The graph is exposed so that subclasses can create further properties on the same graph as
     * alias and version.
     */
    open class ConfigurableViewModel(val tfConfiguration: TFConfiguration, val graph: PropertyGraph = PropertyGraph()) {
        val aliasProp: GraphProperty<String> = graph.property("")
        val versionProp: GraphProperty<String> = graph.property("")

        /**
         * Blank or whitespace-only text counts as unset and yields null.
         */
        fun getProviderAlias(): String? = aliasProp.get().takeIf { it.isNotBlank() }
        fun getProviderVersion(): String? = versionProp.get().takeIf { it.isNotBlank() }

        /**
         * The base version passes the raw alias text; subclasses may override it to add their own
         * properties.
         */
        open fun createProvider(providerBean: TerraformProviderBean, fileName: String): TFProvider? {
            return tfConfiguration.addProvider(providerBean, aliasProp.get(), fileName)
        }
    }

    interface Configurable {
        /**
         * Returns a builder that is applied to the dialog's Panel as its receiver.
         */
        fun configurePanel(): Panel.() -> Unit
    }

    interface RuntimeConfigurable {
        val panel: DialogPanel
        fun getProperties(): List<TerraformProviderProperty>
        fun onPropertyChanged(handler: (TerraformProviderProperty) -> Unit)
    }
}
