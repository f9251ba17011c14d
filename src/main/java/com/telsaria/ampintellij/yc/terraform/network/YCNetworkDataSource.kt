/*
 * Describes a data source that finds an existing network either by id or by name, chosen through a
 * boolean flag in its view model. The dialog's radio buttons write that flag, which also decides
 * which of two input rows is visible, and each row writes its own property. createResource reads
 * the flag again and emits only the matching attribute, so the dialog and the generated
 * configuration follow the same choice.
 */
package com.telsaria.ampintellij.yc.terraform.network

import com.telsaria.ampdepl.ui.bindValue
import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.model.TFConfigurationElement
import com.telsaria.ampintellij.terraform.model.TFResource
import com.telsaria.ampintellij.terraform.resources.SimpleTerraformResource
import com.telsaria.ampintellij.terraform.resources.configurable.DialogTerraformResourceConfigurable
import com.telsaria.ampintellij.terraform.resources.configurable.TerraformConfigurableSettings
import com.telsaria.ampintellij.terraform.resources.configurable.TerraformResourceConfigurableViewModel
import com.telsaria.ampintellij.terraform.util.tfStringProperty
import com.telsaria.ampintellij.terraform.util.ui.bindValue as bindTfValue
import com.telsaria.ampintellij.yc.terraform.YCTFResourceTypes
import com.telsaria.ampintellij.yc.terraform.YCTerraformBundle
import com.intellij.openapi.observable.util.not
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel

class YCNetworkDataSource : SimpleTerraformResource {
    class ConfigurableViewModel(
        tfConfiguration: TFConfiguration,
        fileName: String?,
        settings: TerraformConfigurableSettings
    ) :
        TerraformResourceConfigurableViewModel(
            tfConfiguration,
            fileName,
            YCTFResourceTypes.NETWORK_DATA,
            "net",
            settings
        ) {

        /**
         * True means lookup by id; this default selects the id radio button and shows the id row
         * when the dialog opens.
         */
        val useIdProp = graph.property(true)
        /**
         * Id and name live in separate properties, so switching the radio button hides a row but
         * keeps its text; only the one chosen by useIdProp is read.
         */
        val idProp = graph.tfStringProperty("")
        val nameProp = graph.tfStringProperty("")

        /**
         * For example, with useIdProp false and both fields filled, only a name attribute is
         * written and the id text is ignored.
         */
        override fun createResource(): TFResource {
            return addResource {
                // The network is looked up either by its id or by its name
                if (useIdProp.get()) {
                    "network_id".toExpr(idProp.get().createVariableIfMissing("string").toExpr())
                } else {
                    "name".toExpr(nameProp.get().createVariableIfMissing("string").toExpr())
                }
            }
        }
    }

    override fun createConfigurableViewModel(
        tfConfiguration: TFConfiguration,
        fileName: String?,
        settings: TerraformConfigurableSettings
    ): ConfigurableViewModel {
        return com.telsaria.ampintellij.yc.terraform.network.YCNetworkDataSource.ConfigurableViewModel(
            tfConfiguration,
            fileName,
            settings
        )
    }

    override fun createConfigurable(
        project: Project,
        vm: TerraformResourceConfigurableViewModel
    ): Configurable? {
        if (vm !is com.telsaria.ampintellij.yc.terraform.network.YCNetworkDataSource.ConfigurableViewModel)
            return null
        return com.telsaria.ampintellij.yc.terraform.network.YCNetworkDataSource.Configurable(project, vm)
    }

    override fun isApplicable(resource: TFResource): Boolean {
        return super.isApplicable(resource)
    }

    override fun getChildren(
        resource: TFResource,
        module: TFConfiguration
    ): List<TFConfigurationElement> {
        return super.getChildren(resource, module)
    }

    class Configurable(
        project: Project,
        vm: com.telsaria.ampintellij.yc.terraform.network.YCNetworkDataSource.ConfigurableViewModel
    ) :
        DialogTerraformResourceConfigurable<com.telsaria.ampintellij.yc.terraform.network.YCNetworkDataSource.ConfigurableViewModel>(
            project,
            vm
        ) {
        override fun configurePanel(): Panel.() -> Unit {
            return {
                // The group makes the two radio buttons exclusive; the id button binds to true and
                // the name button to false, so a click sets useIdProp to that value.
                buttonsGroup {
                    row(YCTerraformBundle.title("net.findBy")) {
                        radioButton(YCTerraformBundle.message("net.findBy.id"))
                            .bindValue(viewModel.useIdProp, true)
                        radioButton(YCTerraformBundle.message("net.findBy.name"))
                            .bindValue(viewModel.useIdProp, false)
                    }
                }
                // Shown only while useIdProp is true; the name row uses the negated property, so
                // exactly one input row is visible at a time, matching the branch in
                // createResource.
                row(YCTerraformBundle.title("net.id")) {
                    // The first argument is a lambda, so its text is built from tfName each time
                    // it is called; if tfName were "net", it would yield "net_id".
                    tfTextField({ "${viewModel.tfName}_id" }).bindTfValue(viewModel.idProp)
                        .align(AlignX.FILL)
                }.visibleIf(viewModel.useIdProp)
                row(YCTerraformBundle.title("net.name")) {
                    tfTextField({ "${viewModel.tfName}_name" }).bindTfValue(viewModel.nameProp)
                        .align(AlignX.FILL)
                }.visibleIf(viewModel.useIdProp.not())
            }
        }

    }
}
