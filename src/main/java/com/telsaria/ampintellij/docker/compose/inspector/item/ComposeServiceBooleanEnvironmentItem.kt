/*
 * Exposes one environment variable of a compose service as a boolean checkbox, reading it from the
 * service PSI's envs and writing it through ComposeServiceWriter. Subclasses can override the
 * string conversion to use other spellings.
 */
package com.telsaria.ampintellij.docker.compose.inspector.item

import com.telsaria.ampintellij.docker.compose.inspector.ComposeServiceInspectorModel
import com.telsaria.ampintellij.docker.compose.psi.writer.service.ComposeServiceWriter

open class ComposeServiceBooleanEnvironmentItem(
    model: ComposeServiceInspectorModel,
    val title: String,
    val key: String,
    private val defaultValue: Boolean = false
) : BooleanComposePTableItem<ComposeServiceInspectorModel>(model.project, model) {
    override fun getName(): String =
        title


    override fun doGetValue(): Boolean {
        val value = (model as ComposeServiceInspectorModel).psi.envs[key]
        // The default covers both a missing variable and text that stringToValue rejects; with the
        // default conversion only exact "true" or "false" parse, so "TRUE" or "1" yields
        // defaultValue.
        return if (value != null) stringToValue(value) ?: defaultValue else defaultValue
    }

    open fun valueToString(value: Boolean) = value.toString()
    open fun stringToValue(value: String): Boolean? = value.toBooleanStrictOrNull()

    protected override fun setValue_(value: Boolean) {
        ComposeServiceWriter.getInstance(project).updateComposeServiceEnvironment((model as ComposeServiceInspectorModel).psi) {
            // The key is always written, even when the value equals defaultValue.
            put(key, valueToString(value))
        }
    }
}
