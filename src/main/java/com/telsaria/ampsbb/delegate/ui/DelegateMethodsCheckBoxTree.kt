/*
 * Shows delegate methods as a check-box tree and reports each method's checked state to registered
 * listeners. The top level holds method nodes and per-group nodes. updateMethodsToDelegate
 * rebuilds every node from a method collection; the root and each group keep full lists of their
 * nodes, and filtering only changes which of those are attached to the Swing tree. Checked state
 * lives on the node objects, so getCheckedMethods still sees methods hidden by the filter, while
 * setChecked and setCheckedGroup walk only the attached nodes.
 */
package com.telsaria.ampsbb.delegate.ui

import com.telsaria.ampsbb.delegate.model.DelegateMethod
import com.telsaria.ampsbb.delegate.model.DelegateStep
import com.telsaria.ampsbb.delegate.model.MethodGroup
import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.CheckboxTree
import com.intellij.ui.CheckboxTreeBase
import com.intellij.ui.CheckboxTreeListener
import com.intellij.ui.CheckedTreeNode
import com.intellij.ui.FilterComponent
import com.intellij.ui.TreeSpeedSearch
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.components.BorderLayoutPanel
import com.intellij.util.ui.tree.TreeUtil

import java.util.Locale

import javax.swing.JComponent
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeModel
import javax.swing.tree.MutableTreeNode
import javax.swing.tree.TreePath
import javax.swing.tree.TreeSelectionModel

/**
 * Single-selection tree with a hidden root; checking, selecting and validating look nodes up in
 * state that updateMethodsToDelegate builds.
 */
