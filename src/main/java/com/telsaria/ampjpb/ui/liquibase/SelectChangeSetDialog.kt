/*
 * Adds a second combo box to the inherited changelog dialog, listing the change-set nodes found
 * under each changelog node from getChangeLogNodes() and ending with the NEW_CHANGE_SET string.
 * Choosing NEW_CHANGE_LOG in the inherited changelog field sets this field to NEW_CHANGE_SET and
 * disables it. Callers read the choice back through changeSetNode.
 */
package com.telsaria.ampjpb.ui.liquibase

import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.ui.SimpleTextAttributes
import com.intellij.util.ui.FormBuilder
import javax.swing.JList
import javax.swing.tree.DefaultMutableTreeNode

open class SelectChangeSetDialog(
    project: Project,
    tree: ChangeLogTree
) : SelectChangeLogDialog(project, tree) {

    /**
     * Typed Any because it holds both tree nodes and the NEW_CHANGE_SET string.
     */
    lateinit var changeSetField: ComboBox<Any>

    init {
        title = LiquibaseResourceBundle.message("choose.change.set")
    }

    override fun createFormBuilder(): FormBuilder {
        // changeSetField is assigned only further down, so this lateinit field must not be read
        // before that assignment; the listener reads it only when the changelog selection changes.
        changeLogField.addActionListener {
            val selectedItem = changeLogField.selectedItem
            if (selectedItem == NEW_CHANGE_LOG) {
                changeSetField.selectedItem = NEW_CHANGE_SET
            }
            changeSetField.isEnabled = selectedItem != NEW_CHANGE_LOG
        }

        changeSetField = ComboBox()
        for (changeLogNode in getChangeLogNodes()) {
            val changeSetNodes =
                changeLogNode.getChildrenNodeByUserObjectType(ChangeSetModel::class.java)
            for (changeSetNode in changeSetNodes) {
                changeSetField.addItem(changeSetNode)
            }
        }
        // The placeholder is added after all real change sets, so it is always the last entry.
        changeSetField.addItem(NEW_CHANGE_SET)

        changeSetField.renderer = object : ChangeLogCellRender() {
            override fun customizeCellRenderer(
                list: JList<out Any>,
                value: Any?,
                index: Int,
                selected: Boolean,
                hasFocus: Boolean
            ) {
                super.customizeCellRenderer(list, value, index, selected, hasFocus)
                // Values that are not change-set nodes, such as the placeholder string, keep only
                // what the base renderer drew.
                val node = (value as? DefaultMutableTreeNode)?.userObject
                val changeSetModel = node as? ChangeSetModel ?: return
                append(changeSetModel.id)
                val changeSetPresentable = getChangeSetPresentable(value as DefaultMutableTreeNode)
                if (changeSetPresentable != null) {
                    append(changeSetPresentable, SimpleTextAttributes.GRAYED_ATTRIBUTES)
                }
            }
        }
        return super.createFormBuilder()
            .addLabeledComponent(LiquibaseResourceBundle.title("change.set"), changeSetField)
    }

    /**
     * Builds a grey suffix from the first ChangeModel child only, e.g. presentableName "Add
     * column" and tagName "addColumn" give " Add column:addColumn". A change set with no change
     * children gets null, and no suffix is shown.
     */
    private fun getChangeSetPresentable(node: DefaultMutableTreeNode): String? {
        val changeNode =
            node.getChildrenNodeByUserObjectType(ChangeModel::class.java).firstOrNull()
        return if (changeNode != null) {
            val changeModel = changeNode.userObject as ChangeModel
            " " + changeModel.presentableName + ":" + changeModel.tagName
        } else {
            null
        }
    }

    /**
     * Null when the placeholder string is selected or nothing is selected.
     */
    val changeSetNode: DefaultMutableTreeNode?
        get() {
            return changeSetField.selectedItem as? DefaultMutableTreeNode
        }

    companion object {
        const val NEW_CHANGE_SET = "New Change Set"
        const val NEW_CHANGE_LOG = "New Changelog"
    }
}
