/*
 * Describes a Yandex Cloud service account resource for the Terraform tooling: how to build its
 * view model and dialog, and which other resources count as its children.
 * createConfigurableViewModel builds the view model, and createConfigurable wraps it in a dialog
 * only when it is this class's own view model type. The dialog binds its fields to the view
 * model's graph properties, and createResource later reads those same properties. Through
 * addServiceAccount, createResource adds the account first, then, when requested, its folder role
 * bindings and its key.
 */
package com.telsaria.ampintellij.yc.terraform.iam

import com.telsaria.ampdepl.ui.components.bindItems
import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.model.TFResource
import com.telsaria.ampintellij.terraform.model.findResources
import com.telsaria.ampintellij.terraform.model.hasReference
import com.telsaria.ampintellij.terraform.resources.SimpleTerraformResource
import com.telsaria.ampintellij.terraform.resources.configurable.DialogTerraformResourceConfigurable
import com.telsaria.ampintellij.terraform.resources.configurable.TerraformConfigurableSettings
import com.telsaria.ampintellij.terraform.resources.configurable.TerraformResourceConfigurableViewModel
import com.telsaria.ampintellij.terraform.util.TerraformResourceReference
import com.telsaria.ampintellij.yc.terraform.YCTFResourceTypes
import com.telsaria.ampintellij.yc.terraform.YCTerraformBundle
import com.telsaria.ampintellij.yc.terraform.utils.addServiceAccount
import com.telsaria.ampintellij.yc.terraform.utils.addServiceAccountFolderRoles
import com.telsaria.ampintellij.yc.terraform.utils.addServiceAccountKey
import com.telsaria.ampintellij.yc.ui.components.ycRolesTextField
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText

class YCServiceAccount : SimpleTerraformResource {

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
        // A view model of any other type yields null rather than a dialog, so callers must pair
        // this with createConfigurableViewModel from this class.
        return (vm as? ConfigurableViewModel)?.let { Configurable(project, it) }
    }

    override fun isApplicable(resource: TFResource): Boolean {
        return super.isApplicable(resource)
    }

    override fun getChildren(resource: TFResource, module: TFConfiguration): List<TFResource> {
        // Matches folder IAM member resources whose "member" attribute references this account.
        val saIamMembers: List<TFResource> = module.findResources("yandex",
            "resourcemanager_folder_iam_member"
        ) {
            it.hasReference("member", resource)
        }

        // Matches key resources whose "service_account_id" references this account.
        val saKeys: List<TFResource> = module.findResources("yandex",
            "iam_service_account_key"
        ) {
            it.hasReference("service_account_id", resource)
        }

        // IAM members come first, then keys. With two role bindings and one key, the list has
        // three entries in that order.
        return saIamMembers + saKeys
    }

    class ConfigurableViewModel(
        tfConfiguration: TFConfiguration,
        fileName: String?,
        settings: TerraformConfigurableSettings
    ) : TerraformResourceConfigurableViewModel(
        tfConfiguration,
        fileName,
        YCTFResourceTypes.SA,
        "sa",
        settings
    ) {

        /**
         * Lazy properties compute their initial value on first read, so user data stored before
         * the dialog opens can still prefill the fields.
         */
        val nameProp: GraphProperty<String> = graph.lazyProperty { tfName }
        val rolesProp: GraphProperty<List<String>> = graph.lazyProperty {
            // When no roles were stored under FOLDER_ROLES_KEY, the list starts empty.
            getUserData(FOLDER_ROLES_KEY) ?: emptyList()
        }
        val generateKeyProp: GraphProperty<Boolean> = graph.lazyProperty {
            getUserData(GENERATE_AUTHKEY_KEY) ?: false
        }

        override fun createResource(): TFResource? {
            // The returned account is needed by the optional steps below, which both refer to it.
            val sa: TFResource = addServiceAccount(tfName, nameProp.get())

            // No role bindings are added when the list is empty.
            if (rolesProp.get().isNotEmpty()) {
                addServiceAccountFolderRoles(sa, rolesProp.get())
            }

            if (generateKeyProp.get()) {
                // The key points at the new account through a reference ending in ".id", which
                // matches how getChildren finds keys by service_account_id.
                addServiceAccountKey(sa.name, TerraformResourceReference(sa, null, ".id"))
            }

            return sa
        }

        companion object {
            /**
             * These keys let callers preset the roles and the key checkbox before the view model's
             * properties are first read.
             */
            val FOLDER_ROLES_KEY: Key<List<String>> = Key.create("yc.service_account.folder_roles")
            val GENERATE_AUTHKEY_KEY: Key<Boolean> = Key.create("yc.service_account.authkey")
        }
    }

    class Configurable(
        project: Project,
        vm: ConfigurableViewModel
    ) : DialogTerraformResourceConfigurable<ConfigurableViewModel>(project, vm) {

        override fun configurePanel(): Panel.() -> Unit = {
            row(
                YCTerraformBundle.title("sa.name")
            ) {
                textField()
                    .bindText(viewModel.nameProp)
                    .addValidationRule(YCTerraformBundle.message("sa.name.notEmpty")) {
                        it.text.isNullOrBlank()
                    }
                    .align(AlignX.FILL)
            }
            row(YCTerraformBundle.title("sa.folderRoles")) {
                // Edits here update rolesProp as a whole list, which createResource reads.
                ycRolesTextField(project).bindItems(viewModel.rolesProp)
                    .align(AlignX.FILL)
            }
            row {
                checkBox("Create Authorized Key").bindSelected(viewModel.generateKeyProp)
            }
        }
    }
}
