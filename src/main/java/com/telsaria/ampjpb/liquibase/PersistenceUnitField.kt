/*
 * A combo box of persistence units with an edit button beside it. Nothing is set up in the
 * constructor, so init must be called first: it attaches the edit action to the button, fills the
 * list from PersistenceUnitLoader and installs a renderer. Whenever the list is refilled, the
 * previous selection is restored by unit name. The edit action opens an editor dialog for the
 * selected unit and then refills the list. Listeners passed to addActionListener go to the combo
 * box, while addAction attaches them to the button.
 */
package com.telsaria.ampjpb.liquibase

import com.telsaria.ampintellij.ui.getSelectedItemTyped
import com.telsaria.ampintellij.ui.setSelectedItemTyped
import com.telsaria.ampjpb.backend.persistenceunit.PersistenceUnitLoader
import com.telsaria.ampjpb.config.PersistenceUnit
import com.telsaria.ampjpb.pojo.DomainEntitySearch
import com.telsaria.ampjpb.ui.entity.PersistenceUnitEditorDialog
import com.intellij.icons.AllIcons
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.ComponentWithBrowseButton
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.SimpleTextAttributes
import java.awt.event.ActionEvent
import java.awt.event.ActionListener
import javax.swing.JList

class PersistenceUnitField(val project: Project)
    : ComponentWithBrowseButton<ComboBox<PersistenceUnit>>(ComboBox(), null) {

    /**
     * One key per addAction call, made from the listener's class name and hash code; adding the
     * same listener twice yields one entry.
     */
    private val actionIds: MutableSet<String> = mutableSetOf()

    /**
     * The cast holds because the constructor passes a ComboBox as the child component.
     */
    val field: ComboBox<PersistenceUnit>
        get() {
            @Suppress("UNCHECKED_CAST")
            return childComponent as ComboBox<PersistenceUnit>
        }

    fun init() {
        addAction(EditSelectedPersistenceUnitAction())
        setButtonIcon(AllIcons.Actions.Edit)
        updatePersistenceUnitItems()

        field.renderer = PersistentUnitRenderer()
    }

    /**
     * Selects each item whose name equals the argument, clearing first when it is already
     * selected, so if names repeat the last match stays selected.
     */
    fun selectByPersistenceName(persistenceUnitName: String?) {
        for (i in 0 until field.itemCount) {
            val item = field.getItemAt(i)
            if (item != null && item.name == persistenceUnitName) {
                val currSelectedItem = field.getSelectedItemTyped<PersistenceUnit>()
                if (currSelectedItem == item) {
                    field.setSelectedItem(null)
                }
                field.setSelectedItemTyped(item)
            }
        }
    }

    /**
     * Matches by equality rather than by name, with the same clear-then-select step.
     */
    fun selectPersistenceUnit(persistenceUnit: PersistenceUnit) {
        for (i in 0 until field.itemCount) {
            val item = field.getItemAt(i)
            if (item != null && item == persistenceUnit) {
                val currSelectedItem = field.getSelectedItemTyped<PersistenceUnit>()
                if (currSelectedItem == item) {
                    field.setSelectedItem(null)
                }
                field.setSelectedItemTyped(item)
            }
        }
    }

    private fun selectPersistenceUnit(predicate: (PersistenceUnit) -> Boolean) {
        for (i in 0 until field.itemCount) {
            val item = field.getItemAt(i)
            if (item != null && predicate(item)) {
                val currSelectedItem = field.getSelectedItemTyped<PersistenceUnit>()
                // clear the selection first so that re-selecting the same item is applied again
                if (currSelectedItem == item) {
                    field.setSelectedItem(null)
                }
                field.setSelectedItemTyped(item)
            }
        }
    }

    /**
     * True when nothing is selected, or when the unit lists no entities and no known entity falls
     * in any of its packages; for example, a unit with one package that holds a cached entity
     * returns false.
     */
    fun isSelectedPersistenceUnitEmpty(): Boolean {
        val selectedUnit = field.getSelectedItemTyped<PersistenceUnit>()

        if (selectedUnit == null) {
            return true
        }

        if (selectedUnit.entities.isNotEmpty()) {
            return false
        }

        // The entity cache is read only when the unit has no explicit entities.
        val entityCache = DomainEntitySearch.getInstance(project).getAllWrapEntities()
        selectedUnit.packages.forEach { persistencePackage ->
            if (entityCache.any { PersistenceUnitLoader.isSuitableEntityPack(it.fqn, persistencePackage) }) {
                return false
            }
        }
        return true
    }

    fun getPersistenceUnitName(): String? {
        return field.getSelectedItemTyped<PersistenceUnit>()?.name
    }

    fun getPersistenceUnitModuleName(): String? {
        return field.getSelectedItemTyped<PersistenceUnit>()?.moduleName
    }

    /**
     * Routes outside listeners to the combo box, so they hear selection changes rather than button
     * clicks.
     */
    override fun addActionListener(listener: ActionListener?) = field.addActionListener(listener)

    fun addAction(actionListener: ActionListener) {
        // The superclass method attaches the listener to the browse button.
        super.addActionListener(actionListener)
        actionIds.add(actionListener.javaClass.name + actionListener.hashCode())
    }

    /**
     * The name is captured before removeAllItems, which drops the current selection. After the
     * reload it is matched by name, so a freshly loaded unit with the same name is selected again.
     */
    fun updatePersistenceUnitItems() {
        val lastSelectedItem = field.getSelectedItemTyped<PersistenceUnit>()?.name
        field.removeAllItems()
        PersistenceUnitLoader.getInstance(project).getPersistenceUnits().forEach {
            field.addItem(it)
        }

        selectByPersistenceName(lastSelectedItem)
    }

    /**
     * Draws the unit name followed by a space and its module name in gray, for example "main app"
     * with "app" grayed. If there is no module, only the name is shown; a null value draws
     * nothing.
     */
    private class PersistentUnitRenderer : ColoredListCellRenderer<PersistenceUnit>() {
        override fun customizeCellRenderer(
                list: JList<out PersistenceUnit>,
                value: PersistenceUnit?,
                index: Int,
                selected: Boolean,
                hasFocus: Boolean) {

            val item = value ?: return
            append(item.name)
            val moduleName = item.moduleName ?: return
            append(" ")
            append(moduleName, SimpleTextAttributes.GRAYED_ATTRIBUTES)
        }
    }

    /**
     * Does nothing when no unit is selected. Once the dialog's show call returns, the list is
     * reloaded so edits appear.
     */
    inner class EditSelectedPersistenceUnitAction : ActionListener {
        override fun actionPerformed(e: ActionEvent?) {
            val selectedUnit = field.getSelectedItemTyped<PersistenceUnit>() ?: return
            PersistenceUnitEditorDialog(project, selectedUnit).show()

            updatePersistenceUnitItems()
        }
    }
}
