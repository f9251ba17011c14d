/*
 * Builds the plain Kubernetes variant of the shared client provider. It writes a provider block
 * only through the caller's initializer and reads every attribute back with no keys filtered out.
 */
package com.telsaria.ampintellij.terraform.kubernetes.provider

import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.model.hcl.TFHclBlock
import com.telsaria.ampintellij.terraform.model.hcl.TFHclExpression
import com.telsaria.ampintellij.terraform.model.hcl.TFObjectBody
import com.telsaria.ampintellij.terraform.providers.TerraformProvider
import com.intellij.openapi.project.Project

class KubernetesProvider : AbstractKubernetesClientProvider() {

    override fun createConfigurableViewModel(tfConfiguration: TFConfiguration) = ConfigurableViewModel(tfConfiguration)

    override fun createConfigurable(project: Project, viewModel: TerraformProvider.ConfigurableViewModel): AbstractKubernetesClientProvider.Configurable<ConfigurableViewModel>? {
        // Returns null rather than failing when the view model belongs to a different provider
        // type.
        return (viewModel as? ConfigurableViewModel)?.let { Configurable(project, it) }
    }

    class ConfigurableViewModel(tfConfiguration: TFConfiguration) : AbstractKubernetesClientProvider.ConfigurableViewModel(tfConfiguration) {

        override fun fillProviderProperties(providerBlock: TFHclBlock, providerParametersInit: TFObjectBody.() -> Unit) {
            providerBlock.providerParametersInit()
        }
    }

    override fun extractProviderProperties(providerBlock: TFHclBlock): Map<String, TFHclExpression> {
        // Hands back the block's attribute map as it is, without copying it or removing any key.
        return providerBlock.attributes
    }
}
