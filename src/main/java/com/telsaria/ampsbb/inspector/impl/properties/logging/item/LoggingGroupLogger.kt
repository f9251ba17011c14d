/*
 * Inspector row for a single logger entry of a logging group, addressed by its position in the
 * group's loggers list. Reads and writes go through that index, so it must stay within the list's
 * bounds.
 */
package com.telsaria.ampsbb.inspector.impl.properties.logging.item

import com.telsaria.ampsbb.inspector.impl.properties.logging.LoggingGroupInspectorModel
import com.telsaria.ampsbb.inspector.items.StringPTableItem
import com.intellij.openapi.command.WriteCommandAction

class LoggingGroupLogger(
    model: LoggingGroupInspectorModel,
    private val index: Int
) : StringPTableItem<LoggingGroupInspectorModel>(model) {

    /**
     * The row has an empty name.
     */
    override fun getName(): String = ""

    override fun doGetValue() = model.loggingGroup.loggers[index]

    override fun setValue_(value: String?) {
        requireNotNull(value)
        WriteCommandAction.runWriteCommandAction(project) {
            // A copy is edited and the whole list is assigned back, so the change goes through the
            // loggers setter. For example, with loggers [a, b] and index 1, writing "c" assigns
            // [a, c].
            val list = model.loggingGroup.loggers.toMutableList()
            list[index] = value
            model.loggingGroup.loggers = list
        }
    }

    /**
     * Equality adds the index to the parent's check, so rows for the same model differ only by
     * their position.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false

        other as LoggingGroupLogger

        if (index != other.index) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + index
        return result
    }
}
