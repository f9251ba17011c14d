/*
 * Shows an entity's listeners as a group row in the property table, with one child row per
 * listener, and supplies the add button that attaches a new listener. The child rows are built
 * once, at construction, from the entity's current listener list. The button action only writes
 * the new listener into the class source through the entity writer and adds no child row itself.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampintellij.ui.ptable.PTableGroupImpl
import com.telsaria.ampintellij.ui.toolwindow.palette.ItemWithActionButton
import com.telsaria.ampintellij.util.swing.SFieldWithActions
import com.telsaria.ampjpb.action.creation.entity.EntityListenerDialog
import com.telsaria.ampjpb.backend.ed.EntityWriter
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import javax.swing.Icon

class EntityListenersGroupItem(val project: Project, val model: EntityPsi)
    : PTableGroupImpl(MainResourceBundle.message("entity.listeners")), ItemWithActionButton {

    init {
        for (listener in model.entityListeners) {
            addChild(EntityListenerAttributeItem(project, model, listener))
        }
    }

    /**
     * Column 0 is read-only, and every later column reports as editable.
     */
    override fun isEditable(col: Int): Boolean {
        return col > 0
    }

    override fun getButtonAction(): SFieldWithActions.FieldAction {
        return object : SFieldWithActions.FieldAction(getActionId(), getActionDescription(), getButtonIcon()) {
            override fun actionPerformed(e: AnActionEvent) {
                // A null dialog result ends the action before any write command starts.
                val psiClass = EntityListenerDialog(model).showAndGetResult() ?: return
                // Source edits must run inside a write command, which also makes the addition a
                // single undoable step.
                WriteCommandAction.runWriteCommandAction(project) {
                    EntityWriter.getInstance(model.psiClass).addEntityListener(model.psiClass, psiClass.qualifiedName!!)
                }
            }
        }
    }

    override fun getButtonIcon(): Icon = AllIcons.General.Add

    override fun getActionId(): String = EntityResourceBundle.message("add")

    override fun getActionDescription(): String = EntityResourceBundle.message("add.listener")
}
