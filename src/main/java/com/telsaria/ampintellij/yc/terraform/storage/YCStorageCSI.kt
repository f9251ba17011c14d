/*
 * Defines a Terraform resource kind for a Helm release of the csi-s3 chart. It recognises existing
 * releases by chart name and repository, and it builds a view model and a settings panel for
 * editing them. The panel binds its controls to the view model's graph properties, so whatever the
 * user edits is read back in configureResource. That method writes a "values" attribute holding a
 * yamlencode call, with storageClass and secret sections. The secret's keys reference a static
 * access key resource for the chosen service account, which is either found or added.
 */
package com.telsaria.ampintellij.yc.terraform.storage

import com.telsaria.ampintellij.terraform.kubernetes.resources.helm.TFHelmReleaseConfigurable
import com.telsaria.ampintellij.terraform.kubernetes.resources.helm.TFHelmReleaseViewModelBase
import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.model.TFConfigurationElement
import com.telsaria.ampintellij.terraform.model.findResource
import com.telsaria.ampintellij.terraform.model.TFResource
import com.telsaria.ampintellij.terraform.model.getFieldRef
import com.telsaria.ampintellij.terraform.model.hcl.TFHclBlock
import com.telsaria.ampintellij.terraform.model.hcl.TFHclFunction
import com.telsaria.ampintellij.terraform.model.hcl.tfObject
import com.telsaria.ampintellij.terraform.model.hcl.TFHclObjectMutable
import com.telsaria.ampintellij.terraform.resources.SimpleTerraformResource
import com.telsaria.ampintellij.terraform.resources.configurable.TerraformConfigurableSettings
import com.telsaria.ampintellij.terraform.resources.configurable.TerraformResourceConfigurableViewModel
import com.telsaria.ampintellij.terraform.util.TerraformReference
import com.telsaria.ampintellij.terraform.util.TerraformResourceReference
import com.telsaria.ampintellij.terraform.util.ui.tfResourceComboBox
import com.telsaria.ampintellij.terraform.util.ui.addVariables
import com.telsaria.ampintellij.terraform.util.ui.addResourceType
import com.telsaria.ampintellij.terraform.util.ui.bindItem
import com.telsaria.ampintellij.yc.terraform.iam.YCServiceAccount
import com.telsaria.ampintellij.yc.terraform.utils.addServiceAccountStaticKey
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText

class YCStorageCSI : SimpleTerraformResource {

    override fun createConfigurableViewModel(tfConfiguration: TFConfiguration, fileName: String?, settings: TerraformConfigurableSettings) =
        ConfigurableViewModel(tfConfiguration, fileName, settings)

    /**
     * Returns null when the view model was not built by this class, so another resource's view
     * model never gets this panel.
     */
    override fun createConfigurable(project: Project, vm: TerraformResourceConfigurableViewModel) =
        (vm as? ConfigurableViewModel)?.let { Configurable(project, it) }

    /**
     * Both parts must match: the chart must be "csi-s3" and the repository must be one of the two
     * addresses, so a csi-s3 chart pulled from any other repository is not claimed.
     */
    override fun isApplicable(resource: TFResource): Boolean =
        resource.hasStringProperty("chart", "csi-s3") && (
            resource.hasStringProperty("repository", "oci://cr.yandex/yc-marketplace/yandex-cloud/csi-s3")
                || resource.hasStringProperty("repository", "https://yandex-cloud.github.io/k8s-csi-s3/charts")
            )

    /**
     * Returns exactly the base children and adds nothing specific to csi-s3.
     */
    override fun getChildren(resource: TFResource, module: TFConfiguration): List<TFConfigurationElement> {
        return super.getChildren(resource, module)
    }

