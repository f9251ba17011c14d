/*
 * Shows and edits the host IP of one service port. When a parent service defines the port, the row
 * is read-only, shows no local value, and uses the parent's host IP as its input prompt.
 */
package com.telsaria.ampintellij.docker.compose.inspector.item

import com.telsaria.ampintellij.docker.compose.inspector.ComposeServiceInspectorModel
import com.telsaria.ampintellij.docker.compose.model.service.ServicePortModel
import com.telsaria.ampintellij.docker.compose.psi.model.service.ServicePortPsiModel
import com.telsaria.ampintellij.docker.compose.psi.writer.service.ServicePortWriter

class ComposeServicePortHostIpItem(
    model: ComposeServiceInspectorModel,
    private val port: ServicePortPsiModel?,
    private val inheritedPort: ServicePortModel?,
) : StringComposePTableItem<ComposeServiceInspectorModel>(model.project, model) {

    override fun getName() = "Host IP"

    /**
     * A local value is shown only when nothing is inherited, matching isEditable.
     */
    override fun doGetValue() = if (inheritedPort == null) port?.hostIp else null

    override val inputPrompt get() = inheritedPort?.hostIp ?: "0.0.0.0"

    override fun isEditable() = inheritedPort == null

    override fun setValue_(value: String?) {
        if (port != null) {
            ServicePortWriter.getInstance(project).updatePort(port) {
                // Null or blank input clears hostIp instead of writing an empty string. With no
                // local port, the edit is dropped.
                hostIp = if (value.isNullOrBlank()) null else value
            }
        }
    }
}
