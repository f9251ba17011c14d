/*
 * Base for Terraform providers that configure a Kubernetes client. The settings panel fills a
 * combo box with a "(custom)" entry and the cluster resource types of every registered Kubernetes
 * support. It preselects the first resource reference and binds the choice to clusterProp. When a
 * provider is created, the view model looks up cluster support for the chosen resource and fills
 * the provider block from that support, or otherwise from providerAttributesProp.
 */
package com.telsaria.ampintellij.terraform.kubernetes.provider

import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.model.TFProvider
import com.telsaria.ampintellij.terraform.model.hcl.TFHclBlock
import com.telsaria.ampintellij.terraform.model.hcl.TFHclExpression
import com.telsaria.ampintellij.terraform.model.hcl.TFObjectBody
import com.telsaria.ampintellij.terraform.providers.TerraformProvider
import com.telsaria.ampintellij.terraform.providers.TerraformProviderBean
import com.telsaria.ampintellij.terraform.util.TerraformReference
import com.telsaria.ampintellij.terraform.util.TerraformResourceReference
import com.telsaria.ampintellij.terraform.util.ui.TerraformResourceComboBox
import com.telsaria.ampintellij.terraform.util.ui.addEmptyItem
import com.telsaria.ampintellij.terraform.util.ui.addResourceType
import com.telsaria.ampintellij.terraform.util.ui.bindItem
import com.telsaria.ampintellij.terraform.util.ui.tfResourceComboBox
import com.telsaria.ampintellij.ui.items
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.Panel

@Suppress("UnstableApiUsage")
abstract class AbstractKubernetesClientProvider : TerraformProvider.WithConfigurable {

  abstract class ConfigurableViewModel(tfConfiguration: TFConfiguration) :
    TerraformProvider.ConfigurableViewModel(tfConfiguration) {

    /**
     * Null means no cluster resource is chosen; createProvider treats a reference that is not a
     * TerraformResourceReference the same way.
     */
    val clusterProp: GraphProperty<TerraformReference?> = graph.property(null)
    val providerAttributesProp: GraphProperty<Map<String, TFHclExpression>> = graph.property(emptyMap())

    abstract fun fillProviderProperties(providerBlock: TFHclBlock, providerParametersInit: TFObjectBody.() -> Unit)

    /**
     * If the base creation returns null, nothing is filled; otherwise the provider's hclBlock is
     * filled in place and that same provider is returned.
     */
    override fun createProvider(providerBean: TerraformProviderBean, fileName: String): TFProvider? = super.createProvider(providerBean, fileName)?.also {
      val clusterResource = (clusterProp.get() as? TerraformResourceReference)?.resourceModel
      val clusterSupport = clusterResource?.let {
        TerraformKubernetesSupportService.getInstance().getForClusterResource(tfConfiguration, it)
      }
      // The lambda has TFObjectBody as its receiver, so the cluster support writes into whatever
      // body the subclass's fillProviderProperties hands over.
      fillProviderProperties(it.hclBlock) {
        if (clusterSupport != null) {
          clusterSupport.fillProviderParameters(this, clusterResource, tfConfiguration, fileName)
        }
        else {
          // This branch is reached when clusterProp yields no resource or getForClusterResource
          // finds no support for it.
          for ((name, expression) in providerAttributesProp.get()) {
            name.to(expression)
          }
        }
      }
    }
  }

  class Configurable<T : ConfigurableViewModel>(val project: Project, val viewModel: T) : TerraformProvider.Configurable {
    override fun configurePanel(): Panel.() -> Unit = {
      row("Kubernetes Cluster:") {
        tfResourceComboBox(project, viewModel.tfConfiguration)
          .apply {
            addEmptyItem("(custom)")
            TerraformKubernetesSupportService.getInstance().kubernetesSupport.forEach { ext ->
              ext.resource?.let { addResourceType(it.id, ".id") }
            }
            // This runs after the items are added, so the initial value of clusterProp is the
            // first resource reference in the list, or null if there is none.
            applyToComponent {
              val firstCluster = comboBox.items.filterIsInstance<TerraformResourceComboBox.Item.Ref>()
                .firstNotNullOfOrNull { it.ref as? TerraformResourceReference }
              viewModel.clusterProp.set(firstCluster)
            }
          }
          .bindItem(viewModel.clusterProp)
      }
    }
  }

  /**
   * Subclasses read a name-to-expression map out of an existing provider block.
   */
  abstract fun extractProviderProperties(providerBlock: TFHclBlock): Map<String, TFHclExpression>
}
