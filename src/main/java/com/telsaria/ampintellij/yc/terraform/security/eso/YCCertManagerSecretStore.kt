/*
 * Plugs a Terraform editor for External Secrets stores backed by the Yandex Certificate Manager
 * provider into the CRD resource framework. It recognises existing manifests by kind and provider
 * key. It builds a view model whose graph properties (name, scope, namespace, service account) are
 * bound to the form in Configurable and read back in createResource. createResource first adds a
 * Kubernetes secret that holds the service account key, then adds the store manifest that points
 * at that secret.
 */
package com.telsaria.ampintellij.yc.terraform.security.eso

import com.telsaria.ampintellij.terraform.kubernetes.resources.TFKubernetesCRDConfigurableViewModelBase
import com.telsaria.ampintellij.terraform.kubernetes.resources.TFKubernetesConfigurableBase
import com.telsaria.ampintellij.terraform.kubernetes.resources.crd.CRDTerraformResource
import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.model.TFConfigurationElement
import com.telsaria.ampintellij.terraform.model.TFResource
import com.telsaria.ampintellij.terraform.model.findByResourceType
import com.telsaria.ampintellij.terraform.model.findResource
import com.telsaria.ampintellij.terraform.model.getFieldRef
import com.telsaria.ampintellij.terraform.model.resourceIdentifier
import com.telsaria.ampintellij.terraform.model.hcl.TFObjectBody
import com.telsaria.ampintellij.terraform.model.hcl.getObject
import com.telsaria.ampintellij.terraform.model.hcl.getString
import com.telsaria.ampintellij.terraform.model.hcl.getStringAttribute
import com.telsaria.ampintellij.terraform.model.hcl.tfObject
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

class YCCertManagerSecretStore : CRDTerraformResource {

    /**
     * Only SecretStore and ClusterSecretStore kinds qualify, and only when
     * spec.provider.yandexcertificatemanager exists; a missing object anywhere along that chain
     * gives false.
     */
    override fun matches(manifest: TFObjectBody): Boolean {
        val kind = manifest.getString("kind")
        if (kind == "SecretStore" || kind == "ClusterSecretStore") {
            return manifest.getObject("spec")
                ?.getObject("provider")
                ?.getObject("yandexcertificatemanager") != null
        }
        return false
    }

    override fun createConfigurableViewModel(
        tfConfiguration: TFConfiguration,
        fileName: String?,
        settings: TerraformConfigurableSettings,
    ): ConfigurableViewModel {
        return ConfigurableViewModel(tfConfiguration, fileName, settings)
    }

    /**
     * Yields null when the view model was not produced by createConfigurableViewModel of this
     * class.
     */
    override fun createConfigurable(
        project: Project,
        vm: TerraformResourceConfigurableViewModel,
    ): Configurable? = (vm as? ConfigurableViewModel)?.let { Configurable(project, it) }

    /**
     * The qualified super call picks the CRDTerraformResource default, so no children are added
     * beyond what that default returns.
     */
    override fun getChildren(
        resource: TFResource,
        module: TFConfiguration,
    ): List<TFConfigurationElement> {
        return super<CRDTerraformResource>.getChildren(resource, module)
    }

