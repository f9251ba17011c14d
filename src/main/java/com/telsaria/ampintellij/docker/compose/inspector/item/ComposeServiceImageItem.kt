/*
 * Inspector table row for a service's image. It shows the service's own image, prompts with the
 * merged parent's image, and writes edits to the "image" field.
 */
package com.telsaria.ampintellij.docker.compose.inspector.item

import com.telsaria.ampintellij.docker.compose.inspector.ComposeServiceInspectorModel
import com.telsaria.ampintellij.docker.compose.psi.writer.service.ComposeServiceWriter

class ComposeServiceImageItem(model: ComposeServiceInspectorModel) : StringComposePTableItem<ComposeServiceInspectorModel>(
    model.project,
    model
) {
    override fun getName(): String = "Image"

    override fun doGetValue(): String? = model.psi.image

    override val inputPrompt: String?
        get() = model.psi.merged.parent?.image

    override fun setValue_(value: String) {
        // The value is passed exactly as entered, and blank input is not turned into null here.
        ComposeServiceWriter.getInstance(project).updateField(model.psi, "image", value)
    }

}
