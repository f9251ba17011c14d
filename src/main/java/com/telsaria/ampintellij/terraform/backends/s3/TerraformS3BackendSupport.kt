/*
 * Supports Terraform's S3 backend with a view model and a settings panel bound to it. The view
 * model starts bucket, key and endpoint from values read through getPropertyValue. The chosen
 * endpoint id picks an S3 settings provider extension. That provider's view model is created once
 * per id and cached, and it supplies the region, URL, credentials and extra properties that the
 * config, settings and environment getters read fresh on each access. checkRequiredParameters
 * reports whether region, bucket, key and both credentials can each be found in the backend block,
 * stored properties or stored environment.
 */
package com.telsaria.ampintellij.terraform.backends.s3

import com.telsaria.ampdepl.ui.bindValue
import com.telsaria.ampdepl.util.PropertyValue
import com.telsaria.ampintellij.terraform.backends.TerraformBackendSupport
import com.telsaria.ampintellij.terraform.model.TFBackend
import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.runtime.ConfigurableSettings
import com.telsaria.ampintellij.terraform.runtime.TerraformBackendSettings
import com.intellij.openapi.observable.util.transform
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel

class TerraformS3BackendSupport : TerraformBackendSupport.WithConfigurable {

    override fun createViewModel(
        project: Project,
        tfConfiguration: TFConfiguration,
        storedSettings: TerraformBackendSettings?
    ) = ConfigurableViewModel(
        project, tfConfiguration, storedSettings
    )

    override fun createConfigurable(vm: TerraformBackendSupport.ConfigurableViewModel) =
        Configurable(vm as ConfigurableViewModel)

    class ConfigurableViewModel(
        project: Project,
        tfConfiguration: TFConfiguration,
        storedSettings: TerraformBackendSettings?
    ) : TerraformBackendSupport.ConfigurableViewModel(project, tfConfiguration, storedSettings) {

        // associateBy keeps the last extension when two share an id.
        val s3Providers = S3SettingsProviderEPBean.EP_NAME.extensionList.associateBy { it.id }

        // s3ProviderProp resolves ids with !!, so every id this property holds must be a key of
        // s3Providers.
        val s3EndpointProp = graph.property(
            S3SettingsProviderEPBean.findMatching(
                getPropertyValue("endpoints.s3")
            ).id
        )

        val bucketProp = graph.property(getPropertyValue("bucket") ?: "")

        // An unset bucket starts empty, and an unset key starts as terraform.tfstate.
        val keyProp = graph.property(getPropertyValue("key") ?: "terraform.tfstate")

        val s3ProviderProp = s3EndpointProp.transform { s3Providers[it]!! }

        // one view model per provider id, created on first selection
        private val s3ProviderViewModels = mutableMapOf<String, S3SettingsProvider.ConfigurableViewModel>()

        // computeIfAbsent keys the cache by provider id, so switching endpoints away and back
        // keeps what was entered for each provider.
        val s3ProviderViewModelProp = s3ProviderProp.transform { bean ->
            s3ProviderViewModels.computeIfAbsent(bean.id) {
                bean.instance.createViewModel(
                    project, findConfigurableProps(it, S3SettingsProviderEPBean.EP_NAME)
                )
            }
        }

        // Read on each access, so it always follows the currently selected provider.
        private val s3ProviderProps: Map<String, String>
            get() = s3ProviderViewModelProp.get().properties

        // Blank values become null, so a bucket of "  " is stored as null. The provider's
        // additional properties go in last and overwrite any key already set.
        override val configProperties: Map<String, Any?> get() {
            val s3Provider = s3ProviderProp.get().instance
            return buildMap {
                put("bucket", bucketProp.get().ifBlank { null })
                put("key", keyProp.get().ifBlank { null })
                put("region", s3Provider.getRegion(s3ProviderProps).ifBlank { null })
                // getUrl may return null, and a null or blank URL both end up as null.
                put("endpoints.s3", s3Provider.getUrl(s3ProviderProps)?.ifBlank { null })
                putAll(s3Provider.additionalTerraformProperties)
            }
        }

        // Copying into a LinkedHashMap keeps the saved settings apart from later edits to the live
        // provider map.
        override val configurableSettings get() =
            listOf(
                ConfigurableSettings(
                    s3ProviderProp.get().id, S3SettingsProviderEPBean.EP_NAME.name, LinkedHashMap(s3ProviderProps)
                ),
            )

        // Both credentials are derived from the selected provider and its current properties.
        override val storedEnv: Map<String, PropertyValue> get() {
            val s3Provider = s3ProviderProp.get()
            val props = s3ProviderProps
            return buildMap {
                put("AWS_ACCESS_KEY_ID", s3AccessKeyProperty(s3Provider, props))
                put("AWS_SECRET_ACCESS_KEY", s3SecretKeyProperty(s3Provider, props))
            }
        }
    }

