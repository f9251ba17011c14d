/*
 * Contract for a backend type: it can validate the required parameters, and it can optionally
 * supply a settings panel. WithConfigurable builds a view model from the project, the
 * configuration and any stored settings, and then builds the panel from that view model. The view
 * model reads the configuration's backend block once. It resolves each property by looking at
 * stored settings, then the backend block, then stored environment values.
 */
package com.telsaria.ampintellij.terraform.backends

import com.telsaria.ampdepl.util.PropertyValue
import com.telsaria.ampdepl.util.calculate
import com.telsaria.ampintellij.terraform.model.TFBackend
import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.model.utils.getBackend
import com.telsaria.ampintellij.terraform.runtime.ConfigurableSettings
import com.telsaria.ampintellij.terraform.runtime.TerraformBackendSettings
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel

interface TerraformBackendSupport {
    interface Configurable {
        fun getPanel(): DialogPanel
    }

    /**
     * Accepts any input by default; backends with mandatory parameters override this.
     */
    fun checkRequiredParameters(backendModel: TFBackend?, settings: TerraformBackendSettings?): Boolean {
        return true
    }

    interface WithConfigurable : TerraformBackendSupport {
        fun createViewModel(
            project: Project,
            tfConfiguration: TFConfiguration,
            storedSettings: TerraformBackendSettings? = null
        ): ConfigurableViewModel

        fun createConfigurable(
            vm: ConfigurableViewModel
        ): Configurable
    }

    /**
     * The graph defaults to a fresh PropertyGraph per view model unless a caller shares one.
     */
    abstract class ConfigurableViewModel(
        val project: Project,
        val tfConfiguration: TFConfiguration,
        val storedSettings: TerraformBackendSettings?,
        val graph: PropertyGraph = PropertyGraph()
    ) {
        /**
         * Read once at construction, so later changes to the configuration's backend block are not
         * seen by this view model.
         */
        protected val backendConfig: TFBackend = tfConfiguration.getBackend()
        abstract val configProperties: Map<String, Any?>

        /**
         * These defaults are empty, so subclasses override only the ones they fill.
         */
        open val storedProperties: Map<String, PropertyValue>
            get() = mapOf()

        open val storedEnv: Map<String, PropertyValue>
            get() = mapOf()

        open val configurableSettings: List<ConfigurableSettings>
            get() = listOf()

        protected fun findConfigurableProps(id: String, ep: ExtensionPointName<*>): Map<String, String> {
            // A stored entry must match both the id and the extension point name; with no stored
            // settings or no match, the result is an empty map.
            return storedSettings?.configurableSettings?.firstOrNull { it.id == id && it.ep == ep.name }?.props ?: emptyMap()
        }

        /**
         * Precedence is stored property, then backend block value, then stored environment values.
         * Example: with a call for "region" plus "AWS_REGION" and "AWS_DEFAULT_REGION", where only
         * the second env name is stored, that env value is returned.
         */
        protected fun getPropertyValue(name: String, vararg env: String): String? {
            var value = storedSettings?.properties?.get(name)?.calculate()
            if (value == null) {
                value = backendConfig.getPropertyValueAsString(name)
            }
            if (value == null) {
                // Env names are tried in the order given, and a name whose stored value is absent
                // or calculates to null is skipped.
                value = env.firstNotNullOfOrNull { storedSettings?.envs?.get(it)?.calculate() }
            }
            return value
        }
    }
}
