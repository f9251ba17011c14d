/*
 * Recognizes and generates Terraform for an External Secrets SecretStore or ClusterSecretStore
 * that uses the yandexlockbox provider. The resource type supplies a Configurable form and a
 * ConfigurableViewModel. The form binds its fields to the view model's graph properties, and
 * createResource reads those properties to emit a kubernetes manifest. When a service account is
 * selected, createServiceAccountSecret first reuses or adds a service account key and wraps it in
 * a kubernetes secret, which the store then references. The manifest's apiVersion follows the
 * version of an external-secrets-helm release found in the configuration.
 */
package com.telsaria.ampintellij.yc.terraform.security.eso

import com.telsaria.ampintellij.terraform.kubernetes.resources.TFKubernetesCRDConfigurableViewModelBase
import com.telsaria.ampintellij.terraform.kubernetes.resources.TFKubernetesConfigurableBase
import com.telsaria.ampintellij.terraform.kubernetes.resources.crd.CRDTerraformResource
import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.model.TFResource
import com.telsaria.ampintellij.terraform.model.findByResourceType
import com.telsaria.ampintellij.terraform.model.findResource
import com.telsaria.ampintellij.terraform.model.getFieldRef
import com.telsaria.ampintellij.terraform.model.hcl.TFHclIdentifier
import com.telsaria.ampintellij.terraform.model.hcl.getObject
import com.telsaria.ampintellij.terraform.model.hcl.getString
import com.telsaria.ampintellij.terraform.model.hcl.getStringAttribute
import com.telsaria.ampintellij.terraform.model.hcl.tfObject
import com.telsaria.ampintellij.terraform.model.hcl.TFObjectBody
import com.telsaria.ampintellij.terraform.resources.configurable.TerraformConfigurableSettings
import com.telsaria.ampintellij.terraform.resources.configurable.TerraformResourceConfigurableViewModel
import com.telsaria.ampintellij.terraform.util.TerraformReference
import com.telsaria.ampintellij.terraform.util.TerraformResourceReference
import com.telsaria.ampintellij.terraform.util.ui.addResourceType
import com.telsaria.ampintellij.terraform.util.ui.addVariables
import com.telsaria.ampintellij.terraform.util.ui.bindItem
import com.telsaria.ampintellij.terraform.util.ui.tfResourceComboBox
import com.telsaria.ampintellij.yc.terraform.iam.YCServiceAccount
import com.telsaria.ampintellij.yc.terraform.utils.addServiceAccountKey
import com.telsaria.ampintellij.yc.terraform.utils.findOrCreateSaKeyJsonExpr
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText
import com.intellij.util.text.SemVer

class YCLockboxSecretStore : CRDTerraformResource {

    override fun createConfigurable(project: Project, vm: TerraformResourceConfigurableViewModel): Configurable? {
        // Yields null when the given view model was not created by createConfigurableViewModel of
        // this type, so no form is shown for a foreign model.
        return (vm as? ConfigurableViewModel)?.let { Configurable(project, it) }
    }

    override fun createConfigurableViewModel(tfConfiguration: TFConfiguration, fileName: String?, settings: TerraformConfigurableSettings): ConfigurableViewModel {
        return ConfigurableViewModel(tfConfiguration, fileName, settings)
    }

    override fun matches(manifest: TFObjectBody): Boolean {
        val kind = manifest.getString("kind")
        // Both conditions must hold: the kind is one of the two store kinds, and
        // spec.provider.yandexlockbox is an object. A SecretStore that uses any other provider
        // returns false.
        if (kind == "SecretStore" || kind == "ClusterSecretStore") {
            val provider = manifest.getObject("spec")?.getObject("provider")
            if (provider?.getObject("yandexlockbox") != null) {
                return true
            }
        }
        return false
    }

    class Configurable(project: Project, viewModel: ConfigurableViewModel) : TFKubernetesConfigurableBase<ConfigurableViewModel>(project, viewModel) {
        override fun configureHeaderPanel(panel: Panel) {
            panel.providersRow()
            tfFileNameRow(panel)
        }

        override fun configurePanel(): Panel.() -> Unit {
            return {
                row("Name:") {
                    textField().bindText(viewModel.nameProp).align(AlignX.FILL)
                }
                row("Namespace:") {
                    tfResourceComboBox(project, viewModel)
                        .addVariables("string") { "namespace" }
                        .addResourceType("kubernetes", "namespace", ".metadata[0].name")
                        .bindItem(viewModel.namespaceProp)
                        .resizableColumn()
                        .comment("Namespace where <i>SecretStore</i> and <i>Secret</i> for Service Account will be stored")
                        .also {
                            // afterChange fires only on a change, so the initial comment is the
                            // namespaced text, matching the default of false. In cluster mode only
                            // the Secret lives in the namespace.
                            viewModel.clusterScopeProp.afterChange { clusterScoped ->
                                it.comment?.text = if (clusterScoped)
                                    "Namespace where <i>Secret</i> for Service Account will be stored"
                                else
                                    "Namespace where <i>SecretStore</i> and <i>Secret</i> for Service Account will be stored"
                            }
                        }
                        .align(AlignX.FILL)
                }
                row {
                    checkBox("Cluster scoped")
                        .bindSelected(viewModel.clusterScopeProp)
                    contextHelp("Cluster scoped Secret Store can be referenced by External Secrets from all namespaces")
                }
                row("Service Account:") {
                    tfResourceComboBox(project, viewModel)
                        .addVariables("string") { "service_account_id" }
                        .addResourceType("yandex", "iam_service_account", ".id") {
                            // A service account created from this combo box gets the store name
                            // with hyphens turned into underscores, for example "my-lockbox"
                            // becomes "my_lockbox".
                            putUserData(TerraformResourceConfigurableViewModel.NAME_KEY, viewModel.nameProp.get().replace('-', '_'))
                            // Passes the lockbox.payloadViewer folder role and the auth key flag
                            // to the service account form through user data.
                            putUserData(YCServiceAccount.ConfigurableViewModel.FOLDER_ROLES_KEY, listOf("lockbox.payloadViewer"))
                            putUserData(YCServiceAccount.ConfigurableViewModel.GENERATE_AUTHKEY_KEY, true)
                        }
                        .bindItem(viewModel.serviceAccountProp)
                        .align(AlignX.FILL)
                }
            }
        }
    }

