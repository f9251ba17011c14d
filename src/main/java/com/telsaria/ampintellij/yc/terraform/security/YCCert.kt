/*
 * Defines a certificate resource for the Terraform editor. The view model collects a name, a DNS
 * zone reference and comma-separated domains. On creation it emits a managed certificate and a DNS
 * record set that answers the certificate's DNS_CNAME challenges. Configurable builds the dialog
 * that binds its fields to those view model properties and validates them on apply. getChildren
 * links the certificate to the data sources that point back at it.
 */
package com.telsaria.ampintellij.yc.terraform.security

import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.model.TFConfigurationElement
import com.telsaria.ampintellij.terraform.model.findDataSources
import com.telsaria.ampintellij.terraform.model.TFResource
import com.telsaria.ampintellij.terraform.model.getFieldIdentifier
import com.telsaria.ampintellij.terraform.model.getFieldRef
import com.telsaria.ampintellij.terraform.model.hasReference
import com.telsaria.ampintellij.terraform.model.hcl.TFHclString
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
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.bindText

class YCCert: SimpleTerraformResource {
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
        // Yields null when the view model is not this class's own ConfigurableViewModel, so no
        // dialog is built for a mismatched one.
        return (vm as? ConfigurableViewModel)?.let {
            Configurable(project, it)
        }
    }

    override fun getChildren(resource: TFResource, module: TFConfiguration): List<TFConfigurationElement> {
        // Children are the yandex cm_certificate data sources whose certificate_id refers to this
        // resource.
        return module.findDataSources("yandex", "cm_certificate") {
            it.hasReference("certificate_id", resource)
        }
    }

    class ConfigurableViewModel(
        tfConfiguration: TFConfiguration,
        fileName: String?,
        settings: TerraformConfigurableSettings
    ): TerraformResourceConfigurableViewModel(
        tfConfiguration,
        fileName,
        YCTFResourceTypes.CM_CERT,
        "cert",
        settings
    ) {
        /**
         * These properties back the dialog fields; dnsZoneProp stays null until a zone is picked.
         */
        val nameProp = graph.property("")
        val domainsProp = graph.property("")
        val dnsZoneProp = graph.property<TerraformReference?>(null)

        override fun createResource(): TFResource? {
            // For example, "a.com, *.a.com, ,b.com" gives [a.com, *.a.com, b.com], and
            // challengesCount is the size of {a.com, b.com}, which is 2.
            val domains = domainsProp.get().split(',').map(String::trim).filter(String::isNotEmpty)
            // Wildcard and plain form of the same domain are counted once
            val challengesCount = domains.map { it.substringAfter("*.") }.toSet().size

            // A blank name is passed as null rather than as an empty string; cert.name is then
            // read back for naming the record set.
            val cert = addResource(preferredName = nameProp.get()) {
                "name".to(nameProp.get().ifBlank { null })
                "domains".to(domains.map { TFHclString.of(it) })

                addBlock("managed") {
                    "challenge_type".to("DNS_CNAME")
                    "challenge_count".to(challengesCount)
                }
            }
            // The record set is named from the certificate's final name plus "_validation". Its
            // count follows managed[0].challenge_count, so count.index selects one challenge per
            // record for its name, type and value.
            addResource(YCTFResourceTypes.DNS_RECORDSET, cert.name + "_validation") {
                "count".toExpr(cert.getFieldRef("managed[0].challenge_count"))
                "zone_id".toExpr(dnsZoneProp.get()?.identifier)
                "name".toExpr(cert.getFieldRef("challenges[count.index].dns_name"))
                "type".toExpr(cert.getFieldRef("challenges[count.index].dns_type"))
                "data".to(listOf(cert.getFieldIdentifier("challenges[count.index].dns_value")))
                "ttl".to(600)
            }
            // Only the certificate is returned, though the validation record set was added with
            // it.
            return cert
        }
    }

    class Configurable(
        project: Project,
        vm: ConfigurableViewModel,
    ): DialogTerraformResourceConfigurable<ConfigurableViewModel>(
        project,
        vm
    )  {

        override fun configureHeaderPanel(panel: Panel) {
            tfFileNameRow(panel)
        }

        /**
         * Returns a builder lambda that is applied to the dialog Panel, adding the rows Name, DNS
         * Zone and Domains in that order.
         */
        override fun configurePanel(): Panel.() -> Unit = {
            row("Name:") {
                textField()
                    .bindText(viewModel.nameProp)
                    .align(AlignX.FILL)
                    .validationOnApply { field ->
                        when {
                            // A name that is empty or only whitespace blocks apply.
                            field.text.isBlank() -> error("Name is required")
                            else -> null
                        }
                    }
            }
            row("DNS Zone:") {
                // The combo box offers string variables and yandex dns_zone resources referenced
                // through .id, and writes the chosen reference into dnsZoneProp.
                tfResourceComboBox(project, viewModel)
                    .addVariables("string") { "dns_zone_id" }
                    .addResourceType("yandex", "dns_zone", ".id")
                    .bindItem(viewModel.dnsZoneProp)
                    .align(AlignX.FILL)
                    .validationOnApply {
                        when {
                            // The check reads the bound view model property, not the combo box
                            // text.
                            viewModel.dnsZoneProp.get() == null -> error("DNS Zone is required")
                            else -> null
                        }
                    }
            }
            row("Domains:") {
                textField()
                    .bindText(viewModel.domainsProp)
                    .comment("Comma separated list of domains for certificate")
                    .align(AlignX.FILL)
                    .validationOnApply { field ->
                        val domains = field.text.split(',').map(String::trim).filterNot(String::isBlank)
                        // The split here drops blank items just as createResource drops empty ones
                        // after trimming, so input made only of commas and spaces is rejected.
                        if (domains.isEmpty()) {
                            error("At least one domain is required")
                        } else null
                    }
            }
        }
    }
}
