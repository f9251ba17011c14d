/*
 * Recognizes and generates Kubernetes ExternalSecret manifests, written in Terraform, that pull
 * their data from a Yandex Lockbox secret. matches picks out existing manifests, and
 * createConfigurableViewModel and createConfigurable build the editing pair for one. The view
 * model keeps the name, namespace, secret store and Lockbox source as graph properties, which the
 * Configurable's form binds to. createResource reads those properties and emits the manifest. It
 * chooses the apiVersion from the external-secrets Helm release version and inserts a data source
 * first when a database user was chosen instead of a secret.
 */
package com.telsaria.ampintellij.yc.terraform.security.eso

import com.telsaria.ampintellij.terraform.kubernetes.resources.TFKubernetesCRDConfigurableViewModelBase
import com.telsaria.ampintellij.terraform.kubernetes.resources.TFKubernetesConfigurableBase
import com.telsaria.ampintellij.terraform.kubernetes.resources.crd.CRDTerraformResource
import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.model.TFConfigurationElement
import com.telsaria.ampintellij.terraform.model.TFResource
import com.telsaria.ampintellij.terraform.model.findByResourceType
import com.telsaria.ampintellij.terraform.model.getFieldRef
import com.telsaria.ampintellij.terraform.model.hcl.TFHclIdentifier
import com.telsaria.ampintellij.terraform.model.hcl.TFHclObject
import com.telsaria.ampintellij.terraform.model.hcl.TFObjectBody
import com.telsaria.ampintellij.terraform.model.hcl.get
import com.telsaria.ampintellij.terraform.model.hcl.getArray
import com.telsaria.ampintellij.terraform.model.hcl.getItem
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
import com.telsaria.ampintellij.yc.terraform.security.YCLockboxSecretDataSource
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.bindText
import com.intellij.util.text.SemVer

class YCLockboxExternalSecret : CRDTerraformResource {

    override fun matches(manifest: TFObjectBody): Boolean {
        // Only the first dataFrom item is inspected, and the trailing == true makes any missing
        // step in the chain yield false. A key such as "yandex_lockbox_secret.app.id" or
        // "data.yandex_lockbox_secret.db.id" matches because it contains "_lockbox_secret.".
        return manifest.getString("kind") == "ExternalSecret"
                && (manifest.getObject("spec")?.getArray("dataFrom")?.getItem(0) as? TFHclObject)
            ?.getObject("extract")?.get("key")?.asText()?.contains("_lockbox_secret.") == true
    }

    override fun createConfigurableViewModel(
        tfConfiguration: TFConfiguration,
        fileName: String?,
        settings: TerraformConfigurableSettings
    ): ConfigurableViewModel {
        return ConfigurableViewModel(tfConfiguration, fileName, settings)
    }

    override fun createConfigurable(project: Project, vm: TerraformResourceConfigurableViewModel): Configurable? {
        // Returns null when vm was not created by this resource's createConfigurableViewModel.
        return (vm as? ConfigurableViewModel)?.let { Configurable(project, it) }
    }

    /**
     * Delegates unchanged to the inherited behaviour.
     */
    override fun getChildren(resource: TFResource, module: TFConfiguration): List<TFConfigurationElement> {
        return super.getChildren(resource, module)
    }

