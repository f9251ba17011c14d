/*
 * Toolbar button that unchecks the whole delegate methods tree. It clears each child of the root
 * and, for group nodes, each of their children. It then reloads the model and expands every row
 * again.
 */
package com.telsaria.ampsbb.delegate.ui

import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.ui.AnActionButton
import com.intellij.ui.treeStructure.Tree
import com.intellij.util.ui.tree.TreeUtil
import javax.swing.tree.DefaultTreeModel

class UnselectAllAction(private val tree: Tree) : AnActionButton(EntityResourceBundle.message("ViewPropertiesPanel.unselectAll"), AllIcons.Actions.Unselectall) {
  override fun actionPerformed(e: AnActionEvent) {
    // Requires a DelegateMethodsCheckBoxTree whose model is a DefaultTreeModel rooted at a
    // RootCheckedTreeNode; any other tree fails these casts.
    val model = (tree as DelegateMethodsCheckBoxTree).model as DefaultTreeModel
    (model.root as DelegateMethodsCheckBoxTree.RootCheckedTreeNode).childNodes.forEach { child ->
      child.let {
        it.isChecked = false
        if (it is DelegateMethodsCheckBoxTree.GroupCheckedTreeNode) {
          it.childNodes.forEach { it.isChecked = false }
        }
      }
    }
    // reload() fires a structure change that collapses the tree, so expandAll restores the fully
    // expanded view.
    model.reload()
    TreeUtil.expandAll(tree)
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }
}
