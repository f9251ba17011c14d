/*
 * Builds the settings form for an S3 backend reached through an explicit URL. The view model seeds
 * four graph properties from a saved map, the configurable binds one text field to each, and the
 * properties getter reads the current values back into a map. A view model from createViewModel
 * must exist before createConfigurable is called, because the latter casts it.
 */
package com.telsaria.ampintellij.terraform.backends.s3.impl

import com.telsaria.ampintellij.terraform.backends.s3.S3SettingsProvider
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel

class CustomS3SettingsProvider : S3SettingsProvider.Base() {

    class ConfigurableViewModel(
        project: Project,
        initialProps: Map<String, String>
    ) : S3SettingsProvider.ConfigurableViewModel(project) {
        /**
         * Absent keys seed an empty string, so a fresh backend opens with blank fields instead of
         * failing.
         */
        val urlProp: GraphProperty<String> = graph.property(initialProps["s3_url"] ?: "")
        val regionProp: GraphProperty<String> = graph.property(initialProps["s3_region"] ?: "")
        val accessKeyIdProp: GraphProperty<String> = graph.property(initialProps["s3_accessKeyId"] ?: "")
        val secretKeyProp: GraphProperty<String> = graph.property(initialProps["s3_secretKey"] ?: "")

        /**
         * Read on every access, so it reflects whatever the bound fields hold now; all four keys
         * are always present, even when empty.
         */
        override val properties: Map<String, String> get() {
            return mapOf(
                "s3_url" to urlProp.get(),
                "s3_region" to regionProp.get(),
                "s3_accessKeyId" to accessKeyIdProp.get(),
                "s3_secretKey" to secretKeyProp.get()
            )
        }
    }

    override fun createViewModel(project: Project, initialProps: Map<String, String>): ConfigurableViewModel {
        return ConfigurableViewModel(project, initialProps)
    }

    override fun createConfigurable(viewModel: S3SettingsProvider.ConfigurableViewModel): Configurable {
        // The cast throws ClassCastException if handed a view model created by a different
        // provider.
        return Configurable(viewModel as ConfigurableViewModel)
    }

    // Accepts any endpoint.
    override fun matches(endpoint: String?): Boolean {
        // Returns true even for a null endpoint, which is also the only case the AWS provider
        // accepts.
        return true
    }

    class Configurable(
        private val vm: ConfigurableViewModel
    ) : S3SettingsProvider.Configurable {
        /**
         * Builds a new panel on every access; edits write straight into the view model's
         * properties through bindText.
         */
        override val panel: DialogPanel get() {
            return panel {
                row("S3 URL:") {
                    textField().align(AlignX.FILL)
                        .bindText(vm.urlProp)
                }
                row("Region:") {
                    textField().align(AlignX.FILL)
                        .bindText(vm.regionProp)
                }
                row("Access Key ID:") {
                    textField().align(AlignX.FILL)
                        .bindText(vm.accessKeyIdProp)
                }
                row("Secret Key:") {
                    textField().align(AlignX.FILL)
                        .bindText(vm.secretKeyProp)
                }
            }
        }
    }

}