    class ConfigurableViewModel(
        tfConfiguration: TFConfiguration,
        fileName: String?,
        settings: TerraformConfigurableSettings
    ) : TFKubernetesCRDConfigurableViewModelBase(
        tfConfiguration,
        fileName,
        "secret",
        settings
    ) {
        /**
         * The same name fills metadata.name, target.name and the first part of the Terraform
         * preferred name.
         */
        val nameProp = graph.property("lockbox-secret")
        val namespaceProp = graph.property<TerraformReference?>(null)
        val secretStoreProp = graph.property<TerraformReference?>(null)
        val lockboxSecretProp = graph.property<TerraformReference?>(null)

        override fun createResource(): TFResource? {
            val namespaceName = (namespaceProp.get() as? TerraformResourceReference)?.resourceModel?.name
            // Example: name "App" with a namespace resource named "prod" gives
            // "app_prod_external_secret". Name "db-secret" with no namespace gives just
            // "db-secret". The "secret" check runs on the name before lowercasing, so "DbSecret"
            // still gets the suffix.
            val preferredName = listOfNotNull(
                nameProp.get().lowercase(),
                namespaceName,
                "external_secret".takeIf { !nameProp.get().contains("secret") }
            ).joinToString("_")
            val externalSecretsHelm = tfConfiguration.findByResourceType("external-secrets-helm")
            // Takes the version attribute of the first external-secrets-helm resource found. If
            // there is none, or it cannot be parsed, the result is null.
            val externalSecretsVersion =
                SemVer.parseFromText(externalSecretsHelm.firstOrNull()?.block?.getStringAttribute("version"))
            // Example: "0.16.1" selects v1beta1, while "0.16.2", a later version or a null version
            // selects v1.
            val apiVersion =
                if (externalSecretsVersion != null
                    && !externalSecretsVersion.isGreaterOrEqualThan(0, 16, 2)
                ) "external-secrets.io/v1beta1"
                else "external-secrets.io/v1"
            // Non-null only for a resource reference whose type lacks "lockbox_secret", which in
            // the form means one of the supported database-user types.
            val secret = lockboxSecretProp.get().let { it as? TerraformResourceReference }?.resourceModel
                ?.takeIf { !it.type.contains("lockbox_secret") }
            // A database user is not a Lockbox secret itself: read its connection secret through a data source
            val lockboxSecretId = if (secret != null) {
                // The data source takes the user's resource name and looks the secret up by a name
                // built from the user's connection_id. Its id reference then becomes the extract
                // key. Otherwise the chosen variable or lockbox_secret reference is used directly.
                addDataSource(
                    providerId = "yandex",
                    type = "lockbox_secret",
                    preferredName = secret.name
                ) {
                    "name" to "connection-\${${secret.getFieldRef("connection_manager.connection_id")}}"
                }.getFieldRef("id")
            } else lockboxSecretProp.get()?.identifier

            // Identifiers of every external-secrets-helm resource in the configuration are passed
            // along with the manifest body. Refresh is fixed at one hour.
            return addKubernetesManifest(preferredName, externalSecretsHelm.map { TFHclIdentifier.of(it.ref) }) {
                "apiVersion" to apiVersion
                "kind" to "ExternalSecret"
                "metadata" to tfObject {
                    "name" to nameProp.get()
                    "namespace" toExpr namespaceProp.get()?.identifier
                }
                "spec" to tfObject {
                    "refreshInterval" to "1h"
                    "secretStoreRef" to tfObject {
                        // With no store selected, both name and kind are given null expressions.
                        val store = (secretStoreProp.get() as? TerraformResourceReference)?.resourceModel
                        "name" toExpr store?.let { it.getManifestFieldRef("metadata.name") }
                        "kind" toExpr store?.let { it.getManifestFieldRef("kind") }
                    }
                    "target" to tfObject {
                        "name" to nameProp.get()
                    }
                    "dataFrom" to listOf(tfObject {
                        "extract" to tfObject {
                            "key" toExpr lockboxSecretId
                        }
                    })
                }
            }
        }
    }

    class Configurable(
        project: Project,
        viewModel: ConfigurableViewModel
    ) : TFKubernetesConfigurableBase<ConfigurableViewModel>(project, viewModel) {

        /**
         * The header holds only the providers row and the file name row.
         */
        override fun configureHeaderPanel(panel: Panel) {
            with(panel) {
                providersRow()
                tfFileNameRow(this)
            }
        }

        override fun configurePanel(): Panel.() -> Unit {
            return {
                row("Name:") {
                    textField()
                        .bindText(viewModel.nameProp)
                        .align(AlignX.FILL)
                }
                row("Namespace:") {
                    // Offers string variables with the default name "namespace", and kubernetes
                    // namespace resources referenced through .metadata[0].name.
                    tfResourceComboBox(project, viewModel)
                        .addVariables("string") { "namespace" }
                        .addResourceType("kubernetes", "namespace", ".metadata[0].name")
                        .bindItem(viewModel.namespaceProp)
                        .align(AlignX.FILL)
                }
                row("Lockbox Secret:") {
                    // The Lockbox field accepts a string variable or a yandex lockbox_secret,
                    // referenced by its .id.
                    val lockboxRow = tfResourceComboBox(project, viewModel)
                        .addVariables("string") { "lockbox_secret_id" }
                        .addResourceType("yandex", "lockbox_secret", ".id")
                    // Each supported database-user type is also offered through its connection id,
                    // with excludeActions set. Picking one of these sends createResource down its
                    // data-source branch.
                    YCLockboxSecretDataSource.ConfigurableViewModel.SUPPORTED_DB_USER_RESOURCE_TYPES.forEach {
                        lockboxRow.addResourceType("yandex", it, ".connection_manager.connection_id", excludeActions = true)
                    }
                    lockboxRow.bindItem(viewModel.lockboxSecretProp)
                        .align(AlignX.FILL)
                }
                row("Secret Store:") {
                    // Only resources of the yandex-lockbox-secret-store type are listed as secret
                    // stores.
                    tfResourceComboBox(project, viewModel)
                        .addResourceType("yandex-lockbox-secret-store", ".id")
                        .bindItem(viewModel.secretStoreProp, true)
                        .align(AlignX.FILL)
                }
            }
        }
    }
}
