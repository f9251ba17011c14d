/*
 * Provides editor support for a Terraform DNS zone: a view model holding a name and a zone domain,
 * a dialog that edits both and rejects blank values on apply, and a child lookup that gathers the
 * yandex dns_recordset resources pointing at the zone. createConfigurableViewModel makes the view
 * model, and createConfigurable wraps it in the dialog when the type fits. createResource then
 * writes the name and the dotted zone into a new resource named after the entered name.
 */
package com.telsaria.ampintellij.yc.terraform.network

import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.model.TFConfigurationElement
import com.telsaria.ampintellij.terraform.model.findResources
import com.telsaria.ampintellij.terraform.model.TFResource
import com.telsaria.ampintellij.terraform.model.hasReference
import com.telsaria.ampintellij.terraform.resources.SimpleTerraformResource
import com.telsaria.ampintellij.terraform.resources.configurable.DialogTerraformResourceConfigurable
import com.telsaria.ampintellij.terraform.resources.configurable.TerraformConfigurableSettings
import com.telsaria.ampintellij.terraform.resources.configurable.TerraformResourceConfigurableViewModel
import com.telsaria.ampintellij.yc.terraform.YCTFResourceTypes
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.bindText

class YCDnsZone : SimpleTerraformResource {
    override fun createConfigurableViewModel(
        tfConfiguration: TFConfiguration, fileName: String?, settings: TerraformConfigurableSettings
    ): ConfigurableViewModel {
        return ConfigurableViewModel(tfConfiguration, fileName, settings)
    }

    override fun isApplicable(resource: TFResource): Boolean {
        return super.isApplicable(resource)
    }

    override fun createConfigurable(
        project: Project, vm: TerraformResourceConfigurableViewModel
    ): Configurable? {
        // Any other view-model type yields null, so a dialog is built only for instances of the
        // nested ConfigurableViewModel.
        return if (vm is ConfigurableViewModel) Configurable(
            project,
            vm
        ) else null
    }

    class ConfigurableViewModel(
        tfConfiguration: TFConfiguration, fileName: String?, settings: TerraformConfigurableSettings
    ) : TerraformResourceConfigurableViewModel(
        tfConfiguration, fileName,
        YCTFResourceTypes.DNS_ZONE, "dns_zone", settings
    ) {
        /**
         * Both start empty; only the dialog's apply-time validation rejects blank text, and
         * createResource itself checks neither value.
         */
        val nameProp = graph.property("")
        val zoneProp = graph.property("")

        override fun createResource(): TFResource {
            // The entered name serves both as the preferred resource name and as the name
            // attribute; a zone typed as example.com is stored as example.com. with the trailing
            // dot.
            return addResource(preferredName = nameProp.get()) {
                "name".to(nameProp.get())
                // the zone is written as a fully qualified domain name
                "zone".to(zoneProp.get() + ".")
            }
        }
    }

    class Configurable(
        project: Project, vm: ConfigurableViewModel
    ) : DialogTerraformResourceConfigurable<ConfigurableViewModel>(project, vm) {
        override fun configurePanel(): (Panel.() -> Unit) {
            return {
                row("Name:") {
                    textField()
                        .bindText(viewModel.nameProp)
                        .align(AlignX.FILL).validationOnApply {
                            // error marks the field invalid and blocks apply, while null accepts
                            // it; isBlank also rejects input made only of whitespace.
                            if (it.text.isBlank()) error("Name is required") else null
                        }
                }
                row("Zone domain:") {
                    // The grey example.com is placeholder text shown only while the field is
                    // empty, and it is never written into zoneProp.
                    textField().applyToComponent { emptyText.text = "example.com" }
                        .bindText(viewModel.zoneProp)
                        .align(AlignX.FILL).validationOnApply {
                            if (it.text.isBlank()) error("Zone domain is required") else null
                        }
                }
            }
        }

        override fun configureHeaderPanel(panel: Panel) {
            tfFileNameRow(panel)
        }
    }

    /**
     * Children are the yandex dns_recordset resources in the module whose zone_id refers to this
     * zone; if none do, the list is empty.
     */
    override fun getChildren(resource: TFResource, module: TFConfiguration): List<TFConfigurationElement> {
        return module.findResources("yandex", "dns_recordset") { r ->
            r.hasReference("zone_id", resource)
        }
    }
}
