/*
 * Edits the healthcheck start interval of a compose service as a free string. The prompt is the
 * parent's start interval, or 5s when the parent has none.
 */
package com.telsaria.ampintellij.docker.compose.inspector.item

import com.telsaria.ampintellij.docker.compose.inspector.ComposeServiceInspectorModel
import com.telsaria.ampintellij.docker.compose.psi.writer.service.ComposeServiceWriter

class ComposeServiceHealthcheckStartIntervalItem(model: ComposeServiceInspectorModel) : StringComposePTableItem<ComposeServiceInspectorModel>(model.project, model) {

    override fun getName(): String = "Start interval"

    override fun doGetValue() = model.psi.healthCheck?.startInterval

    override val inputPrompt: String get() {
        return model.psi.merged.parent?.healthCheck?.startInterval ?: "5s"
    }

    override fun setValue_(value: String) {
        ComposeServiceWriter.getInstance(project).updateHealthCheck(model.psi) {
            // Blank input is written as null rather than as an empty string.
            startInterval = if (value.isNotBlank()) value else null
        }
    }
}
