/*
 * Shows the published host port of one service port mapping as an integer inspector row. When an
 * inherited port exists, the row has no own value and is read-only. Otherwise it reads the
 * published value of the PSI port and writes it back through ServicePortWriter.
 */
package com.telsaria.ampintellij.docker.compose.inspector.item

import com.telsaria.ampintellij.docker.compose.inspector.ComposeServiceInspectorModel
import com.telsaria.ampintellij.docker.compose.model.service.PortValue
import com.telsaria.ampintellij.docker.compose.model.service.ServicePortModel
import com.telsaria.ampintellij.docker.compose.psi.model.service.ServicePortPsiModel
import com.telsaria.ampintellij.docker.compose.psi.writer.service.ServicePortWriter

class ComposeServicePortPublishItem(
    model: ComposeServiceInspectorModel,
    private val port: ServicePortPsiModel?,
    private val inheritedPort: ServicePortModel?
) : IntComposePTableItem<ComposeServiceInspectorModel>(model.project, model) {

    override fun getName() = "Host port"
    override fun doGetValue() = if (inheritedPort == null) port?.published?.value else null
    /**
     * With an inherited published port such as 8080 the prompt shows 8080; when there is no
     * inherited port or it has no published value, the prompt shows Random.
     */
    override val inputPrompt get() = inheritedPort?.published?.value?.toString() ?: "Random"
    override fun isEditable() = inheritedPort == null
    override fun setValue_(value: Int?) {
        // A null port makes this a no-op, and a null value sets published to null instead of
        // wrapping it in PortValue.
        port?.let { ServicePortWriter.getInstance(project).updatePort(it) { published = value?.let(::PortValue) } }
    }

}
