/*
 * A dialog for choosing what to add to each build-system module: a tree of modules on the left
 * and, on the right, a details panel for the selected node. createCenterPanel builds the splitter,
 * and createMasterPanel fills the tree, which also assigns the shared tree field. The selection
 * listener then rebuilds the right side on every selection change. OK only closes the dialog when
 * at least one data-access node has a springDataType, and callers then read the result through
 * getNewDependencies.
 */
package com.telsaria.ampsbb.welcome.ui

import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.telsaria.ampsbb.model.dependency.BuildSystemModuleUtils
import com.telsaria.ampsbb.model.dependency.CandidateDependency
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.msg.SpringBundle.message
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.ui.JBSplitter
import com.intellij.ui.ScrollPaneFactory
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ui.components.BorderLayoutPanel
import com.intellij.util.ui.tree.TreeUtil
import java.awt.Dimension
import java.util.Collections
import javax.swing.Action
import javax.swing.JComponent
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.TreeNode

class AmplicodeConfigureDialog(
    project: Project,
) : HDialogWrapper(project) {

    /**
     * Assigned only in createMasterPanel, so getNewDependencies and doOKAction must not run before
     * the center panel is built.
     */
    private lateinit var tree: SpringModulesTree

    init {
        title = message("amplicode.configuration.title")
        // Relabels the OK button with the bundle's "configure" text; doOKAction below still
        // handles it.
        okAction.putValue(Action.NAME, SpringBundle.message("configure"))

        init()
    }

    override fun createCenterPanel(): JComponent {
        // Horizontal split with 40% of the width for the tree; the second component stays empty
        // until a node is selected.
        val splitter = JBSplitter(false, 0.4f)
        splitter.firstComponent = createMasterPanel(splitter)

        val layoutPanel = BorderLayoutPanel()
        layoutPanel.addToTop(panel {
            row {
                text(message("amplicode.configuration.dialog.description"))
            }
        })
        layoutPanel.addToCenter(splitter)
        layoutPanel.preferredSize = Dimension(900, 500)

        return layoutPanel
    }

    private fun createMasterPanel(splitter: JBSplitter): JComponent {
        // Sorting by module name keeps the tree order alphabetical regardless of collection order.
        val buildSystemModules = BuildSystemModuleUtils.collectBuildSystemModules(project)
            .sortedBy { it.module.name }
        tree = SpringModulesTree(project, buildSystemModules)
        // Registered before the initial selection below, so that selection already fills the right
        // pane.
        tree.addTreeSelectionListener {
            val selectionPath = tree.selectionPath
            if (selectionPath != null) {
                // Assumes every tree node is a DefaultMutableTreeNode; any other node type would
                // fail this cast.
                val selectedNode = selectionPath.lastPathComponent as DefaultMutableTreeNode
                splitter.secondComponent = createDetailsPanel(selectedNode)
            } else {
                // An empty selection clears the right pane.
                splitter.secondComponent = null
            }
        }
        tree.initModel()

        // Expands everything, then selects the root's first grandchild; if the root or its first
        // child has no children, the safe-call chain stops and nothing is selected.
        TreeUtil.expandAll(tree)
        (tree.myTreeModel.root as? DefaultMutableTreeNode)
            ?.getChildOrNull(0)
            ?.getChildOrNull(0)
            ?.let { it as? DefaultMutableTreeNode }
            ?.let { TreeUtil.selectInTree(it, true, tree) }
        return ScrollPaneFactory.createScrollPane(tree)
    }

    private fun createDetailsPanel(selectedNode: DefaultMutableTreeNode): JComponent {
        // Only data-access and API nodes get a form; admin UI and other nodes show just their
        // description text, or nothing.
        val nodePanel: JComponent? = when (selectedNode) {
            is SpringModulesTree.DataAccessNode -> DataAccessFormBuilder(selectedNode).build()
            is SpringModulesTree.ApiNode -> ApiFormBuilder(selectedNode).build()
            else -> null //do nothing
        }

        return panel {
            row {
                // Nodes without a description still get a row, with empty text.
                text(getDependencyDescription(selectedNode) ?: "")
            }
            nodePanel?.let {
                row {
                    this.cell(it)
                        .align(AlignX.FILL)
                }
            }
        }
    }

    private fun getDependencyDescription(treeNode: DefaultMutableTreeNode): String? {
        return when (treeNode) {
            is SpringModulesTree.DataAccessNode -> {
                message("spring.data.details.description")
            }

            is SpringModulesTree.ApiNode -> {
                message("api.details.description")
            }

            is SpringModulesTree.AdminUiNode -> {
                message("admin.ui.details.description")
            }

            else -> null
        }
    }

    fun getNewDependencies(): List<BuildDependency> {
        // Pairs each new dependency with the module node it came from; modules with none add
        // nothing to the result.
        return tree.getModuleNodes().flatMap { moduleNode ->
            extractNewDependencies(moduleNode).map { BuildDependency(moduleNode.buildSystemModule, it) }
        }
    }

    private fun extractNewDependencies(moduleNode: SpringModulesTree.ModuleNode): List<CandidateDependency> {
        // Only direct children that implement HasDependenciesNode are asked; deeper descendants
        // are not visited.
        return Collections.list(moduleNode.children())
            .filterIsInstance(SpringModulesTree.HasDependenciesNode::class.java)
            .flatMap { it.getNewDependencies() }
    }

    override fun doOKAction() {
        if (okAction.isEnabled) {
            // One data-access child with a non-null springDataType under any module node is enough
            // to pass.
            val hasSpringData = tree.getModuleNodes().any { moduleNode ->
                Collections.list(moduleNode.children())
                    .any { it is SpringModulesTree.DataAccessNode && it.springDataType != null }
            }

            if (!hasSpringData) {
                Messages.showWarningDialog(
                    project,
                    message("spring.data.dependency.not.added.message"),
                    message("spring.data.dependency.not.added.title")
                )
                // Returning here keeps the dialog open so the user can choose a data type.
                return
            }

            // Closes directly with OK_EXIT_CODE instead of delegating to the base doOKAction.
            close(OK_EXIT_CODE)
        }
    }

    private fun TreeNode.getChildOrNull(index: Int): TreeNode? {
        // Bounds check so out-of-range indexes give null, e.g. index 0 on a node with childCount
        // 0.
        return if (index >= 0 && index < this.childCount) {
            this.getChildAt(index)
        } else {
            null
        }
    }
}