    /**
     * The four properties live in the base class's graph, so the form in Configurable and
     * createResource share one state.
     */
    class ConfigurableViewModel(
        tfConfiguration: TFConfiguration,
        fileName: String?,
        settings: TerraformConfigurableSettings,
    ) : TFKubernetesCRDConfigurableViewModelBase(tfConfiguration, fileName, "cert_manager", settings) {
        /**
         * The default name becomes the manifest's metadata name, the secret's name and the
         * starting point for Terraform resource names.
         */
        val nameProp = graph.property("cert-manager")
        val clusterScopeProp = graph.property(false)
        val namespaceProp = graph.property<TerraformReference?>(null)
        val serviceAccountProp = graph.property<TerraformReference?>(null)

        override fun createResource(): TFResource? {
            val namespaceRef = namespaceProp.get()
            val isCluster = clusterScopeProp.get()
            val namespaceName = (namespaceRef as? TerraformResourceReference)?.resourceModel?.name
            // Parts are joined with underscores after nulls are dropped. For example, name
            // "cert-manager" with a namespace resource named "eso" in namespaced mode gives
            // "cert-manager_eso_secret_store". The namespace part is present only for resource
            // references (a variable gives null) and never in cluster scope. The suffix is skipped
            // when the name already contains "secret" or "store".
            val preferredName = listOf(nameProp.get().lowercase(), namespaceName.takeIf { namespaceName != null && !isCluster }, "secret_store".takeIf { !nameProp.get().contains("secret") && !nameProp.get().contains("store") })
                .filterNotNull()
                .joinToString("_")
            // The secret is created first so that its metadata name can be referenced below;
            // without a service account it is null and the reference is empty.
            val secret = createServiceAccountSecret()
            val esoRelease = tfConfiguration.findByResourceType("external-secrets-helm")
            // Only the first release found supplies the version. If the version is absent or
            // unparseable, SemVer is null and v1 is used. For example, "0.15.0" selects v1beta1,
            // while "0.16.2" selects v1.
            val esoChartVersion = SemVer.parseFromText(esoRelease.firstOrNull()?.block?.getStringAttribute("version"))
            // Charts older than 0.16.2 only serve the v1beta1 API
            val apiVersion = if (esoChartVersion != null && !esoChartVersion.isGreaterOrEqualThan(0, 16, 2)) "external-secrets.io/v1beta1" else "external-secrets.io/v1"
            // The identifiers of every matching release are passed along with the manifest. In the
            // auth block, the key reference carries a namespace only in cluster scope, because a
            // cluster-wide store has no namespace of its own to imply it.
            return addKubernetesManifest(preferredName, esoRelease.map { it.resourceIdentifier }) {
                "apiVersion".to(apiVersion)
                "kind".to(if (isCluster) "ClusterSecretStore" else "SecretStore")
                "metadata".to(tfObject {
                    "name".to(nameProp.get())
                    // A namespaced store records its namespace in metadata, and a cluster store
                    // records none.
                    if (!isCluster) {
                        val reference = namespaceProp.get()
                        "namespace".toExpr(reference?.identifier)
                    }
                })
                "spec".to(tfObject {
                    "provider".to(tfObject {
                        "yandexcertificatemanager".to(tfObject {
                            "auth".to(tfObject {
                                "authorizedKeySecretRef".to(tfObject {
                                    "name".toExpr(secret?.getFieldRef("metadata[0].name"))
                                    "key".to("authorized-key")
                                    "namespace".toExpr(namespaceProp.get()?.identifier.takeIf { isCluster })
                                })
                            })
                        })
                    })
                })
            }
        }

        /**
         * Reuses a key resource whose service_account_id matches the chosen account and otherwise
         * adds a new one. The secret is named after that key resource and placed in the chosen
         * namespace.
         */
        private fun createServiceAccountSecret(): TFResource? {
            val sa = serviceAccountProp.get() ?: return null
            val namespace = namespaceProp.get()
            val existingSaKey = tfConfiguration.findResource("yandex", "iam_service_account_key", false) {
                it.hasProperty("service_account_id", sa.identifier)
            }
            val saKey = existingSaKey ?: addServiceAccountKey(nameProp.get(), sa)
            return addResource("kubernetes", "secret", saKey.name, findOrCreateProvider("kubernetes")) {
                addBlock("metadata") {
                    "name".to(nameProp.get())
                    "namespace".toExpr(namespace?.identifier)
                }
                "data".to(tfObject {
                    // For a new key, the data refers to a local built from the key's name; for
                    // example, a key named sa_key gives local.sa_key_key_json. For an existing
                    // key, the expression comes from findOrCreateSaKeyJsonExpr.
                    if (existingSaKey == null) {
                        "authorized-key".toExpr("local.${saKey.name}_key_json")
                    } else {
                        "authorized-key".to(tfConfiguration.findOrCreateSaKeyJsonExpr(saKey, sa.identifier))
                    }
                })
            }
        }
    }

    /**
     * Draws the form over the shared view model; each control writes straight into a graph
     * property.
     */
    class Configurable(
        project: Project,
        viewModel: ConfigurableViewModel,
    ) : TFKubernetesConfigurableBase<ConfigurableViewModel>(project, viewModel) {
        /**
         * The header shows the provider selection and the target file name above the fields.
         */
        override fun configureHeaderPanel(panel: Panel) {
            panel.run {
                providersRow()
                tfFileNameRow(this)
            }
        }

        /**
         * Every field is bound, so whatever is shown when the resource is created is exactly what
         * createResource reads.
         */
        override fun configurePanel(): Panel.() -> Unit = {

            row("Name:") {
                textField()
                    .bindText(viewModel.nameProp)
                    .align(AlignX.FILL)
            }
            row("Namespace:") {
                // Offers string variables and kubernetes_namespace resources, the latter
                // referenced through their metadata[0].name.
                val cell = tfResourceComboBox(project, viewModel)
                    .addVariables("string") { "namespace" }
                    .addResourceType("kubernetes", "namespace", ".metadata[0].name")
                    .bindItem(viewModel.namespaceProp)
                    .resizableColumn()
                    .comment("Namespace where <i>SecretStore</i> and <i>Secret</i> for Service Account will be stored")
                // The hint is rewritten whenever the scope toggles, because in cluster scope the
                // namespace holds only the key secret, not the store.
                viewModel.clusterScopeProp.afterChange {
                    cell.comment?.text = if (it) "Namespace where <i>Secret</i> for Service Account will be stored"
                    else "Namespace where <i>SecretStore</i> and <i>Secret</i> for Service Account will be stored"
                }
                cell.align(AlignX.FILL)
            }
            row {
                checkBox("Cluster scoped")
                    .bindSelected(viewModel.clusterScopeProp)
                contextHelp("Cluster scoped Secret Store can be referenced by External Secrets from all namespaces")
            }
            row("Service Account:") {
                // Offers string variables and iam_service_account resources by id. A service
                // account created from here is pre-filled with the store name, with underscores
                // turned into hyphens ("cert_manager" becomes "cert-manager"). It also receives
                // the certificate downloader folder role and a request to generate an authorized
                // key.
                tfResourceComboBox(project, viewModel)
                    .addVariables("string") { "service_account_id" }
                    .addResourceType("yandex", "iam_service_account", ".id") {
                        putUserData(TerraformResourceConfigurableViewModel.NAME_KEY, viewModel.nameProp.get().replace('_', '-'))
                        putUserData(YCServiceAccount.ConfigurableViewModel.FOLDER_ROLES_KEY, listOf("certificate-manager.certificates.downloader"))
                        putUserData(YCServiceAccount.ConfigurableViewModel.GENERATE_AUTHKEY_KEY, true)
                    }
                    .bindItem(viewModel.serviceAccountProp)
                    .align(AlignX.FILL)
            }
        }
    }
}
