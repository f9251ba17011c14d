/*
 * Shows a warning that the chosen persistence unit has no entities, and lets the user proceed,
 * cancel, or switch to editing that unit. The constructor sets the title before calling init(),
 * which builds the dialog from createActions and createCenterPanel. The edit action reads the unit
 * currently selected in persistenceUnitField.field.
 */
package com.telsaria.ampjpb.liquibase.action

import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.telsaria.ampintellij.ui.selectedItemTyped
import com.telsaria.ampjpb.liquibase.PersistenceUnitField
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.entity.PersistenceUnitEditorDialog
import com.intellij.util.ui.HTMLEditorKitBuilder
import com.intellij.util.ui.JBUI
import java.awt.event.ActionEvent
import javax.swing.Action
import javax.swing.JComponent
import javax.swing.JEditorPane

class PersistenceUnitValidationDialog(val persistenceUnitField: PersistenceUnitField)
    : HDialogWrapper(persistenceUnitField.project) {

    init {
        title = EntityResourceBundle.message("PersistenceUnitValidationDialog.title")
        init()
    }

    override fun createActions(): Array<Action> {
        val actions = ArrayList<Action>()

        val editPUAction = object : DialogWrapperAction(EntityResourceBundle.message("PersistenceUnitEditor.edit.title")) {
            override fun doAction(e: ActionEvent?) {
                // Closes with exit code 0, the value DialogWrapper uses for OK, so this warning is
                // gone before the editor opens on the field's selected item.
                this@PersistenceUnitValidationDialog.close(0)
                PersistenceUnitEditorDialog(persistenceUnitField.project,
                        persistenceUnitField.field.selectedItemTyped).show()
            }
        }

        actions.add(editPUAction)

        // Reuses the built-in OK action and only relabels it, so pressing it still closes the
        // dialog as OK.
        val okAction = okAction
        okAction.putValue(Action.NAME,
                EntityResourceBundle.message("PersistenceUnitValidationDialog.proceed"))

        actions.add(okAction)
        actions.add(cancelAction)
        return actions.toTypedArray()
    }

    override fun createCenterPanel(): JComponent {
        // Read-only, transparent and borderless, so the HTML message reads as dialog text rather
        // than as an input field.
        val pane = JEditorPane().apply {
            editorKit = HTMLEditorKitBuilder.simple()
            isEditable = false
            isOpaque = false
            border = null
            margin = JBUI.emptyInsets()
        }
        pane.text = EntityResourceBundle.message("pu.without.entities.error")

        return pane.apply {
            preferredSize = JBUI.size(600, 50)
        }
    }
}
