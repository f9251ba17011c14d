/*
 * Sets the contract for pluggable S3 credential providers. Each provider builds a view model for a
 * project, holding a PropertyGraph and exposing its settings as a flat string map. It builds a
 * configurable panel from that view model, says through matches whether it handles an endpoint,
 * and reads URL, region and keys back from such a map. Base reads those values from the four
 * s3_-prefixed keys.
 */
package com.telsaria.ampintellij.terraform.backends.s3

import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel

interface S3SettingsProvider {
    abstract class ConfigurableViewModel(val project: Project) {
        /**
         * Each view model owns its own PropertyGraph, so the properties bound in one panel are
         * shared only within that view model.
         */
        val graph = PropertyGraph()

        abstract val properties: Map<String, String>
    }

    interface Configurable {
        val panel: DialogPanel
    }

    fun createViewModel(project: Project, initialProps: Map<String, String>): ConfigurableViewModel

    fun createConfigurable(viewModel: ConfigurableViewModel): Configurable

    /**
     * The endpoint may be null; S3SettingsProviderEPBean.findMatching picks the first provider
     * that returns true.
     */
    fun matches(endpoint: String?): Boolean

    fun getUrl(props: Map<String, String>): String?

    fun getRegion(props: Map<String, String>): String

    fun getAccessKeyId(props: Map<String, String>): String

    fun getSecretKey(props: Map<String, String>): String

    /**
     * Empty unless a provider overrides it.
     */
    val additionalTerraformProperties: Map<String, Any>
        get() = emptyMap()

    companion object {
        const val URL = "s3_url"
        const val REGION = "s3_region"
        const val ACCESS_KEY_ID = "s3_accessKeyId"
        const val SECRET_KEY = "s3_secretKey"
    }

    /**
     * A missing URL yields null, while a missing region, access key or secret yields an empty
     * string. Example: {s3_region=r} gives region r and access key "".
     */
    abstract class Base() : S3SettingsProvider {
        override fun getUrl(props: Map<String, String>): String? {
            return props[Companion.URL]
        }

        override fun getRegion(props: Map<String, String>): String {
            return props[Companion.REGION] ?: ""
        }

        override fun getAccessKeyId(props: Map<String, String>): String {
            return props[Companion.ACCESS_KEY_ID] ?: ""
        }

        override fun getSecretKey(props: Map<String, String>): String {
            return props[Companion.SECRET_KEY] ?: ""
        }

        override val additionalTerraformProperties: Map<String, Any>
            get() = super.additionalTerraformProperties
    }
}
