/*
 * Offers a Kubernetes namespace resource with a single user-entered name. The view model holds
 * that name. Its Configurable binds a text field to the name, under a header with the providers
 * row and the file name row. createResource writes the resource under a "kubernetes" provider,
 * which it finds or creates. The entered name is used twice: once reduced to a resource identifier
 * and once unchanged as the namespace's metadata name.
 */
package com.telsaria.ampintellij.terraform.kubernetes.resources.kubernetes

import com.telsaria.ampintellij.terraform.kubernetes.resources.KubernetesTFResourceTypes
import com.telsaria.ampintellij.terraform.kubernetes.resources.TFKubernetesConfigurableBase
import com.telsaria.ampintellij.terraform.kubernetes.resources.TFKubernetesConfigurableViewModelBase
import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.model.TFResource
import com.telsaria.ampintellij.terraform.resources.SimpleTerraformResource
import com.telsaria.ampintellij.terraform.resources.configurable.TerraformConfigurableSettings
import com.telsaria.ampintellij.terraform.resources.configurable.TerraformResourceConfigurableViewModel
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.bindText
import java.util.Locale

class TFNamespace : SimpleTerraformResource {
  /**
   * Adds no matching rule of its own and uses the inherited check unchanged.
   */
  override fun isApplicable(resource: TFResource): Boolean {
    return super.isApplicable(resource)
  }


  override fun createConfigurableViewModel(tfConfiguration: TFConfiguration,
                                           fileName: String?,
                                           settings: TerraformConfigurableSettings): ConfigurableViewModel {
    return ConfigurableViewModel(tfConfiguration, fileName, settings)
  }

  /**
   * The base receives the KUBERNETES_NAMESPACE type and the default name "ns".
   */
  class ConfigurableViewModel(tfConfiguration: TFConfiguration,
                              fileName: String?,
                              settings: TerraformConfigurableSettings)
    : TFKubernetesConfigurableViewModelBase(
    tfConfiguration,
    fileName,
    KubernetesTFResourceTypes.KUBERNETES_NAMESPACE,
    "ns", settings) {

    /**
     * Starts empty, and the text field bound to it in Configurable is the only thing shown here
     * that changes it.
     */
    val nameProp = graph.property("")

    override fun createResource(): TFResource? {
      // The identifier is lower-cased with Locale.ROOT and hyphens become underscores, so "My-Ns"
      // gives the identifier "my_ns" while metadata keeps "My-Ns".
      return addResource(preferredName = nameProp.get().lowercase(Locale.ROOT).replace('-', '_'),
                         provider = findOrCreateProvider("kubernetes")) {
        addBlock("metadata") {
          "name".to(nameProp.get())
        }
      }
    }
  }

  /**
   * Returns null when the view model is not this class's own, so no dialog is built for it.
   */
  override fun createConfigurable(project: Project, vm: TerraformResourceConfigurableViewModel): Configurable? {
    return (vm as? ConfigurableViewModel)?.let { Configurable(project, it) }
  }

  class Configurable(project: Project,
                     viewModel: ConfigurableViewModel
                     )
    : TFKubernetesConfigurableBase<ConfigurableViewModel>(project, viewModel) {
    /**
     * The providers row comes first, then the Terraform file name row for this panel.
     */
    override fun configureHeaderPanel(panel: Panel) {
      with(panel) {
        providersRow()
        tfFileNameRow(this)
      }
    }

    /**
     * Returns a builder lambda rather than building at once, so the base class decides when the
     * panel is created.
     */
    override fun configurePanel(): Panel.() -> Unit = {
      with(this) {
        row("Name:") {
          // bindText ties the field to nameProp, which is what createResource reads.
          textField().bindText(viewModel.nameProp).align(AlignX.FILL)
        }
      }
    }
  }
}
