/*
 * Plugs Helm into the shared Kubernetes client provider by supplying its own view model and
 * configurable, and keeps the cluster connection inside a nested kubernetes object. The base view
 * model picks which parameters to write and calls this class's fill step, while extraction reads
 * that same object back.
 */
package com.telsaria.ampintellij.terraform.kubernetes.provider

import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.model.hcl.TFHclBlock
import com.telsaria.ampintellij.terraform.model.hcl.TFHclExpression
import com.telsaria.ampintellij.terraform.model.hcl.TFObjectBody
import com.telsaria.ampintellij.terraform.model.hcl.getObject
import com.telsaria.ampintellij.terraform.model.hcl.tfObject
import com.telsaria.ampintellij.terraform.providers.TerraformProvider
import com.intellij.openapi.project.Project

@Suppress("UnstableApiUsage")
class HelmProvider : AbstractKubernetesClientProvider() {

    /**
     * Returning the Helm subclass makes the base createProvider call the nested-object fill below.
     */
    override fun createConfigurableViewModel(tfConfiguration: TFConfiguration): ConfigurableViewModel =
        ConfigurableViewModel(tfConfiguration)

    /**
     * A view model of any other type yields null, so no panel is built.
     */
    override fun createConfigurable(
        project: Project,
        viewModel: TerraformProvider.ConfigurableViewModel
    ): AbstractKubernetesClientProvider.Configurable<ConfigurableViewModel>? =
        (viewModel as? ConfigurableViewModel)?.let { Configurable(project, it) }

    class ConfigurableViewModel(tfConfiguration: TFConfiguration) :
        AbstractKubernetesClientProvider.ConfigurableViewModel(tfConfiguration) {
        /**
         * Helm takes its cluster connection from a nested kubernetes object rather than top-level
         * attributes.
         */
        override fun fillProviderProperties(providerBlock: TFHclBlock, providerParametersInit: TFObjectBody.() -> Unit) {
            // The base init lambda runs on the new object, so cluster-support parameters or stored
            // attributes land under kubernetes.
            with(providerBlock) { "kubernetes" to tfObject { providerParametersInit(this) } }
        }
    }

    /**
     * Mirrors fillProviderProperties: attributes come from the nested kubernetes object, and a
     * missing object yields an empty map.
     */
    override fun extractProviderProperties(providerBlock: TFHclBlock): Map<String, TFHclExpression> =
        providerBlock.getObject("kubernetes")?.attributes ?: emptyMap()
}
