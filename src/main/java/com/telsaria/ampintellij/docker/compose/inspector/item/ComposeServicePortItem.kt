/*
 * Represents one known container port as a checkbox group. The box is checked when the service
 * declares the port or a parent service defines it. Its publish, host IP and protocol rows are
 * children. Checking creates a port entry from PortInfo with a published port from PortPublisher,
 * and unchecking deletes the local entry. Ports inherited from a parent cannot be toggled.
 */
package com.telsaria.ampintellij.docker.compose.inspector.item

import com.telsaria.ampdepl.toolwindow.inspector.items.BooleanGroupItem
import com.telsaria.ampintellij.docker.compose.inspector.ComposeServiceInspectorModel
import com.telsaria.ampintellij.docker.compose.model.service.PortValue
import com.telsaria.ampintellij.docker.compose.model.service.ServicePortModel
import com.telsaria.ampintellij.docker.compose.psi.asComposeFile
import com.telsaria.ampintellij.docker.compose.psi.model.service.ServicePortPsiModel
import com.telsaria.ampintellij.docker.compose.psi.writer.service.ServicePortWriter
import com.telsaria.ampintellij.docker.container.PortInfo
import com.telsaria.ampintellij.docker.container.util.PortPublisher

class ComposeServicePortItem(
    model: ComposeServiceInspectorModel,
    private val portInfo: PortInfo,
    private val portPsi: ServicePortPsiModel? = model.psi.ports.firstOrNull { it.target == portInfo.value },
    private val inheritedPort: ServicePortModel? = model.psi.merged.parent?.findPort(portInfo.value)
) : BooleanGroupItem<ComposeServiceInspectorModel>(
    portInfo.displayName(), model, model.project, { portPsi != null || inheritedPort != null }
) {

    // Each child gets the same portPsi and inheritedPort, so the children follow the same local or
    // inherited state as this row.
    init {
        addChild(ComposeServicePortPublishItem(model, portPsi, inheritedPort))
        addChild(ComposeServicePortHostIpItem(model, portPsi, inheritedPort))
        addChild(ComposeServicePortProtocolItem(model, portPsi, inheritedPort))
    }

    override fun isEditable(col: Int): Boolean {
        return super.isEditable(col) && inheritedPort == null
    }

    override fun doSetValue(value: Boolean) {
        if (value) {
            // Checking a port that is already declared does nothing, so no duplicate entry is
            // created.
            if (portPsi == null) {
                val composeFile = model.psiFile?.asComposeFile()
                ServicePortWriter.getInstance(project).createPort(model.psi) {
                    target = portInfo.value
                    protocol = portInfo.protocol
                    // Without a compose file, published stays null. A null result from
                    // computePublishPort has the same effect.
                    published = if (composeFile != null) {
                        PortPublisher.computePublishPort(portInfo.defaultPublishPort, composeFile)?.let {
                            PortValue(it)
                        }
                    } else {
                        null
                    }
                }
            }
        } else {
            // Only the local entry is deleted. An inherited port is never toggled here, because
            // isEditable blocks it.
            if (portPsi != null) {
                ServicePortWriter.getInstance(project).deletePort(portPsi)
            }
        }
    }
}
