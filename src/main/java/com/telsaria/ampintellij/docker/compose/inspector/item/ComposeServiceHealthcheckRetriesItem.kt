/*
 * Edits the healthcheck retries count of a compose service as an integer row. The default value is
 * the parent's retries, or 3 when the parent has none.
 */
package com.telsaria.ampintellij.docker.compose.inspector.item

import com.telsaria.ampintellij.docker.compose.inspector.ComposeServiceInspectorModel
import com.telsaria.ampintellij.docker.compose.psi.writer.service.ComposeServiceWriter

class ComposeServiceHealthcheckRetriesItem(model: ComposeServiceInspectorModel) : IntComposePTableItem<ComposeServiceInspectorModel>(model.project, model) {

    override fun getName(): String = "Retries"

    override fun doGetValue() = model.psi.healthCheck?.retries

    override fun getDefaultValue(): Int {
        return model.psi.merged.parent?.healthCheck?.retries ?: 3
    }

    override fun setValue_(value: Int?) {
        ComposeServiceWriter.getInstance(project).updateHealthCheck(model.psi) {
            // A null value is written as is, and the default is not copied into the file.
            retries = value
        }
    }
}
