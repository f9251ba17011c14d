/*
 * Shows a Terraform navigation tree in a panel with an expand/collapse toolbar and remembers the
 * panel's size per project. The given tree structure is wrapped in an async structure model whose
 * lifetime is tied to this panel. When the tree is built, it expands element nodes in full view
 * mode and any auto-expanded nodes. Enter and double-click both run
 * navigateToSourceActionCallback, which the owner sets after construction. The selected
 * navigatable nodes are exposed to actions through the data snapshot, and external nodes are
 * tinted yellow.
 */
package com.telsaria.ampintellij.terraform.hcl.navigation

import com.telsaria.ampintellij.terraform.hcl.navigation.nodes.TFNavigationElementNode
import com.telsaria.ampintellij.terraform.hcl.navigation.nodes.TFNavigationNode
import com.telsaria.ampintellij.ui.structure.AutoExpandedNode
import com.telsaria.ampintellij.ui.structure.ChildNodesAutoExpandListener
import com.intellij.ide.CommonActionsManager
import com.intellij.ide.DefaultTreeExpander
import com.intellij.ide.util.treeView.AbstractTreeStructure
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.UiDataProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.DimensionService
import com.intellij.pom.Navigatable
import com.intellij.ui.FileColorManager
import com.intellij.ui.ScrollPaneFactory
import com.intellij.ui.TreeSpeedSearch
import com.intellij.ui.components.JBPanel
import com.intellij.ui.tree.AsyncTreeModel
import com.intellij.ui.tree.StructureTreeModel
import com.intellij.ui.tree.TreeVisitor
import com.intellij.ui.treeStructure.Tree
import com.intellij.util.EditSourceOnDoubleClickHandler
import com.intellij.util.EditSourceOnEnterKeyHandler
import com.intellij.util.ui.tree.TreeUtil
import java.awt.BorderLayout
import java.awt.Color
import java.awt.Dimension
import javax.swing.JPanel
import javax.swing.tree.TreePath

class TFNavigationView(
    private val project: Project,
    treeStructure: AbstractTreeStructure
) : JBPanel<TFNavigationView>(BorderLayout()), Disposable.Default, UiDataProvider
{
    private val dimensionService = DimensionService.getInstance()

    // This must be declared before init, because the toolbar built there targets this tree; the
    // key handlers read the callback only when fired, so its later declaration is fine.
    val tree = createTree(treeStructure)
    // Starts as a no-op, so Enter or double-click does nothing until a caller replaces it.
    var navigateToSourceActionCallback: () -> Unit = {}

    init {
        preferredSize = treeSize
        tree.size = treeSize

        add(createToolbarPanel(), BorderLayout.NORTH)
        add(ScrollPaneFactory.createScrollPane(tree, true), BorderLayout.CENTER)
    }

    // Stores the panel's current size under a project-scoped key, and treeSize reads it back the
    // next time a view is built.
    fun saveSize() {
        dimensionService.setSize(treeSizeKey, size, project)
    }

    // Falls back to 350 by 300 when no size has been saved.
    private val treeSize: Dimension
        get() = dimensionService.getSize(treeSizeKey, project) ?: Dimension(TREE_PREF_WIDTH, PREF_HEIGHT)

    private fun createTree(treeStructure: AbstractTreeStructure): Tree {
        // Passing this as parent disposes both models together with the view.
        val treeModel = AsyncTreeModel(StructureTreeModel(treeStructure, this), this)
        val navigationTree = object : Tree(treeModel) {
            override fun getFileColorForPath(path: TreePath): Color? {
                val node = TreeUtil.getAbstractTreeNode(path.lastPathComponent) as? TFNavigationNode
                val external = node?.external ?: false
                if (external) {
                    return FileColorManager.getInstance(project).getColor("Yellow")
                }
                return null
            }

            // Enables file colors for this tree so that the getFileColorForPath override takes
            // effect.
            override fun isFileColorsEnabled(): Boolean = true
        }
        navigationTree.isHorizontalAutoScrollingEnabled = false

        EditSourceOnEnterKeyHandler.install(navigationTree) { navigateToSourceActionCallback() }
        EditSourceOnDoubleClickHandler.install(navigationTree) { navigateToSourceActionCallback() }

        TreeSpeedSearch.installOn(navigationTree)
        ChildNodesAutoExpandListener.installOn(navigationTree)
        // An element node in FULL view mode, or any AutoExpandedNode, is expanded and its children
        // are visited; element nodes in other modes and all other nodes stay collapsed.
        TreeUtil.promiseExpand(navigationTree) { path ->
            when (val obj = TreeUtil.getLastUserObject(path)) {
                is TFNavigationElementNode<*> ->
                    if (obj.viewMode == TFNavigationElementNode.ViewMode.FULL) TreeVisitor.Action.CONTINUE else TreeVisitor.Action.SKIP_CHILDREN

                is AutoExpandedNode ->
                    TreeVisitor.Action.CONTINUE

                else -> TreeVisitor.Action.SKIP_CHILDREN
            }
        }

        return navigationTree
    }

    private fun createToolbarPanel(): JPanel {
        val group = DefaultActionGroup()
        val toolbar = ActionManager.getInstance().createActionToolbar("TFNavigation", group, true)
        toolbar.targetComponent = tree

        val commonActionsManager = CommonActionsManager.getInstance()
        // The function reference reads tree each time the expand or collapse action runs.
        val treeExpander = DefaultTreeExpander(::tree)
        group.add(commonActionsManager.createExpandAllAction(treeExpander, tree))
        group.add(commonActionsManager.createCollapseAllAction(treeExpander, tree))

        val panel = JPanel(BorderLayout())
        panel.add(toolbar.component, BorderLayout.WEST)
        return panel
    }

    override fun uiDataSnapshot(sink: DataSink) {
        // Computed only when requested; selected objects that are not Navigatable are dropped, so
        // an empty or non-navigable selection gives an empty array.
        sink.lazy(CommonDataKeys.NAVIGATABLE_ARRAY) {
            TreeUtil.collectSelectedUserObjects(tree)
                .filterIsInstance<Navigatable>()
                .toTypedArray()
        }
    }

    companion object {
        const val TREE_PREF_WIDTH = 350
        const val PREF_HEIGHT = 300
        private const val treeSizeKey = "ADT_TF_NAVIGATION_TREE_SIZE"
    }
}
