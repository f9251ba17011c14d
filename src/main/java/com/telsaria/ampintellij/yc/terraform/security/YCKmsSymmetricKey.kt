/*
 * Lets a user fill in a dialog for a KMS symmetric-key Terraform resource and turns the entries
 * into a resource block. The resource class creates a ConfigurableViewModel that holds graph
 * properties, plus a Configurable dialog whose panel binds its controls to those properties. When
 * createResource runs, it reads the current property values and writes them as the block's
 * attributes. A dialog is built only for a view model of this class's own ConfigurableViewModel
 * type.
 */
package com.telsaria.ampintellij.yc.terraform.security

import com.telsaria.ampdepl.ui.bindValue
import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.model.TFConfigurationElement
import com.telsaria.ampintellij.terraform.model.TFResource
import com.telsaria.ampintellij.terraform.resources.SimpleTerraformResource
import com.telsaria.ampintellij.terraform.resources.configurable.DialogTerraformResourceConfigurable
import com.telsaria.ampintellij.terraform.resources.configurable.TerraformConfigurableSettings
import com.telsaria.ampintellij.terraform.resources.configurable.TerraformResourceConfigurableViewModel
import com.telsaria.ampintellij.yc.terraform.YCTFResourceTypes
import com.telsaria.ampintellij.yc.terraform.YCTerraformBundle
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.bindIntText
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText

class YCKmsSymmetricKey : SimpleTerraformResource {
    override fun createConfigurableViewModel(
        tfConfiguration: TFConfiguration,
        fileName: String?,
        settings: TerraformConfigurableSettings
    ): ConfigurableViewModel {
        return ConfigurableViewModel(tfConfiguration, fileName, settings)
    }

    override fun createConfigurable(
        project: Project,
        vm: TerraformResourceConfigurableViewModel
    ): Configurable? {
        // The safe cast yields null for any other view model type, so no dialog is created in that
        // case.
        return (vm as? ConfigurableViewModel)?.let { Configurable(project, it) }
    }

    class Configurable(
        project: Project,
        vm: ConfigurableViewModel
    ) : DialogTerraformResourceConfigurable<ConfigurableViewModel>(project, vm) {
        /**
         * Returns a builder lambda run on a Panel receiver; each control reads from and writes
         * back to a view model property, so user edits land in the values createResource later
         * reads.
         */
        override fun configurePanel(): Panel.() -> Unit = {
            row(YCTerraformBundle.title("key.name")) {
                textField().applyToComponent {
                    emptyText.text = YCTerraformBundle.message("name.emptyText")
                }.bindText(viewModel.nameProp).align(AlignX.FILL)
            }
            row(YCTerraformBundle.title("description")) {
                textArea().bindText(viewModel.descriptionProp).align(AlignX.FILL)
            }
            buttonsGroup {
                row(YCTerraformBundle.title("key.algorithm")) {
                    // Iteration follows the map's insertion order, so the buttons appear from
                    // AES-128 to AES-256 HSM.
                    ConfigurableViewModel.ALGORITHMS.forEach { (key, title) ->
                        radioButton(title).bindValue(viewModel.algorithmProp, key)
                    }
                }
            }
            row {
                checkBox(YCTerraformBundle.message("key.rotation"))
                    .bindSelected(viewModel.rotationProp)
            }
            row(YCTerraformBundle.title("key.rotationPeriod")) {
                // The period row is hidden while rotation is unchecked; the stored number stays,
                // but createResource ignores it then.
                textField().bindIntText(viewModel.rotationPeriodProp).align(AlignX.FILL)
            }.visibleIf(viewModel.rotationProp)
        }
    }

    class ConfigurableViewModel(
        tfConfiguration: TFConfiguration,
        fileName: String?,
        settings: TerraformConfigurableSettings
    ) : TerraformResourceConfigurableViewModel(
        tfConfiguration,
        fileName,
        YCTFResourceTypes.KMS_SYMMETRIC_KEY,
        "key",
        settings
    ) {
        val nameProp: GraphProperty<String> = graph.property("")
        val descriptionProp: GraphProperty<String> = graph.property("")
        /**
         * mapOf keeps insertion order, so the default algorithm is "AES_128".
         */
        val algorithmProp = graph.property(ALGORITHMS.keys.first())
        val rotationProp: GraphProperty<Boolean> = graph.property(true)
        // In hours; written with an "h" suffix
        val rotationPeriodProp: GraphProperty<Int> = graph.property(8760)

        override fun createResource(): TFResource {
            return addResource {
                "name".to(nameProp.get().takeIf { it.isNotBlank() })
                "description".to(descriptionProp.get().takeIf { it.isNotBlank() })
                "default_algorithm".to(algorithmProp.get())
                // With rotation off, no rotation_period attribute is set at all; with it on, the
                // default 8760 is written as "8760h".
                if (rotationProp.get()) {
                    "rotation_period".to("${rotationPeriodProp.get()}h")
                }
            }
        }

        companion object {
            /**
             * Keys are the values written to default_algorithm; values are only the radio button
             * labels.
             */
            val ALGORITHMS = mapOf(
                "AES_128" to "AES-128",
                "AES_192" to "AES-192",
                "AES_256" to "AES-256",
                "AES_256_HSM" to "AES-256 HSM"
            )
        }
    }

    /**
     * Both overrides delegate unchanged to the interface defaults.
     */
    override fun isApplicable(resource: TFResource): Boolean = super.isApplicable(resource)

    override fun getChildren(
        resource: TFResource,
        module: TFConfiguration
    ): List<TFConfigurationElement> = super.getChildren(resource, module)
}
