/*
 * Inspector row that shows a logging group's level as a choice among all LoggingLevel values. It
 * reads the level straight from the model's group and writes it back inside a write command
 * action.
 */
package com.telsaria.ampsbb.inspector.impl.properties.logging.item

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem
import com.telsaria.ampsbb.inspector.impl.properties.logging.LoggingGroupInspectorModel
import com.telsaria.ampsbb.inspector.impl.properties.logging.LoggingLevel
import com.telsaria.ampsbb.inspector.items.SpringInspectorModelItem
import com.intellij.openapi.command.WriteCommandAction

class LoggingGroupLevelItem(
    model: LoggingGroupInspectorModel
) : SpringInspectorModelItem<LoggingGroupInspectorModel, LoggingLevel>(model),
    OptionsTableItem<LoggingLevel> {

    override fun getName() = "Log level"

    override fun doGetValue(): LoggingLevel {
        return model.loggingGroup.level
    }

    override fun setValue_(value: LoggingLevel?) {
        // A null choice throws IllegalArgumentException before any write starts.
        requireNotNull(value)

        WriteCommandAction.runWriteCommandAction(project) {
            model.loggingGroup.level = value
        }
    }

    /**
     * The LinkedHashSet keeps the options in the enum's declaration order.
     */
    override fun getOptions(): LinkedHashSet<LoggingLevel> = LoggingLevel.values().toCollection(LinkedHashSet())

}
