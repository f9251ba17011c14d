/*
 * Backs the IDE form for adding a Terraform Kubernetes secret resource, where the user picks a
 * name and a namespace. createConfigurableViewModel makes the view model that holds both choices
 * as graph properties. createConfigurable builds the form around that view model, and the form's
 * fields read and write the same properties. When the resource is created, the view model reads
 * those properties and writes a resource with a metadata block and an empty data object, tied to a
 * kubernetes provider that is found or created.
 */
package com.telsaria.ampintellij.terraform.kubernetes.resources.kubernetes

import com.telsaria.ampintellij.terraform.kubernetes.resources.KubernetesTFResourceTypes
import com.telsaria.ampintellij.terraform.kubernetes.resources.TFKubernetesConfigurableBase
import com.telsaria.ampintellij.terraform.kubernetes.resources.TFKubernetesConfigurableViewModelBase
import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.model.TFResource
import com.telsaria.ampintellij.terraform.model.hcl.tfObject
import com.telsaria.ampintellij.terraform.resources.SimpleTerraformResource
import com.telsaria.ampintellij.terraform.resources.configurable.TerraformConfigurableSettings
import com.telsaria.ampintellij.terraform.resources.configurable.TerraformResourceConfigurableViewModel
import com.telsaria.ampintellij.terraform.util.TerraformReference
import com.telsaria.ampintellij.terraform.util.ui.addResourceType
import com.telsaria.ampintellij.terraform.util.ui.addVariables
import com.telsaria.ampintellij.terraform.util.ui.bindItem
import com.telsaria.ampintellij.terraform.util.ui.tfResourceComboBox
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.bindText

class TFSecret : SimpleTerraformResource {

    override fun createConfigurableViewModel(
        tfConfiguration: TFConfiguration,
        fileName: String?,
        settings: TerraformConfigurableSettings,
    ): ConfigurableViewModel = ConfigurableViewModel(tfConfiguration, fileName, settings)

    /**
     * Returns null for a view model of any other type, because the form binds directly to this
     * class's properties.
     */
    override fun createConfigurable(project: Project, vm: TerraformResourceConfigurableViewModel): Configurable? =
        (vm as? ConfigurableViewModel)?.let { Configurable(project, it) }

    class Configurable(project: Project, viewModel: ConfigurableViewModel)
        : TFKubernetesConfigurableBase<ConfigurableViewModel>(project, viewModel) {

        /**
         * The provider row is added before the file name row, so it appears first in the header.
         */
        override fun configureHeaderPanel(panel: Panel) {
            with(panel) {
                providersRow()
                tfFileNameRow(this)
            }
        }

        /**
         * Returns a builder lambda rather than a panel, so the base class decides when it is
         * applied.
         */
        override fun configurePanel(): Panel.() -> Unit = {
            row("Name:") {
                textField().bindText(viewModel.nameProp).align(AlignX.FILL)
            }
            row("Namespace:") {
                // Offers string variables under the name namespace and existing kubernetes
                // namespace resources, referenced through .metadata[0].name. The chosen reference
                // is stored in namespaceProp.
                tfResourceComboBox(project, viewModel)
                    .addVariables("string", nameProvider = { "namespace" })
                    .addResourceType("kubernetes", "namespace", ".metadata[0].name")
                    .bindItem(viewModel.namespaceProp)
                    .align(AlignX.FILL)
            }
        }
    }

    class ConfigurableViewModel(
        tfConfiguration: TFConfiguration,
        fileName: String?,
        settings: TerraformConfigurableSettings,
    ) : TFKubernetesConfigurableViewModelBase(tfConfiguration, fileName, KubernetesTFResourceTypes.KUBERNETES_SECRET, "secret", settings) {

        /**
         * Starts empty and is used both for the Terraform label and for metadata.name.
         */
        val nameProp: GraphProperty<String> = graph.property("")
        /**
         * Null means no namespace has been chosen yet.
         */
        val namespaceProp: GraphProperty<TerraformReference?> = graph.property<TerraformReference?>(null)

        override fun createResource(): TFResource? {
            val namespaceRef = namespaceProp.get()
            // nameProp never holds null, so listOfNotNull gives one element and the join returns
            // the name itself. For example, My-Secret becomes my_secret.
            val preferredName = listOfNotNull(nameProp.get()).joinToString("_").lowercase().replace('-', '_')
            return addResource(preferredName = preferredName, provider = findOrCreateProvider("kubernetes")) {
                // metadata.name keeps the name exactly as typed. Only the resource label passed as
                // preferredName is lowercased and has its hyphens replaced.
                addBlock("metadata") {
                    "name".to(nameProp.get())
                    "namespace".toExpr(namespaceRef?.identifier)
                }
                "data".to(tfObject {  })
            }
        }
    }
}