    class ConfigurableViewModel(tfConfiguration: TFConfiguration, fileName: String?, settings: TerraformConfigurableSettings)
        : TFHelmReleaseViewModelBase(tfConfiguration, fileName, "csi-s3", settings) {
        /**
         * Default "csi-s3", written as storageClass.name in the Helm values.
         */
        val storageClassProp = graph.property<String>("csi-s3")
        val singleBucketProp = graph.property<Boolean>(false)
        val bucketProp = graph.property<TerraformReference?>(null)
        /**
         * Stays null until the user picks a service account, and while null, no static key is
         * looked up or created.
         */
        val serviceAccountProp = graph.property<TerraformReference?>(null)
        override val chartRepository: String get() = "oci://cr.yandex/yc-marketplace/yandex-cloud/csi-s3"
        override val chartName: String get() = "csi-s3"

        override fun configureResource(resourceBody: TFHclBlock) {
            // Resolved before the values object is built, so the secret fields can reference the
            // key. This call may add a new key resource to the configuration as a side effect.
            val keyResource = getOrCreateServiceAccountStaticKey()
            with(resourceBody) { "values" to listOf(
                TFHclFunction.of("yamlencode", tfObject {
                    "storageClass".to(tfObject {
                        "create".to(true)
                        "name".to(storageClassProp.get())
                        // The singleBucket entry is emitted only while the checkbox is set, so a
                        // bucket chosen earlier is ignored once the box is cleared.
                        if (singleBucketProp.get()) {
                            val bucketTarget = bucketProp.get()
                            "singleBucket".toExpr(bucketTarget?.identifier)
                        }
                    })
                    "secret".to(tfObject {
                        "accessKey".toExpr(keyResource?.getFieldRef("access_key"))
                        "secretKey".toExpr(keyResource?.getFieldRef("secret_key"))
                    })
                })
            ) }
        }

        // Reuses the selected service account's existing static access key, or adds a new one
        private fun getOrCreateServiceAccountStaticKey(): TFResource? {
            // With no service account, the method returns null and both secret fields receive a
            // null field reference.
            val sa = serviceAccountProp.get() ?: return null
            // The name comes from the resource model only when the selection is a resource
            // reference. A variable reference, for example, falls back to "csi-s3" as the base
            // name for a new key.
            val saName = (serviceAccountProp.get() as? TerraformResourceReference)?.resourceModel?.name ?: "csi-s3"
            val saId = sa.identifier
            // Reuses any yandex_iam_service_account_static_access_key whose service_account_id
            // equals the selected account's identifier, so a second release for the same account
            // does not add a duplicate key.
            return tfConfiguration.findResource("yandex", "iam_service_account_static_access_key") {
                it.hasProperty("service_account_id", saId)
            } ?: this.addServiceAccountStaticKey(saName, sa)
        }
    }

    class Configurable(project: Project, viewModel: ConfigurableViewModel)
        : TFHelmReleaseConfigurable<ConfigurableViewModel>(project, viewModel) {

        override fun configureAdditionalRows(panel: Panel) {
            with(panel) {
                row("Storage Class Name:") {
                    textField().bindText(viewModel.storageClassProp).align(AlignX.FILL)
                }
                row {
                    checkBox("Use shared S3 bucket for volumes").bindSelected(viewModel.singleBucketProp)
                }
                // The row is hidden unless the shared-bucket checkbox is set. It tracks the same
                // property that configureResource checks.
                row("Bucket:") {
                    // Offers string variables, suggesting the name "bucket", and
                    // yandex_storage_bucket resources referenced through their .bucket attribute.
                    tfResourceComboBox(project, viewModel)
                        .addVariables("string") { "bucket" }
                        .addResourceType("yandex", "storage_bucket", ".bucket")
                        .bindItem(viewModel.bucketProp)
                        .align(AlignX.FILL)
                }.visibleIf(viewModel.singleBucketProp)
                row("Service Account:") {
                    tfResourceComboBox(project, viewModel)
                        .addVariables("string") { "service_account_id" }
                        .addResourceType("yandex", "iam_service_account", ".id") {
                            // Attaches user data under keys defined by the view model classes: a
                            // default name of "csi-s3" and a folder role list containing
                            // "storage.editor".
                            putUserData(TerraformResourceConfigurableViewModel.NAME_KEY, "csi-s3")
                            putUserData(YCServiceAccount.ConfigurableViewModel.FOLDER_ROLES_KEY, listOf("storage.editor"))
                        }
                        .bindItem(viewModel.serviceAccountProp)
                        .align(AlignX.FILL)
                }
            }
        }
    }
}
