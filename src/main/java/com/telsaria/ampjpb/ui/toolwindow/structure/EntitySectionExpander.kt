/*
 * When a structure-view node whose user object is an AbstractEntitySection is selected, gathers
 * the tree paths of that node's DefaultMutableTreeNode children and expands them. The selection
 * handling runs at once, while loading and expanding are deferred to a later invokeLater turn.
 * Both parts share the selected path and the collected child paths. The async model is first asked
 * to walk down to the selected node, and the children are expanded only after that walk is
 * processed.
 */
package com.telsaria.ampjpb.ui.toolwindow.structure

import com.telsaria.ampintellij.ui.structure.HProjectViewPane
import com.telsaria.ampintellij.ui.structure.StructureViewNodeSelectionListener
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.AbstractEntitySection
import com.intellij.openapi.application.ApplicationManager
import com.intellij.ui.tree.AsyncTreeModel
import com.intellij.ui.tree.TreeVisitor
import com.intellij.util.ui.tree.TreeUtil

import java.util.ArrayList

import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.TreePath

class EntitySectionExpander : StructureViewNodeSelectionListener {

    override fun afterNodeSelected(pane: HProjectViewPane) {
        val entitySelectedPath = pane.selectedPath
        val entitySelectedNode = entitySelectedPath
            ?.lastPathComponent as? DefaultMutableTreeNode ?: return
        val userObject = TreeUtil.getUserObject(entitySelectedNode)
        if (userObject !is AbstractEntitySection) return
        val toSelectPaths = ArrayList<TreePath>()
        val children = entitySelectedNode.children()
            .asSequence()
            .filter { it is DefaultMutableTreeNode }
            .toList()
        children.forEach {
            val path = (it as DefaultMutableTreeNode).path
            path?.let { p -> toSelectPaths += TreePath(p) }
        }
        // A section with no child nodes has nothing to expand, so no deferred work is scheduled.
        if (toSelectPaths.isEmpty()) return
        ApplicationManager.getApplication().invokeLater {
            val model = pane.tree.model
            if (model !is AsyncTreeModel) return@invokeLater
            // Load only the selected entity's branch before expanding its children
            val promise = model.accept({
                // TreePath.isDescendant is true when the visited path is an ancestor of the
                // selected path, so the walk follows only the route to it and skips every
                // sibling's children.
                if (it.isDescendant(entitySelectedPath) || it == entitySelectedPath) {
                    TreeVisitor.Action.CONTINUE
                } else {
                    TreeVisitor.Action.SKIP_CHILDREN
                }
            }, true)
            // onProcessed runs whether the visit succeeded or failed, so expansion is attempted in
            // both cases.
            promise.onProcessed {
                toSelectPaths.forEach { p -> pane.tree.expandPath(p) }
            }
        }
    }
}
