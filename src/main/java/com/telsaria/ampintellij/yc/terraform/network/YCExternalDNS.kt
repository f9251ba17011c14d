/*
 * Recognizes a Helm release of the externaldns chart from its marketplace OCI repository and
 * builds its configuration. The view model fills the release's values with a yamlencoded config
 * holding a service account key JSON and a folder ID. It may also add a folder_id variable, a
 * service account with the dns.editor role and a key to the configuration. The dialog adds one
 * combo box whose selection goes into serviceAccountProp, which createServiceAccountKey then
 * reads.
 */
package com.telsaria.ampintellij.yc.terraform.network

import com.telsaria.ampintellij.terraform.kubernetes.resources.helm.TFHelmReleaseConfigurable
import com.telsaria.ampintellij.terraform.kubernetes.resources.helm.TFHelmReleaseViewModelBase
import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.model.TFResource
import com.telsaria.ampintellij.terraform.model.findResource
import com.telsaria.ampintellij.terraform.model.getFieldRef
import com.telsaria.ampintellij.terraform.model.hcl.TFHclBlock
import com.telsaria.ampintellij.terraform.model.hcl.TFHclExpression
import com.telsaria.ampintellij.terraform.model.hcl.TFHclFunction
import com.telsaria.ampintellij.terraform.model.hcl.tfExpr
import com.telsaria.ampintellij.terraform.model.hcl.tfObject
import com.telsaria.ampintellij.terraform.resources.SimpleTerraformResource
import com.telsaria.ampintellij.terraform.resources.configurable.TerraformConfigurableSettings
import com.telsaria.ampintellij.terraform.resources.configurable.TerraformResourceConfigurableViewModel
import com.telsaria.ampintellij.terraform.util.TerraformReference
import com.telsaria.ampintellij.terraform.util.TerraformResourceReference
import com.telsaria.ampintellij.terraform.util.ui.addEmptyItem
import com.telsaria.ampintellij.terraform.util.ui.addResourceType
import com.telsaria.ampintellij.terraform.util.ui.addVariables
import com.telsaria.ampintellij.terraform.util.ui.bindItem
import com.telsaria.ampintellij.terraform.util.ui.tfResourceComboBox
import com.telsaria.ampintellij.yc.terraform.iam.YCServiceAccount
import com.telsaria.ampintellij.yc.terraform.utils.addServiceAccount
import com.telsaria.ampintellij.yc.terraform.utils.addServiceAccountFolderRoles
import com.telsaria.ampintellij.yc.terraform.utils.addServiceAccountKey
import com.telsaria.ampintellij.yc.terraform.utils.findOrCreateSaKeyJsonExpr
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import com.intellij.util.asSafely

class YCExternalDNS : SimpleTerraformResource {
    /**
     * Both the chart name and the repository must match exactly. A release of a chart with the
     * same name from another repository is not handled here.
     */
    override fun isApplicable(resource: TFResource): Boolean {
        return resource.hasStringProperty("chart", "externaldns") &&
                resource.hasStringProperty("repository", "oci://cr.yandex/yc-marketplace/yandex-cloud/externaldns/chart")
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
    ): Configurable? {
        return vm.asSafely<ConfigurableViewModel>()?.let { Configurable(project, it) }
    }


