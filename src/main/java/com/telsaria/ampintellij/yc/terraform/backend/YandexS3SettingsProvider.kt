/*
 * Supplies S3 backend settings for a bucket at the Yandex Cloud storage endpoint, with a fixed URL
 * and region. The settings map does not hold credentials. It keeps only a static access key name
 * under ycAccessKeyName, and each getAccessKeyId or getSecretKey call looks that name up again
 * through YCConnectionsManagementService. ConfigurableViewModel takes its initial value from the
 * saved map and returns it through properties, while Configurable binds a combo box to it.
 */
package com.telsaria.ampintellij.yc.terraform.backend

import com.telsaria.ampintellij.terraform.backends.s3.S3SettingsProvider
import com.telsaria.ampintellij.yc.connections.YCConnectionsManagementService
import com.telsaria.ampintellij.yc.ui.components.bindItem
import com.telsaria.ampintellij.yc.ui.components.ycStaticAccessKeyComboBox
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.panel

class YandexS3SettingsProvider : S3SettingsProvider.Base() {

    companion object {
        const val YANDEX_S3_ENDPOINT = "https://storage.yandexcloud.net"
        const val STATIC_ACCESS_KEY_NAME = "ycAccessKeyName"
    }

    /**
     * Exact string equality, so a trailing slash or a different scheme does not match, and null
     * never matches.
     */
    override fun matches(endpoint: String?): Boolean {
        return endpoint == YANDEX_S3_ENDPOINT
    }

    override fun createViewModel(project: Project, initialProps: Map<String, String>): ConfigurableViewModel {
        return ConfigurableViewModel(project, initialProps)
    }

    override fun createConfigurable(viewModel: S3SettingsProvider.ConfigurableViewModel): Configurable {
        // The cast assumes the view model came from this provider's createViewModel; any other
        // subclass throws ClassCastException.
        return Configurable(viewModel as ConfigurableViewModel)
    }

    override fun getUrl(props: Map<String, String>): String = YANDEX_S3_ENDPOINT

    override fun getRegion(props: Map<String, String>): String = "ru-central1"

    /**
     * Flags for the Terraform S3 backend that turn off its AWS-specific region, credential,
     * account and checksum checks.
     */
    override val additionalTerraformProperties: Map<String, Boolean> get() {
        return mapOf("skip_region_validation" to true,
                     "skip_credentials_validation" to true,
                     "skip_requesting_account_id" to true,
                     "skip_s3_checksum" to true)
    }

    override fun getAccessKeyId(props: Map<String, String>): String {
        // If no key name is saved or the service finds no key with that name, the result is an
        // empty string, not null.
        return props[STATIC_ACCESS_KEY_NAME]?.run {
            YCConnectionsManagementService.getInstance()
                    .getStaticAccessKey(this)
                    ?.accessKeyId
        } ?: ""
    }

    override fun getSecretKey(props: Map<String, String>): String {
        return props[STATIC_ACCESS_KEY_NAME]?.run {
            YCConnectionsManagementService.getInstance()
                    .getStaticAccessKey(this)
                    ?.secretKey
        } ?: ""
    }

    class ConfigurableViewModel(project: Project,
                                initialProps: Map<String, String>) : S3SettingsProvider.ConfigurableViewModel(project) {

        val accessKeyNameProp: GraphProperty<String> = graph.property(initialProps[STATIC_ACCESS_KEY_NAME] ?: "")

        /**
         * Only the key name is written back, so the saved map never holds the key id or secret.
         */
        override val properties: Map<String, String> get() {
            return mapOf(STATIC_ACCESS_KEY_NAME to accessKeyNameProp.get())
        }
    }

    class Configurable(private val vm: ConfigurableViewModel) : S3SettingsProvider.Configurable {
        override val panel: DialogPanel get() {
            return panel {
                row("Access Key:") {
                    // The selected key's name is stored in accessKeyNameProp, which properties
                    // reads when saving.
                    this.ycStaticAccessKeyComboBox(vm.project)
                            .align(AlignX.FILL)
                            .bindItem(vm.accessKeyNameProp)
                }
            }
        }
    }
}
