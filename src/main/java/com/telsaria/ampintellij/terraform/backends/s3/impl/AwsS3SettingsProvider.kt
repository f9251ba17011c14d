package com.telsaria.ampintellij.terraform.backends.s3.impl

import com.telsaria.ampintellij.terraform.backends.s3.S3SettingsProvider
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel

class AwsS3SettingsProvider : S3SettingsProvider.Base() {

    class ConfigurableViewModel(
        project: Project,
        initialProps: Map<String, String>
    ) : S3SettingsProvider.ConfigurableViewModel(project) {
        /**
         * Missing keys start as empty strings, so every field is always non-null.
         */
        val regionProp: GraphProperty<String> = graph.property(initialProps["s3_region"] ?: "")
        val accessKeyIdProp: GraphProperty<String> = graph.property(initialProps["s3_accessKeyId"] ?: "")
        val secretKeyProp: GraphProperty<String> = graph.property(initialProps["s3_secretKey"] ?: "")

        /**
         * Always returns all three keys, even when empty, so a saved map never lacks s3_region;
         * getRegion treats an empty region as unset and falls back to us-east-1.
         */
        override val properties: Map<String, String> get() {
            return mapOf(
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
        // Unchecked cast: passing a view model from another provider throws ClassCastException.
        return Configurable(viewModel as ConfigurableViewModel)
    }

    // Plain AWS is used when no custom endpoint is configured.
    override fun matches(endpoint: String?): Boolean {
        // Only a null endpoint selects this provider; an empty string is not null and does not
        // match here.
        return endpoint == null
    }

    override fun getRegion(props: Map<String, String>): String {
        // Falls back to us-east-1 when the key is absent or the region saved from the form is
        // empty.
        return props["s3_region"]?.takeIf { it.isNotEmpty() } ?: "us-east-1"
    }

    class Configurable(
        private val vm: ConfigurableViewModel
    ) : S3SettingsProvider.Configurable {
        override val panel: DialogPanel get() {
            return panel {
                row("Region:") {
                    textField()
                        .align(AlignX.FILL)
                        .applyToComponent {
                            // Placeholder hint only: it is not written into regionProp, so leaving
                            // the field blank stores an empty region.
                            emptyText.text = "us-east-1"
                        }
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