    class ConfigurableViewModel(
        tfConfiguration: TFConfiguration,
        fileName: String?,
        settings: TerraformConfigurableSettings
    ) : TFHelmReleaseViewModelBase(tfConfiguration, fileName, "externaldns", settings) {

        /**
         * Null stands for the "(generated)" combo entry, which makes createServiceAccountKey add a
         * new account.
         */
        val serviceAccountProp = graph.property<TerraformReference?>(null)

        override val chartRepository: String = "oci://cr.yandex/yc-marketplace/yandex-cloud/externaldns/chart"

        override val chartName: String = "externaldns"

        override fun configureResource(resourceBody: TFHclBlock) {
            // Reuses the yandex provider's folder_id text when it is set. Otherwise it adds a
            // folder_id string variable, sets that variable on the provider as a side effect, and
            // uses the variable's reference.
            val folderExpr = findProviderProperty("yandex", "folder_id").let {
                if (it == null) {
                    val folderVar = addVariable("folder_id", "string")
                    addProviderProperty("yandex", "folder_id", tfExpr(folderVar.ref))
                    folderVar.ref
                } else {
                    it.asText()
                }
            }
            val keyJsonExpr = createServiceAccountKey()
            // The result has the shape values = [yamlencode({config = {auth = {json = <key>},
            // folder_id = <folder>}})]. The key is created before this block so that the
            // expression exists.
            with(resourceBody) { "values" to listOf(TFHclFunction.of("yamlencode", tfObject {
                "config".to(tfObject {
                    "auth".to(tfObject { "json".to(keyJsonExpr) })
                    "folder_id".toExpr(folderExpr)
                })
            })) }
        }

        private fun createServiceAccountKey(): TFHclExpression {
            val existingSa = serviceAccountProp.get()
            // The name comes from the selected resource model only when the selection is a
            // resource reference. A variable reference or no selection falls back to tfName.
            val saName = (serviceAccountProp.get() as? TerraformResourceReference)?.resourceModel?.name ?: tfName
            // Without a selected service account, a new one with the dns.editor folder role is added
            val saId = existingSa?.identifier ?: run {
                val resource = addServiceAccount(tfName, saName)
                addServiceAccountFolderRoles(resource, "dns.editor")
                // For a newly added account, the ID is a reference to its "id" field.
                resource.getFieldRef("id")
            }
            // Looks for a key resource whose service_account_id equals saId. Running the dialog
            // again for the same account therefore reuses that key instead of adding a second one.
            val existingSaKey = tfConfiguration.findResource(
                "yandex",
                "iam_service_account_key"
            ) {
                it.hasProperty("service_account_id", saId)
            }
            val saKey = existingSaKey ?: addServiceAccountKey(saName, saId)
            // A freshly added key is read through a local named after it; for example, a key named
            // foo gives local.foo_key_json. An existing key goes through findOrCreateSaKeyJsonExpr
            // instead.
            return if (existingSaKey == null) {
                tfExpr("local.${saKey.name}_key_json")
            } else {
                tfConfiguration.findOrCreateSaKeyJsonExpr(saKey, saId)
            }
        }
    }

    class Configurable(
        project: Project,
        viewModel: ConfigurableViewModel
    ) : TFHelmReleaseConfigurable<ConfigurableViewModel>(project, viewModel) {
        override fun configureAdditionalRows(panel: Panel) {
            panel.row("Service Account:") {
                // The options are "(generated)" as the empty item, string variables (suggested
                // name service_account_id), and yandex iam_service_account resources referenced
                // through their .id attribute.
                tfResourceComboBox(project, viewModel)
                    .addEmptyItem("(generated)")
                    .addVariables("string") { "service_account_id" }
                    .addResourceType("yandex", "iam_service_account", ".id") {
                        // Sets user data under the service account view model's keys: the name
                        // externaldns, folder roles dns.editor, and the auth-key flag. This is the
                        // same role that createServiceAccountKey grants to an account it
                        // generates.
                        putUserData(TerraformResourceConfigurableViewModel.NAME_KEY, "externaldns")
                        putUserData(
                            YCServiceAccount.ConfigurableViewModel.FOLDER_ROLES_KEY,
                            listOf("dns.editor")
                        )
                        putUserData(
                            YCServiceAccount.ConfigurableViewModel.GENERATE_AUTHKEY_KEY,
                            true
                        )
                    }
                    .bindItem(viewModel.serviceAccountProp)
                    .align(AlignX.FILL)
            }
        }
    }
}
