/*
 * Edits a LoggingGroup through a form with a name field, a level combo box and an editable logger
 * table, writing changes straight back into the group. Edits reach the group through apply(),
 * which runs inside an IDE command tagged with this panel's random group id. update() pulls
 * outside changes of the group into the form, skips commands carrying that id, and sets inUpdate
 * so the listener events it causes do not call apply() again. validateAll() adds an empty-table
 * check to the form's own validation.
 */
package com.telsaria.ampsbb.palette.logging

import com.telsaria.ampintellij.util.swing.JpbAbstractTableModel
import com.telsaria.ampsbb.inspector.impl.properties.logging.LoggingGroup
import com.telsaria.ampsbb.inspector.impl.properties.logging.LoggingLevel
import com.intellij.openapi.command.CommandProcessor
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.EnumComboBoxModel
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.layout.ValidationInfoBuilder
import com.intellij.ui.table.JBTable
import java.awt.BorderLayout
import java.awt.event.FocusEvent
import java.awt.event.FocusListener
import javax.swing.JComboBox
import javax.swing.JComponent
import javax.swing.JPanel
import kotlin.random.Random

class LoggingGroupPanel(
    val project: Project,
    val group: LoggingGroup,
    private val existingGroups: List<String>
) : JPanel(BorderLayout()) {

    /**
     * Random id passed with every command this panel issues, so the IDE can group them for undo
     * and update() can recognize them as its own.
     */
    private val commandGroupId = Random.nextInt()
    /**
     * True only while update() writes into the form; apply() returns early while it is set.
     */
    private var inUpdate = false

    private val propertyGraph = PropertyGraph()
    /**
     * Lazy properties read the group on first access, so the form starts from the group's current
     * values.
     */
    private val name = propertyGraph.lazyProperty { group.name }
    private val level = propertyGraph.lazyProperty { group.level }
    private val loggersTableModel = object : JpbAbstractTableModel<Logger>() {
        init {
            init()

            // Each logger name is wrapped in a mutable Logger row so the table can edit it in
            // place.
            data = group.loggers.map { Logger(it) }
        }

        override fun createColumnMetaInfo(): List<ColumnMetaInfo<Logger, *>> {
            // One editable column; the setter's first parameter is the Logger row, shadowing the
            // panel's group, and !! throws if the editor supplies null.
            return listOf(
                EditableColumnMetaInfo(
                    "Logger",
                    { it.name },
                    { group, name -> group.name = name!! },
                    String::class.java
                )
            )
        }

    }

    private val panel = panel {
        row("Name") {
            textField()
                .bindText(name)
                .validationOnInput { validateName() }
                .validationOnApply { validateName() }
                .resizableColumn()
                .align(AlignX.FILL)
                .applyOnEditingEnd()
        }

        row("Level") {
            comboBox(EnumComboBoxModel(LoggingLevel::class.java))
                .bindItem(level)
                .resizableColumn()
                .align(AlignX.FILL)
                .applyOnEditingEnd()
        }

        row("Loggers") {}
        row {
            val table = JBTable(loggersTableModel)
            // No header is shown, since the single column is labelled by the Loggers row above.
            table.tableHeader = null

            val tablePanel = ToolbarDecorator.createDecorator(table)
                .setAddAction {
                    loggersTableModel.addRow(Logger("logger"))
                    // The appended row is at index size() - 1 (a third row in a two-row table is
                    // index 2), and its editor opens at once so the placeholder can be replaced.
                    table.editCellAt(loggersTableModel.size() - 1, 0)
                }
                .setRemoveAction {
                    loggersTableModel.removeRow(table.selectedRow)
                }
                .createPanel()

            cell(tablePanel)
                .resizableColumn()
                .align(Align.FILL)
        }

    }

    init {
        add(panel, BorderLayout.CENTER)
        // Each table model event triggers apply(), so table edits reach the group immediately.
        loggersTableModel.addTableModelListener {
            apply()
        }
    }

    // Applies the changes when the component loses focus or fires an action
    private fun <T : JComponent> Cell<T>.applyOnEditingEnd(): Cell<T> {
        return applyToComponent {
            addFocusListener(object : FocusListener {
                override fun focusGained(e: FocusEvent) = Unit
                // Losing focus commits the current value to the group.
                override fun focusLost(e: FocusEvent) = apply()
            })

            if (this is JBTextField) {
                // A text field fires an action on Enter, and a combo box fires one on selection,
                // so both commit without waiting for focus loss.
                addActionListener { apply() }
            }

            if (this is JComboBox<*>) {
                addActionListener { apply() }
            }
        }
    }

    private fun ValidationInfoBuilder.validateName(): ValidationInfo? {
        // An exact match against existingGroups counts as a duplicate.
        return if (existingGroups.contains(name.get())) error("Logging group already exists") else null
    }

    fun apply() {
        if (inUpdate) return

        // Running under commandGroupId lets update() ignore the change notifications this command
        // produces.
        CommandProcessor.getInstance().executeCommand(project, {
            // distinct() keeps the first occurrence of each name, e.g. [a, b, a] is stored as [a,
            // b], while the table still shows all three rows.
            group.loggers = loggersTableModel.data
                .map { it.name }
                .distinct()

            group.name = name.get()
            group.level = level.get()
        }, null, commandGroupId)
    }

    fun validateAll(): List<ValidationInfo> = sequence {
        yieldAll(panel.validateAll())

        // Only an empty table is reported here.
        if (loggersTableModel.data.isEmpty()) {
            yield(ValidationInfo("Logging group can not be empty"))
        }
    }.toList()

    fun update() {
        // Skip updates caused by our own commands
        if (CommandProcessor.getInstance().currentCommandGroupId == commandGroupId) return

        // The finally block clears the flag even if a setter throws, so later edits are not
        // ignored.
        inUpdate = true
        try {
            // Each value is written only when it differs, which avoids needless change events.
            if (group.name != name.get()) {
                name.set(group.name)
            }
            if (group.level != level.get()) {
                level.set(group.level)
            }
            // The lists are compared in order, so a reordering alone also reloads the table.
            if (group.loggers != loggersTableModel.data.map { it.name }) {
                loggersTableModel.setData(group.loggers.map { Logger(it) })
            }
        } finally {
            inUpdate = false
        }
    }

    /**
     * name is a var so the table editor can rename a row in place.
     */
    private data class Logger(var name: String)
}
