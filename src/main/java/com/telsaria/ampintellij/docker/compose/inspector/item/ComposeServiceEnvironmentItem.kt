/*
 * Exposes one environment variable of a compose service as an editable string row, identified by
 * key and labelled by title. Reading takes the service's own envs. The prompt falls back to the
 * parent's envs, then the first env file defining the key, then the default provider. Writing goes
 * through ComposeServiceWriter.
 */
package com.telsaria.ampintellij.docker.compose.inspector.item

import com.telsaria.ampintellij.docker.compose.inspector.ComposeServiceInspectorModel
import com.telsaria.ampintellij.docker.compose.psi.writer.service.ComposeServiceWriter

class ComposeServiceEnvironmentItem(model: ComposeServiceInspectorModel,
                                    val title: String,
                                    val key: String,
                                    private val defaultValueProvider: (() -> String)? = null
) : StringComposePTableItem<ComposeServiceInspectorModel>(model.project, model) {

    /**
     * Wraps the fixed default in a lambda, so both constructors share the same provider path.
     */
    constructor (model: ComposeServiceInspectorModel, title: String, key: String, defaultValue: String)
            : this(model, title, key, { defaultValue })

    override fun getName() = title

    override fun doGetValue() = model.psi.envs.get(key)

    override val inputPrompt: String? get() {
        val valueFromParent = model.psi.merged.parent?.envs?.get(key)
        if (valueFromParent != null) {
            return valueFromParent
        }
        return model.psi.envFile.firstNotNullOfOrNull { it.envs[key] } ?: defaultValueProvider?.invoke()
    }

    override fun setValue_(value: String) {
        ComposeServiceWriter.getInstance(project).updateComposeServiceEnvironment(model.psi) {
            // A blank entry removes the key instead of storing an empty value.
            if (value.isNotBlank()) {
                put(key, value)
            } else {
                remove(key)
            }
        }
    }
}
