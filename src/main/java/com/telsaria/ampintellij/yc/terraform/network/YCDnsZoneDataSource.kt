/*
 * Generates a Terraform data source for a DNS zone, looked up either by zone ID or by zone name.
 * The view model holds three properties: a mode flag and two text values. The dialog binds its
 * radio buttons and text fields to these properties. When the resource is created, only the
 * attribute for the chosen mode is written. getChildren links the zone to the dns_recordset
 * resources whose zone_id refers to it.
 */
package com.telsaria.ampintellij.yc.terraform.network

import com.telsaria.ampdepl.ui.bindValue
import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.model.TFConfigurationElement
import com.telsaria.ampintellij.terraform.model.TFResource
import com.telsaria.ampintellij.terraform.model.findResources
import com.telsaria.ampintellij.terraform.model.hasReference
import com.telsaria.ampintellij.terraform.resources.SimpleTerraformResource
import com.telsaria.ampintellij.terraform.resources.configurable.DialogTerraformResourceConfigurable
import com.telsaria.ampintellij.terraform.resources.configurable.TerraformConfigurableSettings
import com.telsaria.ampintellij.terraform.resources.configurable.TerraformResourceConfigurableViewModel
import com.telsaria.ampintellij.terraform.util.tfStringProperty
import com.telsaria.ampintellij.terraform.util.ui.bindValue
import com.telsaria.ampintellij.yc.terraform.YCTFResourceTypes
import com.intellij.openapi.observable.util.not
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import com.intellij.util.asSafely

class YCDnsZoneDataSource : SimpleTerraformResource {
    override fun createConfigurableViewModel(
        tfConfiguration: TFConfiguration,
        fileName: String?,
        settings: TerraformConfigurableSettings
    ): ConfigurableViewModel = ConfigurableViewModel(tfConfiguration, fileName, settings)

    override fun createConfigurable(
        project: Project,
        vm: TerraformResourceConfigurableViewModel
    ): Configurable? {
        // Returns null when the view model is not this class's own ConfigurableViewModel, so a
        // view model built for another resource type gets no dialog.
        return vm.asSafely<ConfigurableViewModel>()?.let { Configurable(project, it) }
    }

    /**
     * A recordset counts as a child only when its zone_id property references this resource.
     * Recordsets tied to the zone in other ways are not matched.
     */
    override fun getChildren(resource: TFResource, module: TFConfiguration): List<TFConfigurationElement> =
        module.findResources("yandex", "dns_recordset") { it.hasReference("zone_id", resource) }


    class ConfigurableViewModel(
        tfConfiguration: TFConfiguration,
        fileName: String?,
        settings: TerraformConfigurableSettings
    ) : TerraformResourceConfigurableViewModel(
        tfConfiguration,
        fileName,
        YCTFResourceTypes.DNS_ZONE_DATA,
        "dns_zone",
        settings
    ) {
        /**
         * Starts as true, so a new dialog opens in "find by ID" mode. Both radio buttons and the
         * visibility of both text rows depend on this one flag.
         */
        val useIdProp = graph.property(true)
        val idProp = graph.tfStringProperty("")
        val nameProp = graph.tfStringProperty("")
        override fun createResource(): TFResource = addResource {
            // Exactly one lookup attribute is emitted: dns_zone_id in ID mode, otherwise name.
            // Text typed into the hidden field is dropped, and each value goes through
            // createVariableIfMissing with type "string".
            if (useIdProp.get()) {
                "dns_zone_id".toExpr(idProp.get().createVariableIfMissing("string").toExpr())
            } else {
                "name".toExpr(nameProp.get().createVariableIfMissing("string").toExpr())
            }
        }
    }

    class Configurable(
        project: Project,
        vm: ConfigurableViewModel
    ) : DialogTerraformResourceConfigurable<ConfigurableViewModel>(project, vm) {
        override fun configurePanel(): Panel.() -> Unit = {
            buttonsGroup {
                row("Find by:") {
                    // Both buttons write to the same boolean: choosing ID stores true and choosing
                    // Name stores false.
                    radioButton("ID").bindValue(viewModel.useIdProp, true)
                    radioButton("Name").bindValue(viewModel.useIdProp, false)
                }
            }
            row("ID:") {
                // The ID row is visible when useIdProp is true, and the Name row uses the negated
                // flag. As a result, exactly one field shows at a time.
                tfTextField { viewModel.tfName + "_id" }.bindValue(viewModel.idProp)
                    .align(AlignX.FILL)
            }.visibleIf(viewModel.useIdProp)
            row("Name:") {
                tfTextField { viewModel.tfName + "_name" }.bindValue(viewModel.nameProp)
                    .align(AlignX.FILL)
            }.visibleIf(viewModel.useIdProp.not())
        }
    }

}
