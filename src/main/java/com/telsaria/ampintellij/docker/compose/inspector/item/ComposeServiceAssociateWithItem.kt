/*
 * Shows and edits which Docker image support a compose service is associated with, stored as the
 * service's "amplicode.image" label. The list of choices is built once at construction from the
 * registered DockerImageSupport extensions. Reading the value matches the label against the item
 * keys, and choosing a value rewrites or removes the label through ComposeServiceWriter.
 */
package com.telsaria.ampintellij.docker.compose.inspector.item

import com.telsaria.ampintellij.docker.compose.inspector.ComposeServiceInspectorModel
import com.telsaria.ampintellij.docker.compose.psi.writer.service.ComposeServiceWriter
import com.telsaria.ampintellij.docker.container.DockerImageSupport

class ComposeServiceAssociateWithItem(model: ComposeServiceInspectorModel)
    : OptionsComposePTableItem<ComposeServiceInspectorModel, ComposeServiceAssociateWithItem.AssociateWithItem>(model.project, model) {
    data class AssociateWithItem(
        val name: String,
        val key: String,
        val imageSupport: DockerImageSupport<*>
    )

    override fun getName() = "Associate with"
    /**
     * The leading null entry stands for "no association"; its presentation text is null, and
     * choosing it removes the label.
     */
    override fun getOptions(): LinkedHashSet<AssociateWithItem?> = linkedSetOf(null, *items.toTypedArray())
    var items: List<AssociateWithItem> = mutableListOf()

    init {
        // An extension with no additional keys gives one item under its own name and key;
        // otherwise it gives one item per additional-key entry, using the map value as the display
        // name and the map key as the stored key. The result is sorted by display name.
        items = DockerImageSupport.EP_NAME.extensions
            .map {
                if (it.info.additionalKeys.isEmpty()) listOf(AssociateWithItem(it.info.name, it.key, it))
                else it.info.additionalKeys.map { (k, v) -> AssociateWithItem(v, k, it) }
            }
            .flatten()
            .sortedBy { it.name }
    }

    override fun calculatePresentationText(value: AssociateWithItem?): String? {
        return value?.name
    }

    override fun doGetValue(): AssociateWithItem? {
        val value = model.psi.labels["amplicode.image"]
        // Gives null when the label is absent or its value matches no item key.
        return items.find { it.key == value }
    }

    override fun setValue_(value: AssociateWithItem?) {
        ComposeServiceWriter.getInstance(project).updateComposeServiceLabel(model.psi) {
            if (value != null) put("amplicode.image", value.key)
            else remove("amplicode.image")
        }
    }
}
