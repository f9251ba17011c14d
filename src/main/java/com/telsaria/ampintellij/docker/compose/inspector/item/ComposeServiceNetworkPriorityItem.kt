/*
 * Edits the priority of one network entry of a compose service as an integer row. It reads from
 * the ServiceNetworkModel it was built with and writes through
 * ComposeServiceWriter.updateNetworks.
 */
package com.telsaria.ampintellij.docker.compose.inspector.item

import com.telsaria.ampintellij.docker.compose.inspector.ComposeServiceInspectorModel
import com.telsaria.ampintellij.docker.compose.model.service.ServiceNetworkModel
import com.telsaria.ampintellij.docker.compose.psi.writer.service.ComposeServiceWriter

class ComposeServiceNetworkPriorityItem(
    model: ComposeServiceInspectorModel,
    private val network: ServiceNetworkModel,
) : IntComposePTableItem<ComposeServiceInspectorModel>(model.project, model) {
    override fun getName() = "Priority"

    override fun getTooltipText(): String =
        "Indicates in which order the service\u2019s containers are connected to networks"

    override fun doGetValue(): Int? {
        return network.priority
    }

    override fun getDefaultValue(): Int {
        return 0
    }

    override fun setValue_(value: Int?) {
        ComposeServiceWriter.getInstance(project).updateNetworks(model.psi) {
            // The entry is matched by network name. If no entry has that name, mutable is null and
            // nothing is changed.
            val mutable = firstOrNull { it.name == network.name }
            // the default priority 0 is not written out
            mutable?.priority = if (value == 0) null else value
        }
    }
}
