/*
 * Inspector table row that edits one network's aliases for a service. It shows them as
 * comma-separated text and writes the parsed list back to the network entry with the same name.
 */
package com.telsaria.ampintellij.docker.compose.inspector.item

import com.telsaria.ampintellij.docker.compose.inspector.ComposeServiceInspectorModel
import com.telsaria.ampintellij.docker.compose.model.service.ServiceNetworkModel
import com.telsaria.ampintellij.docker.compose.psi.writer.service.ComposeServiceWriter

class ComposeServiceNetworkAliasesItem(
    model: ComposeServiceInspectorModel,
    private val network: ServiceNetworkModel
) : StringComposePTableItem<ComposeServiceInspectorModel>(model.project, model) {
    override fun getName(): String = "Service aliases"

    override fun getTooltipText(): String = "Alternative hostnames for the service on the network"

    /**
     * For example, aliases [web, api] are shown as "web, api".
     */
    override fun doGetValue() = network.aliases.joinToString(", ")

    override fun setValue_(value: String) {
        // Input is split on commas, trimmed, and stripped of blanks, so " a, ,b " gives [a, b]. If
        // no network has this name, nothing is written.
        ComposeServiceWriter.getInstance(project).updateNetworks(model.psi) {
            firstOrNull { it.name == network.name }?.aliases =
                value.split(",").map { it.trim() }.filter { it.isNotBlank() }.toMutableList()
        }
    }
}
