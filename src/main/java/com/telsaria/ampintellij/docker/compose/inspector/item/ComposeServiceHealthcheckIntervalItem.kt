/*
 * Edits the healthcheck interval of a compose service as a free string. The prompt is the parent's
 * interval, or 30s when the parent has none.
 */
package com.telsaria.ampintellij.docker.compose.inspector.item

import com.telsaria.ampintellij.docker.compose.inspector.ComposeServiceInspectorModel
import com.telsaria.ampintellij.docker.compose.psi.writer.service.ComposeServiceWriter

class ComposeServiceHealthcheckIntervalItem(model: ComposeServiceInspectorModel) : StringComposePTableItem<ComposeServiceInspectorModel>(model.project, model) {

    override fun getName(): String = "Interval"

    override fun doGetValue() = model.psi.healthCheck?.interval

    override val inputPrompt: String get() {
        return model.psi.merged.parent?.healthCheck?.interval ?: "30s"
    }

    override fun setValue_(value: String) {
        ComposeServiceWriter.getInstance(project).updateHealthCheck(model.psi) {
            // Blank input is written as null rather than as an empty string.
            interval = if (value.isNotBlank()) value else null
        }
    }
}
