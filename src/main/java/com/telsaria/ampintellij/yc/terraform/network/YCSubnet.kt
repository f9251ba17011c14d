/*
 * Describes a subnet Terraform resource: the outer class hands out a view model and a dialog
 * configurable for it. The dialog rows bind controls to the view model's observable properties.
 * Later, createResource reads those same properties to emit the name, v4_cidr_blocks, zone and
 * network_id attributes.
 */
package com.telsaria.ampintellij.yc.terraform.network

import com.telsaria.ampdepl.ui.components.bindText
import com.telsaria.ampdepl.ui.components.cidrTextField
import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.model.TFResource
import com.telsaria.ampintellij.terraform.resources.SimpleTerraformResource
import com.telsaria.ampintellij.terraform.resources.configurable.DialogTerraformResourceConfigurable
import com.telsaria.ampintellij.terraform.resources.configurable.TerraformConfigurableSettings
import com.telsaria.ampintellij.terraform.resources.configurable.TerraformResourceConfigurableViewModel
import com.telsaria.ampintellij.terraform.util.TerraformReference
import com.telsaria.ampintellij.terraform.util.ui.addResourceType
import com.telsaria.ampintellij.terraform.util.ui.addVariables
import com.telsaria.ampintellij.terraform.util.ui.bindItem
import com.telsaria.ampintellij.terraform.util.ui.tfResourceComboBox
import com.telsaria.ampintellij.yc.terraform.YCTFResourceTypes
import com.telsaria.ampintellij.yc.terraform.YCTerraformBundle
import com.telsaria.ampintellij.yc.utils.ycDefaultZone
import com.telsaria.ampintellij.yc.utils.ycZonesList
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindText

class YCSubnet : SimpleTerraformResource {
    override fun createConfigurableViewModel(
            tfConfiguration: TFConfiguration,
            fileName: String?,
            settings: TerraformConfigurableSettings
    ) = ConfigurableViewModel(tfConfiguration, fileName, settings)

    /**
     * The safe cast makes this return null, instead of throwing, for any view model not built by
     * createConfigurableViewModel above.
     */
    override fun createConfigurable(project: Project, vm: TerraformResourceConfigurableViewModel): Configurable?
            = (vm as? ConfigurableViewModel)?.let { Configurable(project, it) }

    /**
     * Passes YCTFResourceTypes.SUBNET and "subnet" to the base view model. All four properties
     * come from the base class's graph, so the dialog bindings and createResource share the same
     * values.
     */
    class ConfigurableViewModel(tfConfiguration: TFConfiguration, fileName: String?, settings: TerraformConfigurableSettings) : TerraformResourceConfigurableViewModel(
            tfConfiguration, fileName,  YCTFResourceTypes.SUBNET, "subnet", settings
    ) {
        val nameProp = graph.property("")
        val networkProp = graph.property<TerraformReference?>(null)
        val cidrBlockProp = graph.property("")
        val zoneProp = graph.property(ycDefaultZone)

        override fun createResource(): TFResource = addResource {
            "name" to nameProp.get().takeIf { str -> str.isNotBlank() }
            cidrBlockProp.get().split(",").map { v -> v.trim() }.let { "v4_cidr_blocks" to it }
            "zone" to zoneProp.get()

            "network_id" toExpr networkProp.get()?.identifier
        }
    }

    class Configurable(project: Project, vm: ConfigurableViewModel) : DialogTerraformResourceConfigurable<ConfigurableViewModel>(project, vm){

        override fun configurePanel(): Panel.() -> Unit  = {
            row(YCTerraformBundle.title("subnet.network")){
                // Offers yandex vpc_network resources with the ".id" suffix plus string variables,
                // with network_id supplied by the addVariables lambda. The validation rule shows
                // the required-network message while networkProp is still null.
                tfResourceComboBox(project, viewModel).addResourceType(
                        "yandex", "vpc_network",  ".id"
                ).addVariables("string") {"network_id"}
                .bindItem(viewModel.networkProp
                ).addValidationRule(YCTerraformBundle.message("subnet.network.required")) {viewModel.networkProp.get() == null}
                   .align(AlignX.FILL)
            }
            row(YCTerraformBundle.title("subnet.name")){
                textField()
                        .applyToComponent { emptyText.text = YCTerraformBundle.message("name.emptyText") }
                        .bindText(viewModel.nameProp)
                        .align(AlignX.FILL)
            }
            row(YCTerraformBundle.title("subnet.zone")){
                comboBox(ycZonesList).bindItem(viewModel.zoneProp).align(AlignX.FILL)
            }
            row(YCTerraformBundle.title("subnet.cidr")){
                cidrTextField(16..28).bindText(viewModel.cidrBlockProp)
                        .comment(YCTerraformBundle.message("subnet.cidr.comment"))
                        .align(AlignX.FILL)
            }
        }
    }
}
