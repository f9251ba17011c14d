/*
 * Edits a table that pairs persistence units with paths. Column 0 uses a combo box filled by
 * getUnusedPersistenceUnits, and column 1 uses a path editor whose
 * PersistenceUnitVisibilityChecker reads this table's editing row. Rows are held as ValueWrapper
 * objects, so setItems wraps them and items unwraps them.
 */
package com.telsaria.ampjpb.ui.entity

import com.telsaria.ampjpb.backend.persistenceunit.PersistenceUnitLoader
import com.telsaria.ampjpb.config.PersistenceUnit
import com.telsaria.ampjpb.util.swing.SPathTableCellEditor
import com.telsaria.ampjpb.util.swing.StudioTable
import com.telsaria.ampjpb.util.swing.StudioTable.ValueWrapper
import com.intellij.openapi.project.Project
import java.awt.event.ActionListener

class PersistenceUnitToPathTable(val project: Project) :
    StudioTable<PersistenceUnitToPathTableModel, StudioTable.ValueWrapper<PersistenceUnit>>(PersistenceUnitToPathTableModel()) {

    init {
        columnModel.getColumn(0).cellEditor = ComboBoxEditor { getUnusedPersistenceUnits(it) }

        columnModel.getColumn(1).cellEditor =
            SPathTableCellEditor(project, true, PersistenceUnitVisibilityChecker(this))
    }

    fun setItems(items: List<PersistenceUnit>) {
        model.setData(items.map(::ValueWrapper))
    }

    val items: List<PersistenceUnit>
        get() = model.data.map { it.value }

    /**
     * Returns persistence units not used in other rows
     *
     * @return all persistence units excluding already used ones
     */
    fun getUnusedPersistenceUnits(row: Int): Set<PersistenceUnit> {
        // A mutable copy lets the edited row's own unit be dropped. Because remove takes out only
        // one occurrence, a unit held by two rows stays excluded.
        val usedItems = items.toMutableList()
        // Keeps the selected value available so the current selection stays among combobox's items
        val selectedValue = getValueAt(row, 0)
        if (selectedValue is PersistenceUnit) {
            usedItems.remove(selectedValue)
        }

        val persistenceUnits = PersistenceUnitLoader.getInstance(project).getPersistenceUnits()

        // Example: loaded units are A, B and C, the rows hold A and B, and row B is being edited.
        // usedItems becomes [A], so B and C are offered.
        return persistenceUnits - usedItems
    }

    fun addModificationListener(actionListener: ActionListener) {
        // Every model change, of any kind, reaches the listener as an actionPerformed call with a
        // null event.
        model.addTableModelListener { actionListener.actionPerformed(null) }
    }
}
