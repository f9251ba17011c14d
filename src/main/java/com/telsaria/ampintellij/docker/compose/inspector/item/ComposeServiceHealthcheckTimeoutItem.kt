/*
 * Inspector table row for a service's healthcheck timeout. It reads the service's own healthcheck
 * value, prompts with the merged parent's value or "30s", and writes edits through the service
 * writer.
 */
package com.telsaria.ampintellij.docker.compose.inspector.item

import com.telsaria.ampintellij.docker.compose.inspector.ComposeServiceInspectorModel
import com.telsaria.ampintellij.docker.compose.psi.writer.service.ComposeServiceWriter

class ComposeServiceHealthcheckTimeoutItem(model: ComposeServiceInspectorModel) : StringComposePTableItem<ComposeServiceInspectorModel>(
    model.project,
    model
) {
    override fun getName(): String = "Timeout"

    override fun doGetValue() = model.psi.healthCheck?.timeout

    override val inputPrompt: String
        get() = model.psi.merged.parent?.healthCheck?.timeout ?: "30s"

    override fun setValue_(value: String) {
        ComposeServiceWriter.getInstance(project).updateHealthCheck(model.psi) {
            // Blank input is stored as null rather than as an empty string.
            timeout = value.takeIf { it.isNotBlank() }
        }
    }

}
