/*
 * Builds the kubectl variant of the shared Kubernetes client provider. Its view model fills a
 * provider block by running the caller's initializer on it. extractProviderProperties reads a
 * block back without the load_config_file and apply_retry_count keys.
 */
package com.telsaria.ampintellij.terraform.kubernetes.provider

import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.model.hcl.TFHclBlock
import com.telsaria.ampintellij.terraform.model.hcl.TFHclExpression
import com.telsaria.ampintellij.terraform.model.hcl.TFObjectBody
import com.telsaria.ampintellij.terraform.providers.TerraformProvider
import com.intellij.openapi.project.Project

class KubectlProvider : AbstractKubernetesClientProvider() {

    override fun createConfigurableViewModel(tfConfiguration: TFConfiguration) = ConfigurableViewModel(tfConfiguration)

    override fun createConfigurable(project: Project, viewModel: TerraformProvider.ConfigurableViewModel): AbstractKubernetesClientProvider.Configurable<ConfigurableViewModel>? {
        // The safe cast returns null, not an exception, when given another provider's view model,
        // so no Configurable is built.
        return (viewModel as? ConfigurableViewModel)?.let { Configurable(project, it) }
    }

    class ConfigurableViewModel(tfConfiguration: TFConfiguration) : AbstractKubernetesClientProvider.ConfigurableViewModel(tfConfiguration) {

        override fun fillProviderProperties(providerBlock: TFHclBlock, providerParametersInit: TFObjectBody.() -> Unit) {
            providerBlock.providerParametersInit()
            with(providerBlock) { "load_config_file" to false }
        }
    }

    override fun extractProviderProperties(providerBlock: TFHclBlock): Map<String, TFHclExpression> {
        // Copying the attributes first leaves the block's own map untouched. For example, host,
        // load_config_file and apply_retry_count come back as just host.
        return providerBlock.attributes
                .toMutableMap()
                .apply {
                    remove("load_config_file")
                    remove("apply_retry_count")
                }
    }
}
