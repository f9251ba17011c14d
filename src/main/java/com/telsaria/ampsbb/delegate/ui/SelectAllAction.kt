/*
 * Toolbar button that marks nodes of a DelegateMethodsCheckBoxTree as checked, then reloads its
 * model and expands every row. Only two levels are visited: the root's children and, for group
 * nodes, their children.
 */
package com.telsaria.ampsbb.delegate.ui

import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.ui.AnActionButton
import com.intellij.ui.treeStructure.Tree
import com.intellij.util.ui.tree.TreeUtil
import javax.swing.JTree
import javax.swing.tree.DefaultTreeModel

class SelectAllAction(private val tree: Tree) : AnActionButton(EntityResourceBundle.message("ViewPropertiesPanel.selectAll"), AllIcons.Actions.Selectall) {

    override fun actionPerformed(e: AnActionEvent) {
        (tree as DelegateMethodsCheckBoxTree).model.run {
            val myModel = this as DefaultTreeModel
            (root as DelegateMethodsCheckBoxTree.RootCheckedTreeNode).childNodes.forEach {
                it.apply {
                    isChecked = true
                    if (it is DelegateMethodsCheckBoxTree.GroupCheckedTreeNode) {
                        it.childNodes.forEach {
                            it.apply {
                                isChecked = true
                            }
                        }
                    }
                }
            }
            // Reload fires a structure change so renderers show the new checks; this collapses
            // rows, hence expandAll afterwards.
            myModel.reload()
            TreeUtil.expandAll(tree as JTree)
        }
    }

    override fun getActionUpdateThread() = ActionUpdateThread.BGT
}