    /**
     * "secret" is passed to the base class as a fixed string; each store property below is a graph
     * property bound to one field of the form.
     */
    class ConfigurableViewModel(
        tfConfiguration: TFConfiguration,
        fileName: String?,
        settings: TerraformConfigurableSettings
    ) : TFKubernetesCRDConfigurableViewModelBase(tfConfiguration, fileName, "secret", settings) {

        /**
         * Default store name; it also seeds the Terraform resource name and the service account
         * name.
         */
        val nameProp = graph.property("lockbox")
        val clusterScopeProp = graph.property(false)
        val namespaceProp = graph.property<TerraformReference?>(null)
        val serviceAccountProp = graph.property<TerraformReference?>(null)

        override fun createResource(): TFResource? {
            val namespace = namespaceProp.get()
            val clusterScoped = clusterScopeProp.get()
            // Only a reference to a Terraform resource yields a name, so a namespace given as a
            // variable is left out of the Terraform name.
            val namespaceName = (namespace as? TerraformResourceReference)?.resourceModel?.name

            // Example: name "lockbox", namespace resource "apps", not cluster scoped gives
            // "lockbox_apps_secret_store". A name such as "my-store" gives "my-store", because it
            // already contains "store". The "secret"/"store" check uses the name before
            // lowercasing.
            val preferredName = listOf(
                nameProp.get().lowercase(),
                if (namespaceName != null && !clusterScoped) namespaceName else null,
                if (nameProp.get().contains("secret") || nameProp.get().contains("store")) null else "secret_store"
            ).filterNotNull().joinToString("_")

            // Null when no service account is selected; the secret name expression below is then
            // built from null.
            val secret = createServiceAccountSecret()
            val esoRelease = tfConfiguration.findByResourceType("external-secrets-helm")
            // Only the first external-secrets-helm resource is read. A missing release, a missing
            // version attribute or unparsable text all give null.
            val esoChartVersion = esoRelease.firstOrNull()?.block?.getStringAttribute("version")?.let {
                SemVer.parseFromText(it)
            }
            // Example: version "0.15.0" gives v1beta1, while "0.16.2" or no version gives v1.
            val apiVersion = if (esoChartVersion == null || esoChartVersion.isGreaterOrEqualThan(0, 16, 2))
                "external-secrets.io/v1"
            else
                "external-secrets.io/v1beta1"
            return addKubernetesManifest(
                preferredName,
                dependsOn = esoRelease.map { it.ref }.map { TFHclIdentifier.of(it) }
            ) {
                "apiVersion".to(apiVersion)
                "kind".to(if (clusterScoped) "ClusterSecretStore" else "SecretStore")
                "metadata".to(tfObject {
                    "name".to(nameProp.get())
                    // A ClusterSecretStore carries no metadata namespace. Its namespace is written
                    // into authorizedKeySecretRef instead, pointing to where the secret lives.
                    if (!clusterScoped) {
                        "namespace".toExpr(namespaceProp.get()?.identifier)
                    }
                })
                "spec".to(tfObject {
                    "provider".to(tfObject {
                        "yandexlockbox".to(tfObject {
                            "auth".to(tfObject {
                                "authorizedKeySecretRef".to(tfObject {
                                    "name".toExpr(secret?.getFieldRef("metadata[0].name"))
                                    "key".to("authorized-key")
                                    "namespace".toExpr(if (clusterScoped) namespaceProp.get()?.identifier else null)
                                })
                            })
                        })
                    })
                })
            }
        }

        private fun createServiceAccountSecret(): TFResource? {
            // Without a service account, neither a key nor a secret is added.
            val serviceAccountId = serviceAccountProp.get() ?: return null
            val namespace = namespaceProp.get()

            val saId = serviceAccountId.identifier
            // Reuses any iam_service_account_key whose service_account_id matches the selected
            // reference's identifier. Otherwise a new key named after the store is added.
            val existingSaKey = tfConfiguration.findResource("yandex", "iam_service_account_key") {
                it.hasProperty("service_account_id", saId)
            }
            val saKey = existingSaKey ?: addServiceAccountKey(nameProp.get(), serviceAccountId)
            // The secret's Terraform name is taken from the key's name, while its Kubernetes name
            // is the store name. The store looks the secret up by that name and the
            // "authorized-key" entry.
            return addResource("kubernetes", "secret", saKey.name, findOrCreateProvider("kubernetes")) {
                addBlock("metadata") {
                    "name".to(nameProp.get())
                    "namespace".toExpr(namespace?.identifier)
                }
                "data".to(tfObject {
                    // A newly added key is read through a local whose name is built from the key
                    // name. For example, a key named lockbox is read as local.lockbox_key_json.
                    // For an existing key, findOrCreateSaKeyJsonExpr supplies the JSON expression.
                    if (existingSaKey == null)
                        "authorized-key".toExpr("local.${saKey.name}_key_json")
                    else
                        "authorized-key".to(tfConfiguration.findOrCreateSaKeyJsonExpr(saKey, saId))
                })
            }
        }
    }
}
