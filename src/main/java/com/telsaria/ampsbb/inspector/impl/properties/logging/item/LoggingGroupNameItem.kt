/*
 * Reads the name from model.loggingGroup and writes it back inside a write command. Null or blank
 * input is dropped, so a group cannot be renamed to nothing.
 */
package com.telsaria.ampsbb.inspector.impl.properties.logging.item

import com.telsaria.ampsbb.inspector.impl.properties.logging.LoggingGroupInspectorModel
import com.telsaria.ampsbb.inspector.items.StringPTableItem
import com.intellij.openapi.command.WriteCommandAction

/**
 * Inspector row that edits the name of one logging group (renaming its group and level keys).
 */
class LoggingGroupNameItem(
    model: LoggingGroupInspectorModel
) : StringPTableItem<LoggingGroupInspectorModel>(model) {

    /**
     * The fixed label of the row.
     */
    override fun getName() = "Name"

    override fun doGetValue(): String = model.loggingGroup.name

    override fun setValue_(value: String?) {
        if (value.isNullOrBlank()) return
        WriteCommandAction.runWriteCommandAction(project) {
            model.loggingGroup.name = value
        }
    }
}
