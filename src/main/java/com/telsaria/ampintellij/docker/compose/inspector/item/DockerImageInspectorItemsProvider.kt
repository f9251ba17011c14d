/*
 * Supplies extra inspector table rows for a compose service, chosen by the key of the service's
 * image support.
 */
package com.telsaria.ampintellij.docker.compose.inspector.item

import com.telsaria.ampintellij.docker.compose.inspector.ComposeServiceInspectorModel
import com.telsaria.ampintellij.docker.container.DockerImageSupport
import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.intellij.openapi.extensions.ExtensionPointName

interface DockerImageInspectorItemsProvider {
    val key: String

    fun getItems(model: ComposeServiceInspectorModel): List<PTableItem<*>>

    companion object {
        val EP_NAME = ExtensionPointName<DockerImageInspectorItemsProvider>("com.telsaria.ampintellij.docker.imageInspectorItems")
        // Returns rows from the first registered extension whose key equals the model's image
        // support key; a null image support or key, or no matching extension, gives an empty list.
        fun getItems(model: ComposeServiceInspectorModel) = (model.imageSupport?.key?.let { imageIdentifier ->
            EP_NAME.extensionList.find { it.key == imageIdentifier}?.getItems(model)
        }) ?: emptyList()
    }
}
