/*
 * A combo box with a side button for picking the scope of a diff. Choosing the SelectedEntities
 * scope opens CustomEntityScopeDialog, keeps the chosen entities and writes the files that contain
 * them into that scope's customScopeFiles. The button is shown only while that scope is selected,
 * and it reopens the dialog to edit the list. selectedEntities is shared state: it seeds each
 * dialog, it is replaced by non-empty results, and updateByPU trims it. The renderer compares the
 * number of chosen files with the entity count of the persistence unit.
 */
package com.telsaria.ampjpb.liquibase.action

import com.telsaria.ampintellij.ui.selectedItemTyped
import com.telsaria.ampjpb.backend.persistenceunit.PersistenceUnitLoader
import com.telsaria.ampjpb.config.PersistenceUnit
import com.telsaria.ampjpb.model.EntityPsi
import com.intellij.icons.AllIcons
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.ComponentWithBrowseButton
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.SimpleTextAttributes
import java.awt.ItemSelectable
import java.awt.event.ItemEvent
import javax.swing.JList

class DiffScopeComboBox(
    val project: Project,
    var persistenceUnit: PersistenceUnit?
) : ComponentWithBrowseButton<ComboBox<DiffScope>>(ComboBox(), null) {

    /**
     * Entities confirmed in the last non-empty dialog result; they become the starting selection
     * the next time the dialog opens.
     */
    var selectedEntities: List<EntityPsi> = listOf()
    /**
     * The item to restore when the SelectedEntities scope ends up with no files; it is refreshed
     * after every SELECTED event.
     */
    private var lastSelectedItem: DiffScope? = DiffScope.AllPlaces

    init {
        // Adds every DiffScope value as an item, in the order values() returns them.
        DiffScope.values().forEach { childComponent.addItem(it) }
        setButtonIcon(AllIcons.Actions.Edit)
        // Hidden at start because the button only edits the SelectedEntities file list.
        setButtonVisible(false)

        // add behavior on item change
        (childComponent as ItemSelectable).addItemListener { itemEvent ->
            if (itemEvent.stateChange == ItemEvent.SELECTED) {
                val selectedItem = itemEvent.item
                setButtonVisible(selectedItem is DiffScope.SelectedEntities)

                if (selectedItem is DiffScope.SelectedEntities) {
                    // Closes the popup before the modal dialog opens, so the popup does not stay
                    // open behind it.
                    childComponent.isPopupVisible = false
                    val getEntitiesResult = getSelectedEntitiesList()
                    val customScopeFiles = getEntitiesResult.map { it.psiClass.containingFile.virtualFile }
                        .toList()
                    // The files are stored on the scope object itself, which is where the renderer
                    // reads the count.
                    childComponent.selectedItemTyped?.customScopeFiles = customScopeFiles

                    // roll back changed scope if no entities selected
                    if (customScopeFiles.isEmpty()) childComponent.selectedItemTyped = lastSelectedItem
                }
                // This runs after any rollback, so it records the item that is actually left
                // selected and not the rejected one.
                lastSelectedItem = childComponent.selectedItemTyped
            }
        }

        // on button click
        addActionListener {
            val selectedItem = childComponent.selectedItemTyped
            if (selectedItem != null) {
                // Unlike the item listener, an empty result here does not roll back; the scope
                // just keeps its current file list.
                val customScopeFiles = getSelectedEntitiesList().map { it.psiClass.containingFile.virtualFile }
                    .toList()
                // getSelectedEntitiesList also ignores an empty result, so cancelling leaves both
                // the files and selectedEntities unchanged.
                if (customScopeFiles.isNotEmpty()) selectedItem.customScopeFiles = customScopeFiles
            }
        }

        childComponent.renderer = object : ColoredListCellRenderer<DiffScope>() {
            override fun customizeCellRenderer(
                list: JList<out DiffScope>,
                value: DiffScope?,
                index: Int,
                selected: Boolean,
                hasFocus: Boolean
            ) {
                append(value.toString())
                if (value is DiffScope.SelectedEntities) {
                    // The entity list is loaded again each time this item is drawn. With no
                    // persistence unit the total shows as 0. For example, 3 chosen files in a unit
                    // of 10 entities render as " 3 of 10". Files are counted, not entities.
                    val allEntities =
                        persistenceUnit?.let {
                            PersistenceUnitLoader.getInstance(project)
                                .getEntitiesForPersistenceUnit(
                                    it, project, GlobalSearchScope.allScope(project)
                                )
                        }

                    append(
                        " ${value.customScopeFiles.size} of ${allEntities?.size ?: 0}",
                        SimpleTextAttributes.GRAYED_ATTRIBUTES
                    )
                }
            }
        }
    }

    /**
     * Switches to the new unit and keeps only the selected entities that belong to it: a selection
     * of A and B against a unit with B and C leaves B. A null unit skips the filter and keeps the
     * selection.
     */
    fun updateByPU(newPersistenceUnit: PersistenceUnit?) {
        persistenceUnit = newPersistenceUnit
        persistenceUnit?.let {
            PersistenceUnitLoader.getInstance(project)
                .getEntitiesForPersistenceUnit(
                    it, project, GlobalSearchScope.allScope(project)
                )
        }?.also {
            selectedEntities = selectedEntities.filter { entityPsi -> it.contains(entityPsi) }
        }
    }

    /**
     * Opens the modal dialog seeded with the current selection. An empty result is returned to the
     * caller but does not overwrite selectedEntities.
     */
    private fun getSelectedEntitiesList(): List<EntityPsi> {
        val selectionResult = CustomEntityScopeDialog(project, persistenceUnit, this.selectedEntities)
            .showAndGetResult()
        if (selectionResult.isNotEmpty()) {
            this.selectedEntities = selectionResult
        }
        return selectionResult
    }

}
