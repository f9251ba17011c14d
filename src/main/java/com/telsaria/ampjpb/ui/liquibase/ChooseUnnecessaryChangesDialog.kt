/*
 * Asks the user which of the given change nodes to remove, with each node wrapped as a row of the
 * checkbox table under an explanatory label and the OK button relabelled for removal. After the
 * dialog closes, getUnnecessaryChangeNodes returns the nodes whose boxes were ticked, in table
 * order.
 */
package com.telsaria.ampjpb.ui.liquibase

import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.VerticalLayoutPanel
import com.intellij.openapi.project.Project

import javax.swing.Action
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.tree.DefaultMutableTreeNode

class ChooseUnnecessaryChangesDialog(project: Project, val changeNodes: List<DefaultMutableTreeNode>) :
    HDialogWrapper(project) {

    private val chooseChangeNodeTable = ChooseChangeNodeTable()

    init {
        okAction.putValue(Action.NAME, LiquibaseResourceBundle.message("remove.selected"))
        title = LiquibaseResourceBundle.message("unnecessary.changes.detected")
        // The table field is declared above this block, so it already exists when init() builds
        // the dialog's panels.
        init()
    }

    /**
     * Unticked rows are dropped, and each kept row is unwrapped back to its tree node.
     */
    fun getUnnecessaryChangeNodes(): List<DefaultMutableTreeNode> =
        chooseChangeNodeTable.listTableModel.items.filter { it.isSelected }.map { it.changeNode }


    override fun createCenterPanel(): JComponent {
        chooseChangeNodeTable.listTableModel.run {
            // Replaces the model's rows with fresh wrappers, one per given node, in the same
            // order.
            items = changeNodes.map { ChangeNodeInfo(it) }
        }
        return VerticalLayoutPanel().apply {
            add(
                JLabel(
                    LiquibaseResourceBundle.message("unnecessary.changes.detected.description")
                )
            )
            add(chooseChangeNodeTable)
        }
    }


}