class DelegateMethodsCheckBoxTree(checkPolicy: CheckboxTreeBase.CheckPolicy)
    : CheckboxTree(SelectableTreeRenderer(), null, checkPolicy), Disposable {

    private val methodsToDelegate = mutableListOf<DelegateMethod>()
    /**
     * Finds a method's current node for selection and validation; rebuilt together with the tree,
     * so nodes from an earlier build are not found here.
     */
    private val methodNodes = mutableMapOf<DelegateMethod, MethodCheckedTreeNode>()
    /**
     * Called from MethodCheckedTreeNode.setChecked on every check change, and emptied on dispose.
     */
    private val listeners = mutableListOf<(DelegateMethod, isSelect: Boolean) -> Unit>()

    init {
        setShowsRootHandles(true)
        isRootVisible = false
        selectionModel.selectionMode = TreeSelectionModel.SINGLE_TREE_SELECTION

        // A fresh root with no children; the tree stays empty until updateMethodsToDelegate adds
        // nodes.
        val model = DefaultTreeModel(RootCheckedTreeNode())
        this.model = model
        model.reload()

        addCheckboxTreeListener(object : CheckboxTreeListener {
            override fun nodeStateChanged(node: CheckedTreeNode) {
                // Only unchecking cascades upward; checking a node here does not check its parent.
                if (!node.isChecked) {
                    uncheckParentsRecursively(node)
                }
            }

            // Unchecks the parent once none of its children remain checked
            private fun uncheckParentsRecursively(node: CheckedTreeNode) {
                // True only when the parent exists and none of its children is checked; e.g. a
                // group whose last checked method is cleared becomes unchecked, then the root is
                // tested the same way and ends the walk, since it has no parent.
                if (node.parent?.children()?.toList()?.none { (it as? CheckedTreeNode)?.isChecked == true } == true) {
                    node.parent?.let {
                        val parent = it as? CheckedTreeNode ?: return
                        parent.isChecked = false
                        uncheckParentsRecursively(parent)
                    }
                }
            }
        })
    }

    /**
     * Reads the full node lists rather than the attached children, so checked methods hidden by
     * the current filter are still returned, in top-level order with each group's sorted methods
     * in place.
     */
    fun getCheckedMethods(): List<DelegateMethod> {
        val root = (model.root as RootCheckedTreeNode)
        return root.childNodes
                .flatMap { node ->
                    if (node is GroupCheckedTreeNode) {
                        node.childNodes
                    } else {
                        // Top-level nodes that are neither groups nor method nodes become null and
                        // are dropped by filterNotNull.
                        listOf(node as? MethodCheckedTreeNode)
                    }
                }
                .filterNotNull()
                .filter { it.isChecked }
                .map { it.delegateMethod }
                .toList()
    }

    override fun installSpeedSearch() {
        // Method nodes are searched by method name and other plain nodes by a String user object;
        // a group whose group object is not a String gives null and is not matched by text.
        TreeSpeedSearch.installOn(this, true) { treePath ->
            when (val treeNode = treePath.lastPathComponent) {
                is MethodCheckedTreeNode -> treeNode.delegateMethod.name
                is DefaultMutableTreeNode -> treeNode.userObject as? String
                else -> null
            }
        }
    }

    /**
     * Select-all and unselect-all actions go on the left, and the filter field fills the rest.
     */
    fun createDecoratorPanel(): JComponent {
        val actionGroup = DefaultActionGroup()
        actionGroup.add(SelectAllAction(this))
        actionGroup.add(UnselectAllAction(this))
        val decorator = ActionManager.getInstance()
                .createActionToolbar("JmixTreeChooserToolPanel", actionGroup, true)

        val panel = BorderLayoutPanel()
        panel.addToLeft(decorator.component)
        panel.addToCenter(MyFilterComponent(this))
        decorator.setTargetComponent(panel)
        return panel
    }

    /**
     * Matches methods by name only, so every overload sharing a name in the list is set too.
     */
    fun setChecked(methods: List<DelegateMethod>, isChecked: Boolean) {
        setChecked(model.root as DefaultMutableTreeNode, methods, isChecked)
    }

    /**
     * Touches only the group node and its currently attached method nodes, so children hidden by
     * the filter keep their state; does nothing if no attached group equals methodGroup.
     */
    fun setCheckedGroup(methodGroup: MethodGroup, isChecked: Boolean) {
        val node = (model.root as DefaultMutableTreeNode)
                .children()
                .toList()
                .filterIsInstance<GroupCheckedTreeNode>()
                .find { it.group == methodGroup }
        if (node != null) {
            node.isChecked = isChecked
            node.children().toList().forEach {
                (it as? CheckedTreeNode)?.isChecked = isChecked
            }
        }
    }

    /**
     * Walks the attached subtree depth first, expanding each visited node; a matched method node's
     * change reaches the listeners through its setChecked override, while group check boxes are
     * not recomputed here.
     */
    private fun setChecked(node: DefaultMutableTreeNode, methods: List<DelegateMethod>, isChecked: Boolean) {
        expandPath(TreePath(node.path))
        node.children().toList().forEach { child ->
            if (child is MethodCheckedTreeNode) {
                if (methods.any { it.name == child.delegateMethod.name }) {
                    child.isChecked = isChecked
                }
            }
            val childNode = child as DefaultMutableTreeNode
            if (childNode.childCount != 0) {
                setChecked(childNode, methods, isChecked)
            }
        }
    }

    /**
     * A null method clears the selection and then stops at the map lookup, which finds nothing for
     * null; a method with no node leaves the selection unchanged.
     */
    fun setSelected(method: DelegateMethod?) {
        if (method == null) {
            selectionPath = null
        }
        val node = methodNodes[method] ?: return
        val treePath = TreePath(node.path)
        selectionPath = treePath
    }

    /**
     * Discards and recreates the nodes, the method-to-node map and both root lists, so earlier
     * checked state and validation info are not carried over.
     */
    fun updateMethodsToDelegate(methods: Collection<DelegateMethod>) {
        val myModel = model as DefaultTreeModel
        val mySelectionPath = selectionPath
        (myModel.root as RootCheckedTreeNode).apply {
            removeAllChildren()
            childNodes.clear()
        }
        methodsToDelegate.clear()
        methodNodes.clear()
        methodsToDelegate.addAll(methods)

        // Methods sharing a group go under one group node, and methods with a null group go
        // directly under the root; groups appear in the order of their first method in the input.
        val groupedMethods = methodsToDelegate.groupBy { it.group }
        groupedMethods.forEach { (group, methods) ->
            val nodes = methods.sorted().map { MethodCheckedTreeNode(it).also { methodNodes[it.delegateMethod] = it } }
            if (group != null) {
                (myModel.root as RootCheckedTreeNode).add(GroupCheckedTreeNode(group, nodes))
            } else {
                nodes.forEach { (myModel.root as RootCheckedTreeNode).add(it) }
            }
        }

        (myModel.root as RootCheckedTreeNode).filterNodes(null)
        // filterNodes(null) above attaches every stored node, so the reload shows the full tree
        // whatever text the filter field holds.
        myModel.reload(myModel.root as RootCheckedTreeNode)
        expandAllSubNodes(myModel.root as DefaultMutableTreeNode)

        // Only the root is cleared here; group nodes keep the state they were built with.
        if (getCheckedMethods().isEmpty()) {
            (myModel.root as RootCheckedTreeNode).isChecked = false
        }
        selectionPath = mySelectionPath
    }

    /**
     * Leaves are skipped because they cannot expand; only nodes with children are expanded and
     * descended into.
     */
    private fun expandAllSubNodes(node: DefaultMutableTreeNode) {
        expandPath(TreePath(node.path))
        node.children().toList().forEach { child ->
            val childNode = child as DefaultMutableTreeNode
            if (childNode.childCount != 0) {
                expandPath(TreePath(childNode.path))
                expandAllSubNodes(childNode)
            }
        }
    }

    fun getSelectedNode(): CheckedTreeNode? {
        return selectionPath?.lastPathComponent as? CheckedTreeNode
    }

    /**
     * Lowercases with Locale.ROOT so the result does not depend on the default locale; null or
     * blank text shows everything.
     */
    private fun filter(filter: String?) {
        val rootNode = model.root as RootCheckedTreeNode
        val filterLc = filter?.lowercase(Locale.ROOT)
        // Detaching children leaves childNodes intact, so hidden nodes come back when the filter
        // changes.
        rootNode.removeAllChildren()
        rootNode.filterNodes(filterLc)
        // A full reload is needed because filterNodes changes children without firing model
        // events.
        reloadTree()
        TreeUtil.expandAll(this)
    }

    private fun reloadTree() {
        (model as DefaultTreeModel).reload()
    }

    fun addMethodCheckedListener(listener: (DelegateMethod, isSelect: Boolean) -> Unit) {
        listeners += listener
    }

    override fun dispose() {
        listeners.clear()
    }

    /**
     * Needed because updateNodeValidationInfo only replaces info for methods that appear in its
     * previews.
     */
    fun clearNodeValidationInfo() {
        for (node in methodNodes.values) {
            node.validationInfo = emptyList()
        }
    }

    /**
     * Two previews for one method give that node both previews' validationInfo lists concatenated.
     * Previews without a method, or for a method without a node, are skipped, and nodes not
     * mentioned keep their previous info.
     */
    fun updateNodeValidationInfo(previews: List<DelegateStep.Preview>) {
        val methods = mutableMapOf<DelegateMethod?, MutableList<DelegateStep.Preview>>()
        for (preview in previews) {
            val key = preview.methodModel?.method
            val list = methods.computeIfAbsent(key) { mutableListOf() }
            list += preview
        }

        for (method: DelegateMethod? in methods.keys) {
            val node = methodNodes[method] ?: continue
            node.validationInfo = methods[method]?.flatMap { it.validationInfo } ?: emptyList()
        }
        // Repaints so the renderer draws with the new validation info.
        repaint()
    }

    class RootCheckedTreeNode : CheckedTreeNode() {
        // All top-level nodes, including those currently hidden by the filter
        val childNodes = mutableListOf<CheckedTreeNode>()

        /**
         * Each top-level CheckedTreeNode is recorded in childNodes once, even when filterNodes
         * re-adds it; other nodes are attached but not recorded.
         */
        override fun add(newChild: MutableTreeNode?) {
            (newChild as? CheckedTreeNode)?.let {
                if (!childNodes.contains(it)) {
                    childNodes += it
                }
            }
            super.add(newChild)
        }

        /**
         * With a null or blank filter every stored top-level node is shown and each group shows
         * all of its children. A group is shown only while at least one of its methods matches.
         */
        fun filterNodes(filter: String?) {
            // Detaches all children first, then re-attaches the matching ones in their stored
            // order.
            removeAllChildren()
            childNodes.filter {
                when {
                    filter == null || filter.isBlank() -> {
                        (it as? GroupCheckedTreeNode)?.filterNodes(filter)
                        true
                    }
                    // A group matches through its methods only, not its own name: with filter
                    // "get", a group holding getName and toString shows just getName, while a
                    // group with no matching method is hidden.
                    it is GroupCheckedTreeNode -> {
                        it.filterNodes(filter)
                        it.children().asIterator().hasNext()
                    }
                    it is MethodCheckedTreeNode -> {
                        it.name
                                .lowercase(Locale.ROOT)
                                .contains(filter, true)
                    }
                    else -> {
                        it.userObject.toString()
                                .lowercase(Locale.ROOT)
                                .contains(filter, true)
                    }
                }
            }.forEach { add(it) }
        }
    }

    /**
     * childNodes is the full, already sorted method list; the attached children are the subset
     * passing the latest filter.
     */
    inner class GroupCheckedTreeNode(
            val group: Any,
            val childNodes: List<MethodCheckedTreeNode>
    ) : CheckedTreeNode(group) {

        init {
            isChecked = false
        }

        val name: String get() = group.toString()

        fun filterNodes(filter: String?) {
            removeAllChildren()
            childNodes.filter {
                when {
                    filter == null || filter.isBlank() -> true
                    else -> {
                        it.name
                                .lowercase(Locale.ROOT)
                                .contains(filter, true)
                    }
                }
            }.forEach { add(it) }
        }
    }

    inner class MethodCheckedTreeNode(
            val delegateMethod: DelegateMethod
    ) : CheckedTreeNode(delegateMethod) {
        /**
         * Set by updateNodeValidationInfo and reset by clearNodeValidationInfo.
         */
        var validationInfo: List<ValidationInfo> = emptyList()

        init {
            isChecked = false
            toolTipText = SpringBundle.message("spring.delegate.viewOriginalMethodHelp")
        }

        val name: String get() = delegateMethod.name

        /**
         * Every call notifies all listeners, even when the state does not change, including the
         * unchecking in init.
         */
        override fun setChecked(checked: Boolean) {
            super.setChecked(checked)
            listeners.forEach { it.invoke(delegateMethod, checked) }
        }
    }

    /**
     * FilterComponent keeps up to 10 history entries under the given key.
     */
    private inner class MyFilterComponent(
            val tree: DelegateMethodsCheckBoxTree
    ) : FilterComponent("SELECT_DELEGATE_METHOD_FILTER_HISTORY", 10) {

        init {
            setBorder(JBUI.Borders.empty())
        }

        /**
         * Called by FilterComponent to apply the current text to the owning tree.
         */
        override fun filter() {
            val filter = getFilter()
            tree.filter(filter)
        }
    }
}
