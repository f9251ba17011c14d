/*
 * Subclasses fill the tree by calling createModel, which swaps the model's root for the one their
 * getRootNode builds. expandGroup and expandFirstNode only work once that root is in place.
 * Selection, key and double-click events from the tree are forwarded to the open hooks, and
 * installSpeedSearch and toolPanel are set up on demand. Nothing is sorted unless a subclass calls
 * sortNodeChildrenRecursive on its nodes.
 */
package com.telsaria.ampsbb.palette.bean.event

import com.intellij.ide.CommonActionsManager
import com.intellij.ide.DefaultTreeExpander
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.ui.TreeSpeedSearch
import com.intellij.ui.treeStructure.Tree
import com.intellij.util.ui.tree.TreeUtil
import java.awt.event.KeyAdapter
import java.awt.event.KeyEvent
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JComponent
import javax.swing.event.TreeSelectionEvent
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeModel
import javax.swing.tree.TreeCellRenderer
import javax.swing.tree.TreePath

/**
 * A tree of items to choose from, grouped under a hidden root, with a speed search and an
 * expand/collapse toolbar. Subclasses build the nodes from the items (getRootNode), render them and
 * react to selection, Enter and double clicks. Nodes that are ChooseClassStep.SortableNode are
 * sorted and found by their name.
 */
abstract class TreeChooser<T>(protected val expandedGroup: String? = null) {

    /**
     * A node of the chooser; the speed search matches any of its matching parts. The parent given
     * is the node it is meant for: the subclass adds it there.
     */
    open class Node(parent: DefaultMutableTreeNode? = null) : DefaultMutableTreeNode() {
        /**
         * Empty by default, so the speed search gives such a node "" and never matches it.
         */
        open fun getSpeedSearchMatchingParts(): List<String?> = emptyList()
    }

    class RootNode : Node()

    /**
     * The hidden root lets the groups show as top-level nodes, and the root handles let those
     * groups be expanded.
     */
    val tree: Tree = Tree(DefaultTreeModel(RootNode())).apply {
        isRootVisible = false
        showsRootHandles = true
    }

    var selectionMode: Int
        get() = tree.selectionModel.selectionMode
        set(value) {
            tree.selectionModel.selectionMode = value
        }

    /**
     * The toolbar above the tree, built from createActionsGroup on first use.
     */
    val toolPanel: JComponent by lazy {
        // Lazy, so an overridden createActionsGroup is used on first access. The tree is the
        // target, so expand and collapse act on it.
        ActionManager.getInstance().createActionToolbar("TreeChooser", createActionsGroup(), true)
            .also { it.targetComponent = tree }
            .component
    }

    init {
        // Read while the base class is being constructed. The default treeCellRenderer returns the
        // tree's own renderer, so nothing changes unless a subclass overrides it.
        tree.cellRenderer = treeCellRenderer
        tree.addTreeSelectionListener { selectionChanged(it) }
        tree.addKeyListener(object : KeyAdapter() {
            override fun keyPressed(e: KeyEvent) = this@TreeChooser.keyPressed(e)
        })
        tree.addMouseListener(object : MouseAdapter() {
            override fun mouseClicked(e: MouseEvent) {
                // Only double clicks reach the hook, and the event is consumed only when the hook
                // reports that it handled it.
                if (e.clickCount == 2 && onDoubleClick(e)) e.consume()
            }
        })
    }

    /**
     * createModel passes a mutable copy of its list, so a subclass may remove items while building
     * without touching the caller's list.
     */
    abstract fun getRootNode(items: MutableCollection<out T>): RootNode

    /**
     * Replaces the tree's nodes with ones built from the items.
     */
    fun createModel(items: List<T>) {
        (tree.model as DefaultTreeModel).setRoot(getRootNode(items.toMutableList()))
    }

    fun installSpeedSearch() {
        // A Node's non-null parts are joined with spaces, e.g. ["UserService", null, "service"]
        // gives "UserService service". Any other kind of path end gives "".
        TreeSpeedSearch.installOn(tree, true) { path: TreePath ->
            (path.lastPathComponent as? Node)?.getSpeedSearchMatchingParts()?.filterNotNull()?.joinToString(" ") ?: ""
        }
    }

    /**
     * Expands and selects the top-level node with that name; nothing happens when there is none.
     */
    fun expandGroup(group: String) {
        val root = tree.model.root as DefaultMutableTreeNode
        // Only the root's direct children are searched, and the first one with a matching name is
        // used.
        val node = root.children().asSequence()
            .firstOrNull { (it as? ChooseClassStep.SortableNode)?.name == group } as? DefaultMutableTreeNode ?: return
        val path = TreePath(node.path)
        tree.expandPath(path)
        tree.selectionPath = path
        tree.scrollPathToVisible(path)
    }

    fun expandFirstNode() {
        val root = tree.model.root as DefaultMutableTreeNode
        if (root.childCount == 0) return
        tree.expandPath(TreePath((root.getChildAt(0) as DefaultMutableTreeNode).path))
    }

    open fun createActionsGroup(): DefaultActionGroup {
        val expander = DefaultTreeExpander(tree)
        val actionsManager = CommonActionsManager.getInstance()
        return DefaultActionGroup(
            actionsManager.createExpandAllAction(expander, tree),
            actionsManager.createCollapseAllAction(expander, tree)
        )
    }

    /**
     * Sorts the children of every node by name; nodes that are not SortableNode keep their place
     * after the sorted ones.
     */
    protected fun sortNodeChildrenRecursive(node: DefaultMutableTreeNode) {
        val children = node.children().asSequence().map { it as DefaultMutableTreeNode }.toList()
        // SortableNodes come first, because false sorts before true, and are ordered by
        // lower-cased name: e.g. "beta" and "Alpha" become "Alpha", "beta". The sort is stable, so
        // the other nodes keep their order.
        val sorted = children.sortedWith(compareBy<DefaultMutableTreeNode>({ it !is ChooseClassStep.SortableNode },
            { (it as? ChooseClassStep.SortableNode)?.name?.lowercase() }))
        // Children are detached and re-added in sorted order directly on the nodes, without firing
        // any tree-model events.
        node.removeAllChildren()
        sorted.forEach {
            node.add(it)
            sortNodeChildrenRecursive(it)
        }
    }

    open fun keyPressed(e: KeyEvent) {}

    /**
     * True when the double click was handled.
     */
    open fun onDoubleClick(e: MouseEvent): Boolean = false

    open fun selectionChanged(e: TreeSelectionEvent) {}

    open val treeCellRenderer: TreeCellRenderer
        get() = tree.cellRenderer
}
