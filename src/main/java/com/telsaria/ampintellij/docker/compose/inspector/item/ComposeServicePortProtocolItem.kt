/*
 * Shows and edits the protocol of one service port in the same way as the host IP row. When the
 * port is inherited, the row is read-only and shows the parent's protocol as its prompt. Otherwise
 * the prompt is tcp.
 */
package com.telsaria.ampintellij.docker.compose.inspector.item

import com.telsaria.ampintellij.docker.compose.inspector.ComposeServiceInspectorModel
import com.telsaria.ampintellij.docker.compose.model.service.ServicePortModel
import com.telsaria.ampintellij.docker.compose.psi.model.service.ServicePortPsiModel
import com.telsaria.ampintellij.docker.compose.psi.writer.service.ServicePortWriter

class ComposeServicePortProtocolItem(
    model: ComposeServiceInspectorModel,
    private val port: ServicePortPsiModel?,
    private val inheritedPort: ServicePortModel?,
) : StringComposePTableItem<ComposeServiceInspectorModel>(model.project, model) {

    override fun getName() = "Protocol"

    override fun doGetValue() = if (inheritedPort == null) port?.protocol else null

    override val inputPrompt get() = inheritedPort?.protocol ?: "tcp"

    override fun isEditable() = inheritedPort == null

    override fun setValue_(value: String?) {
        if (port != null) {
            ServicePortWriter.getInstance(project).updatePort(port) {
                // Null or blank input clears protocol instead of writing an empty string. With no
                // local port, the edit is dropped.
                protocol = if (value.isNullOrBlank()) null else value
            }
        }
    }
}
