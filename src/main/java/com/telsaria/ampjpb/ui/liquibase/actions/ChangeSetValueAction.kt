/*
 * Base for actions that set one value on every selected change set through a dialog. A subclass
 * supplies the input component in `getField` and writes its value into a model in `commit`.
 * `actionPerformed` builds the field once and shows it in a `FieldDialog`. Only after the dialog
 * is confirmed does it call `commit` for each selected `ChangeSetModel`, and then it resets the
 * selection.
 */
package com.telsaria.ampjpb.ui.liquibase.actions

import com.telsaria.ampjpb.ui.liquibase.ChangeLogPreviewDialog
import com.telsaria.ampjpb.ui.liquibase.ChangeLogTree
import com.telsaria.ampjpb.ui.liquibase.ChangeSetModel
import com.telsaria.ampjpb.ui.liquibase.FieldDialog
import com.telsaria.ampjpb.ui.liquibase.setPresentationEnabled
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import javax.swing.Icon
import javax.swing.JComponent

abstract class ChangeSetValueAction<T : JComponent>(val caption: String, icon: Icon) : AnAction(caption, caption, icon) {

    /**
     * Called once per invocation; the same instance is shown in the dialog and then passed to
     * every `commit` call.
     */
    abstract fun getField(tree: ChangeLogTree): T
    override fun actionPerformed(e: AnActionEvent) {
        val changeLogTree: ChangeLogTree = e.getData(ChangeLogPreviewDialog.CHANGE_LOG_TREE_KEY)!!
        val selectedNodes = changeLogTree.selectedNodes
        if (selectedNodes.isEmpty()) {
            return
        }
        val field = getField(changeLogTree)
        val dialog = FieldDialog(changeLogTree.project, caption, field)
        if (!dialog.showAndGet()) {
            return
        }
        for (selectedNode in selectedNodes) {
            // Selected nodes that do not hold a `ChangeSetModel` are skipped rather than failing
            // the whole batch.
            val changeSetModel = selectedNode.userObject as? ChangeSetModel ?: continue
            commit(changeSetModel, field)
        }
        val path = changeLogTree.selectionPath
        // Clearing and then restoring the same path makes the tree report a selection change, so
        // anything reading the selected change set sees the committed values.
        changeLogTree.selectionPath = null
        changeLogTree.selectionPath = path
    }

    abstract fun commit(changeSetModel: ChangeSetModel, field: T)
    override fun update(e: AnActionEvent) {
        val selectedNodes = e.getData(ChangeLogPreviewDialog.CHANGE_LOG_TREE_KEY)?.selectedNodes
        // Disabled when the tree is absent, nothing is selected, or any selected node is not a
        // change set.
        e.setPresentationEnabled(selectedNodes?.isNotEmpty() == true && selectedNodes.all { node ->
            node.userObject is ChangeSetModel
        })
    }

    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT
}