    class Configurable(private val vm: ConfigurableViewModel) : TerraformBackendSupport.Configurable {

        /**
         * Each call builds a new configurable over the cached view model for the current
         * selection.
         */
        private fun getConfigurable(s3Provider: S3SettingsProviderEPBean): S3SettingsProvider.Configurable {
            val s3Vm = vm.s3ProviderViewModelProp.get()
            return s3Provider.instance.createConfigurable(s3Vm)
        }

        private val currentConfigurable
            get() = getConfigurable(vm.s3ProviderProp.get())

        override fun getPanel() = panel {
            buttonsGroup {
                row("S3 endpoint:") {
                    // There is one radio button per provider, and choosing it writes that
                    // provider's id into s3EndpointProp.
                    vm.s3Providers.forEach { (id, provider) ->
                        radioButton(provider.name)
                            .bindValue(vm.s3EndpointProp, id)
                    }
                }
            }
            row {
                // The placeholder's content is replaced on every endpoint change, so only the
                // selected provider's panel is shown.
                val rowComp = placeholder().align(AlignX.FILL)
                rowComp.component = currentConfigurable.panel
                vm.s3EndpointProp.afterChange {
                    rowComp.component = currentConfigurable.panel
                }
            }

            group("State Storage") {
                row("Bucket:") {
                    textField()
                        .align(AlignX.FILL)
                        .bindText(vm.bucketProp)
                }
                row("Path:") {
                    textField()
                        .align(AlignX.FILL)
                        .bindText(vm.keyProp)
                }
            }
        }
    }

    override fun checkRequiredParameters(
        backendModel: TFBackend?,
        settings: TerraformBackendSettings?
    ): Boolean {
        val storedProps = settings?.properties ?: emptyMap<String, String>()
        val storedEnv = settings?.envs ?: emptyMap<String, PropertyValue>()

        // Each of the five requirements can come from any listed source. Region from AWS_REGION,
        // bucket and key in the block and both keys in the environment gives true. Null
        // backendModel and settings give false.
        return (backendModel?.getPropertyValueAsString("region") != null
                || storedProps.containsKey("region")
                || storedEnv.containsKey("AWS_DEFAULT_REGION")
                || storedEnv.containsKey("AWS_REGION"))
                && (backendModel?.getPropertyValueAsString("bucket") != null
                || storedProps.containsKey("bucket"))
                && (backendModel?.getPropertyValueAsString("key") != null
                || storedProps.containsKey("key"))
                && (backendModel?.getPropertyValueAsString("access_key") != null
                || storedProps.containsKey("access_key")
                || storedEnv.containsKey("AWS_ACCESS_KEY_ID"))
                && (backendModel?.getPropertyValueAsString("secret_key") != null
                || storedProps.containsKey("secret_key")
                || storedEnv.containsKey("AWS_SECRET_ACCESS_KEY"))
    }
}
