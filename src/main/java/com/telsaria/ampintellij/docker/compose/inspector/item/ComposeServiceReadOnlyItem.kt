/*
 * Shows a fixed name and string value as a non-editable inspector row. setValue_ ignores its
 * input, so the shown value changes only when a new item is built.
 */
package com.telsaria.ampintellij.docker.compose.inspector.item

import com.telsaria.ampintellij.docker.compose.inspector.ComposeServiceInspectorModel

class ComposeServiceReadOnlyItem(
    model: ComposeServiceInspectorModel,
    private val itemName: String,
    private val itemValue: String
) : StringComposePTableItem<ComposeServiceInspectorModel>(model.project, model) {

    override fun getName() = itemName
    override fun doGetValue() = itemValue
    override fun isEditable() = false
    override fun setValue_(value: String) = Unit

}
