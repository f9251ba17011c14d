/*
 * Base dialog that shows a checkable attribute tree under a hidden root node, with a detail panel
 * on the right and an error label. Subclasses fill the tree through initAttrNode, which
 * updateAttributes calls after clearing the root, and they supply per-node validation and choose
 * the detail panel. On OK, validateTreeNodes checks each top-level node and then requires at least
 * one checked node. Only after that do savePropertyValues, commit and the inherited OK handling
 * run. initRightPanel and initErrorLabel must be called before anything that reads rightPanel or
 * errorLabel, since both are lateinit.
 */
package com.telsaria.ampjpb.action.creation.projection

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampjpb.action.creation.ClassAndPackageCreationDialog
import com.telsaria.ampjpb.action.creation.entity.AbstractAttributePanel
import com.telsaria.ampjpb.action.creation.entity.AttributesTree
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory
import com.intellij.psi.impl.file.PsiDirectoryFactory
import com.intellij.ui.CheckedTreeNode
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.components.JBLabel
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import java.awt.BorderLayout
import java.awt.Component
import java.util.Collections
import java.util.regex.Pattern
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeModel
import javax.swing.tree.TreeNode
import javax.swing.tree.TreePath

@Suppress("UnstableApiUsage")
abstract class AbstractAttributesTreeDialog<Result, Class : Any, Attributes : Any,
        NodeModel : AbstractAttributeNodeModel, Panel : AbstractAttributePanel<NodeModel>> (
    project: Project,
    directory: PsiDirectory,
    title: String
) : ClassAndPackageCreationDialog<List<Result>>(project, directory, title) {

    companion object {
        /**
         * matches() needs the whole name to fit: a word boundary, one or more uppercase letters,
         * then word characters or '$'. So "OrderDto" and "ORDER_1" match, but "orderDto" does not.
         */
        val CLASS_NAME_PATTERN: Pattern = Pattern.compile("\\b[A-Z]+[\\w$]*")

        /**
         * The JvmName is needed because this extension and the plain hasCheckedChildNode(node)
         * below would otherwise compile to the same JVM signature.
         */
        @JvmName("hasCheckedChildNodeExt")
        fun CheckedTreeNode.hasCheckedChildNode(): Boolean {
            // Searches depth-first and returns true on the first checked descendant. A child that
            // is not a CheckedTreeNode ends the scan with false.
            for (i in 0 until childCount) {
                val node = getChildAt(i) as? CheckedTreeNode ?: return false
                if (node.isChecked || node.hasCheckedChildNode()) {
                    return true
                }
            }
            return false
        }

        @JvmName("checkedChildNodeCountExt")
        fun CheckedTreeNode.checkedChildNodeCount(): Int {
            // Counts direct children that are checked themselves or have a checked descendant,
            // skipping children that are not CheckedTreeNodes. For children [checked leaf,
            // unchecked node with checked grandchild, unchecked leaf], the result is 2.
            return Collections.list(children()).count {
                val node = it as? CheckedTreeNode ?: return@count false
                node.isChecked || node.hasCheckedChildNode()
            }
        }

        fun hasCheckedChildNode(node: CheckedTreeNode): Boolean = node.hasCheckedChildNode()

        fun checkedChildNodeCount(node: CheckedTreeNode): Int = node.checkedChildNodeCount()
    }

    val owningProject: Project
        get() = project

    /**
     * The root's user object is a Pair, not an AbstractAttributeNodeModel, so the walk in
     * validateNodeName never adds it to a name.
     */
    protected var rootAttrNode = CheckedTreeNode(null to "root_node")

    lateinit var attributesTree: AttributesTree

    protected lateinit var errorLabel: JBLabel
    protected lateinit var rightPanel: JPanel

    /**
     * With the default lambdas every node starts unchecked and enabled.
     */
    abstract fun initAttrNode(myClass: Class,
                              treeNode: CheckedTreeNode,
                              nodeChecked: (Attributes) -> Boolean = { false },
                              nodeEnabled: (CheckedTreeNode) -> Boolean = { true }
    )

    override fun setupTopPanel() {
        // NO-OP
    }

    protected abstract fun getCurrentSimplePanel(components: Array<Component>): Panel?

    protected val selectedNode: CheckedTreeNode?
        get() = attributesTree.selectedNode

    protected fun initRightPanel() {
        rightPanel = JPanel(BorderLayout())
        rightPanel.border = JBUI.Borders.emptyLeft(JBUI.scale(6))
    }

    protected fun initErrorLabel() {
        errorLabel = JBLabel().apply {
            foreground = UIUtil.getErrorForeground()
            isVisible = false
        }
    }

    protected fun refreshRightPanel() {
        rightPanel.revalidate()
        rightPanel.repaint()
    }

    protected open fun getDecorator(): ToolbarDecorator {
        return AttributesTreeDecoratorFactory.getInstance(project).getDecorator(attributesTree, rootAttrNode)
    }

    /**
     * Validates the top-level attribute nodes and requires at least one of them to be checked.
     * @return true if validation succeed
     */
    protected open fun validateTreeNodes(): Boolean {
        var isAnyNodeChecked = false
        // Both sets are shared by all top-level calls to validateTreeNode, so duplicates are
        // caught across the whole tree. The class fully qualified names start with the class being
        // created.
        val classModelFqns = mutableSetOf("${getPackageName()}.${classNameField.text}")
        val selectedNodesName = mutableSetOf<String>()
        (0 until rootAttrNode.childCount)
            .map { rootAttrNode.getChildAt(it) }
            .filterIsInstance<CheckedTreeNode>()
            .forEach { attrNode ->
                isAnyNodeChecked = isAnyNodeChecked || attrNode.isChecked || attrNode.hasCheckedChildNode()
                // Stops at the first node that fails, so the "no attributes selected" message
                // appears only when every node is valid.
                val validateTreeNode = validateTreeNode(attrNode, classModelFqns, selectedNodesName)
                if (!validateTreeNode) {
                    return false
                }
            }

        if (!isAnyNodeChecked) {
            val message = EntityResourceBundle.message("no.attributes.selected")
            setCustomErrorText(message)
            return false
        }

        return true
    }

    protected abstract fun validateTreeNode(
        attrNode: CheckedTreeNode,
        classModelFqns: MutableSet<String> = mutableSetOf(),
        selectedNodeNames: MutableSet<String> = mutableSetOf()
    ): Boolean

    /**
     * Builds a dotted path from the node's model ancestors, stopping below the root. For example,
     * "street" under "address" gives "address.street". A repeated path selects the node and flags
     * its "name" field; a node without a model always passes, and a null name counts as "".
     */
    fun validateNodeName(attrNode: CheckedTreeNode, selectedNodeNames: MutableSet<String>): Boolean {
        val checkedTreeNode = attrNode.parent as? CheckedTreeNode
        val userObject = attrNode.userObject
        if (userObject !is AbstractAttributeNodeModel) return true

        var parent = checkedTreeNode
        var nodeName: String = userObject.name ?: ""
        while (parent != null && parent.userObject is AbstractAttributeNodeModel && !parent.isRoot) {
            nodeName = "${(parent.userObject as? AbstractAttributeNodeModel)?.name}.$nodeName"
            parent = parent.parent as? CheckedTreeNode
        }

        if (!selectedNodeNames.add(nodeName)) {
            return attrNode.errorDetailsFiled(MainResourceBundle.message("field.exists"), "name")
        }

        return true
    }

    protected fun isValidPackageName(packageName: String?): Boolean {
        // A null name is rejected without consulting the directory factory.
        return packageName != null && PsiDirectoryFactory.getInstance(project).isValidPackageName(packageName)
    }

    protected fun isValidClassName(className: String): Boolean {
        return CLASS_NAME_PATTERN.matcher(className).matches()
    }

    protected fun errorDetailsFiled(node: DefaultMutableTreeNode, errorMsg: String?, propertyId: String): Boolean =
        node.errorDetailsFiled(errorMsg, propertyId)

    @JvmName("errorDetailsFiledExt")
    protected fun DefaultMutableTreeNode.errorDetailsFiled(errorMsg: String?, propertyId: String): Boolean {
        val toSelectPath = TreePath(this.path)

        if (attributesTree.selectionPath != toSelectPath)
            attributesTree.selectionPath = toSelectPath

        ApplicationManager.getApplication().invokeLater {
            var component: JComponent? = null

            val currentSimplePanel = getCurrentSimplePanel(rightPanel.components)

            currentSimplePanel?.let {
                component = it.getField(propertyId)
                component?.requestFocus()
                if (errorMsg != null) {
                    currentSimplePanel.setErrorLabel(errorMsg)
                }
            }
        }

        return false
    }

    protected fun updateAttributes(myClass: Class?) {
        // A null class leaves the tree empty. nodeStructureChanged is still needed so the tree
        // redraws after the children are removed.
        rootAttrNode.removeAllChildren()
        if (myClass != null) {
            initAttrNode(myClass, rootAttrNode)
        }

        (attributesTree.model as DefaultTreeModel).nodeStructureChanged(rootAttrNode as TreeNode?)
    }

    override fun doOKAction() {
        // If validation fails, nothing is saved or committed and the dialog stays open.
        if (okAction.isEnabled && validateTreeNodes()) {
            savePropertyValues()
            commit()
            super.doOKAction()
        }
    }

    protected open fun savePropertyValues() {
        // NOP
    }

    abstract fun convertToSpecificClassName(className: String): String

    abstract fun getPostfix(): String

    protected open fun setCustomErrorText(message: String) {
        // Nothing in this class hides the label again once it is shown.
        errorLabel.isVisible = true
        errorLabel.text = message
    }
}
