/*
 * Inspector table row for a service's healthcheck start period. It reads the service's own
 * healthcheck, prompts with the merged parent's value or "0s", and writes edits through the
 * service writer.
 */
package com.telsaria.ampintellij.docker.compose.inspector.item

import com.telsaria.ampintellij.docker.compose.inspector.ComposeServiceInspectorModel
import com.telsaria.ampintellij.docker.compose.psi.writer.service.ComposeServiceWriter

class ComposeServiceHealthcheckStartPeriodItem(model: ComposeServiceInspectorModel) : StringComposePTableItem<ComposeServiceInspectorModel>(
    model.project,
    model
) {
    override fun getName(): String = "Start period"

    override fun doGetValue() = model.psi.healthCheck?.startPeriod

    override val inputPrompt: String
        get() = model.psi.merged.parent?.healthCheck?.startPeriod ?: "0s"

    override fun setValue_(value: String) {
        ComposeServiceWriter.getInstance(project).updateHealthCheck(model.psi) {
            // Blank input is stored as null rather than as an empty string.
            startPeriod = value.takeIf { it.isNotBlank() }
        }
    }

}
