/*
 * Defines a Terraform resource that grants a service account a Lockbox role on one secret, edited
 * through a dialog. The view model holds the chosen secret, service account and role as graph
 * properties. The dialog panel binds its combo boxes and radio buttons to those properties. The
 * suggested resource name is recomputed whenever the secret or account changes, and createResource
 * builds the block only after both references are chosen.
 */
package com.telsaria.ampintellij.yc.terraform.security

import com.telsaria.ampdepl.ui.bindValue
import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.model.TFConfigurationElement
import com.telsaria.ampintellij.terraform.model.calculateResourceName
import com.telsaria.ampintellij.terraform.model.TFResource
import com.telsaria.ampintellij.terraform.model.hcl.TFHclBlock
import com.telsaria.ampintellij.terraform.resources.SimpleTerraformResource
import com.telsaria.ampintellij.terraform.resources.configurable.DialogTerraformResourceConfigurable
import com.telsaria.ampintellij.terraform.resources.configurable.TerraformConfigurableSettings
import com.telsaria.ampintellij.terraform.resources.configurable.TerraformResourceConfigurableViewModel
import com.telsaria.ampintellij.terraform.util.TerraformReference
import com.telsaria.ampintellij.terraform.util.TerraformResourceReference
import com.telsaria.ampintellij.terraform.util.ui.addResourceType
import com.telsaria.ampintellij.terraform.util.ui.addVariables
import com.telsaria.ampintellij.terraform.util.ui.bindItem
import com.telsaria.ampintellij.terraform.util.ui.tfResourceComboBox
import com.telsaria.ampintellij.yc.terraform.YCTFResourceTypes
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.Row

class YCLockboxSecretIAM : SimpleTerraformResource {
    class ConfigurableViewModel(
        tfConfiguration: TFConfiguration,
        fileName: String?,
        settings: TerraformConfigurableSettings
    ) : TerraformResourceConfigurableViewModel(
        tfConfiguration, fileName, YCTFResourceTypes.LOCKBOX_SECRET_IAM_MEMBER, "secret_access", settings
    ) {
        /**
         * Both references stay null until the user picks one, and createResource gives up while
         * either is null.
         */
        val secretProp: GraphProperty<TerraformReference?> = graph.property<TerraformReference?>(null)
        val saProp: GraphProperty<TerraformReference?> = graph.property<TerraformReference?>(null)
        /**
         * This default equals the value bound to the "Payload Viewer" radio button, so that option
         * starts selected.
         */
        val roleProp: GraphProperty<String> = graph.property("lockbox.payloadViewer")

        init {
            // The name is recalculated from both references whenever either one changes, so
            // editing one does not drop the other's part.
            tfNameProp.dependsOn(secretProp) {
                calculateTfName()
            }
            tfNameProp.dependsOn(saProp) {
                calculateTfName()
            }
        }

        /**
         * Only resource references give a name; a variable reference counts as absent. For
         * example, a secret resource "db" and an account resource "app" give "db_app", and a
         * secret variable with no account resource gives just "secret". The result goes through
         * the configuration's calculateResourceName rather than being returned directly.
         */
        fun calculateTfName(): String {
            val secretName = (secretProp.get() as? TerraformResourceReference)?.resourceModel?.name ?: "secret"
            val saName = (saProp.get() as? TerraformResourceReference)?.resourceModel?.name
            val preferredName = listOfNotNull(
                secretName,
                saName
            ).joinToString("_")
            return tfConfiguration.calculateResourceName(YCTFResourceTypes.LOCKBOX_SECRET_IAM_MEMBER, preferredName)
        }

        override fun createResource(): TFResource? {
            // A missing identifier on either side yields null, so no resource is added.
            val secretId = secretProp.get()?.identifier ?: return null
            val saId = saProp.get()?.identifier ?: return null
            // The escaped dollar writes a literal interpolation, so an account identifier x
            // becomes the member string "serviceAccount:${x}".
            return addResource {
                "secret_id".toExpr(secretId)
                "role".to(roleProp.get())
                "member".to("serviceAccount:\${$saId}")
            }
        }
    }

    class Configurable(project: Project, vm: ConfigurableViewModel) :
        DialogTerraformResourceConfigurable<ConfigurableViewModel>(project, vm) {
        override fun configurePanel(): (Panel.() -> Unit) = {
            row("Secret:") {
                // Offers lockbox_secret resources, referenced through their ".id", plus string
                // variables, with "lockbox_secret_id" supplied through the lambda.
                tfResourceComboBox(project, viewModel)
                    .addResourceType("yandex", "lockbox_secret", ".id")
                    .addVariables("string") { "lockbox_secret_id" }
                    .bindItem(viewModel.secretProp)
                    .align(AlignX.FILL)
            }
            row("Service Account:") {
                // Same pattern as the secret row, for iam_service_account resources and string
                // variables.
                tfResourceComboBox(project, viewModel)
                    .addResourceType("yandex", "iam_service_account", ".id")
                    .addVariables("string") { "service_account_id" }
                    .bindItem(viewModel.saProp)
                    .align(AlignX.FILL)
            }
            buttonsGroup {
                row("Role:") {
                    // Each button's value is the exact role string that createResource writes, so
                    // the labels and values must stay paired.
                    radioButton("Payload Viewer").bindValue(viewModel.roleProp, "lockbox.payloadViewer")
                    radioButton("Admin").bindValue(viewModel.roleProp, "lockbox.admin")
                }
            }
        }

    }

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
    ): Configurable {
        // The cast assumes the view model came from createConfigurableViewModel, and any other
        // subclass throws ClassCastException.
        return Configurable(project, vm as ConfigurableViewModel)
    }

    override fun isApplicable(resource: TFResource): Boolean {
        return super.isApplicable(resource)
    }

    override fun getChildren(resource: TFResource, module: TFConfiguration): List<TFConfigurationElement> {
        return super.getChildren(resource, module)
    }

}
