/*
 * A tree of change logs, change sets and changes shown in the preview dialog, plus helpers that
 * find nodes by the type of their user object. When initTree runs, a ChangeLogTreeBuilder fills
 * rootNode and ignoredNode through MyTreeModel, and the antagonist-change cache is then filled
 * from every change node below the root. MyTreeModel decides which drag-and-drop moves are allowed
 * and performs them. It flattens change sets dropped into a change set or the ignored node, and
 * removes nodes moved under the ignored node from the cache. createDecoratorPanel has to be called
 * to populate the tree, because it is what runs initTree.
 */
package com.telsaria.ampjpb.ui.liquibase

import com.intellij.openapi.actionSystem.AnActionEvent
import javax.swing.tree.DefaultMutableTreeNode
import com.telsaria.ampjpb.config.LiquibaseChange.DangerLevel
import com.telsaria.ampjpb.model.DataStore
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.liquibase.actions.OtherActionsGroup
import com.intellij.ide.dnd.TransferableList
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionToolbarPosition
import com.intellij.openapi.project.Project
import com.intellij.psi.xml.XmlTag
import com.intellij.ui.PopupHandler
import com.intellij.ui.RowsDnDSupport.RefinedDropSupport
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.TreeSpeedSearch
import com.intellij.ui.treeStructure.Tree
import com.intellij.util.ui.EditableModel
import com.intellij.util.ui.JBDimension
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.tree.TreeUtil
import java.awt.datatransfer.Transferable
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JTree
import javax.swing.TransferHandler
import javax.swing.tree.DefaultTreeModel
import javax.swing.tree.MutableTreeNode
import javax.swing.tree.TreeNode
import javax.swing.tree.TreePath
import javax.swing.tree.TreeSelectionModel

/**
 * Walks up from this node, itself included, to the nearest node whose user object is a T. The walk
 * also stops at the first node with a null user object and returns that node, and it returns null
 * when it runs past the root.
 */
inline fun <reified T> DefaultMutableTreeNode.getParentNodeOfUserObjectType(): DefaultMutableTreeNode? {
    var result: DefaultMutableTreeNode? = this
    while (result != null && result.userObject != null) {
        if (result.userObject is T) {
            break
        }

        result = result.parent as? DefaultMutableTreeNode;
    }

    return result
}

/**
 * Collects children whose user object is an instance of userObjectType or one of its subclasses.
 * With isDeep, each child's subtree is searched as well, in pre-order, so a match comes before its
 * matching descendants. Without isDeep, only direct children are checked, and children that are
 * not DefaultMutableTreeNode are skipped.
 */
fun DefaultMutableTreeNode.getChildrenNodeByUserObjectType(
    userObjectType: Class<*>, isDeep: Boolean = false
): Collection<DefaultMutableTreeNode> {

    val result = mutableListOf<DefaultMutableTreeNode>()

    for (i in 0 until this.childCount) {
        val childNode = this.getChildAt(i) as? DefaultMutableTreeNode ?: continue

        if (childNode.userObject != null && userObjectType.isAssignableFrom(childNode.userObject.javaClass)) {
            result.add(childNode)
        }

        if (isDeep) {
            result.addAll(
                childNode.getChildrenNodeByUserObjectType(userObjectType, isDeep)
            )
        }
    }

    return result
}

/**
 * In the tree popup a disabled action is also hidden; elsewhere it stays visible but greyed out.
 */
fun AnActionEvent.setPresentationEnabled(isEnabled: Boolean) {
    if (this.place == "changeLogTreePopup") {
        this.presentation.setEnabledAndVisible(isEnabled)
    } else {
        this.presentation.isEnabled = isEnabled
    }
}

open class ChangeLogTree(
    val project: Project,
    val changeLogs: Map<DataStore?, XmlTag>,
    val previewDialogSettings: PreviewDialogSettings,

    val actionGroup: String,
    val builder: ChangeLogTreeBuilder,
    val parentDisposable: Disposable
) : Tree() {

    companion object {
        const val IGNORED_NAME = "Ignored"
        /**
         * The place string passed to the popup handler. setPresentationEnabled compares against
         * the same literal, so the two must stay equal.
         */
        const val CHANGE_LOG_TREE_POPUP_ACTION_PLACE = "changeLogTreePopup"
    }

    /**
     * Set by the preview dialog after the tree is created.
     */
    var persistenceUnitName: String? = null

    /**
     * Invisible root whose direct children are the change log nodes. The builder receives
     * ignoredNode separately and decides where to attach it.
     */
    val rootNode = DefaultMutableTreeNode("Root")
    val ignoredNode = DefaultMutableTreeNode(IGNORED_NAME)

    /**
     * Initialized after rootNode, which MyTreeModel reads from this tree as its root; moving this
     * declaration above rootNode would hand it a null root.
     */
    val myTreeModel = MyTreeModel(this)

    /**
     * Index of create and drop changes for tables, columns and sequences, used by
     * isNodeContainsIntentions. It is rebuilt in initTree and pruned as nodes move under the
     * ignored node.
     */
    val antagonistChangesCache = AntagonistChangesCache()

    init {
        model = myTreeModel
        // Allows several unrelated rows to be selected at once, which multi-node drops and
        // selectChangesByDangerLevel rely on.
        selectionModel.selectionMode = TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION
    }

    fun getUserObject(node: TreeNode?) = (node as? DefaultMutableTreeNode)?.userObject

    /**
     * Wraps the tree in a panel with a top toolbar built from the action group named by
     * actionGroup plus an extra group of other actions, with the remove action disabled. Building
     * the panel also runs initTree.
     */
    fun createDecoratorPanel(): JPanel {
        val showOtherActionsCaption = LiquibaseResourceBundle.message("show.other.actions")
        val decoratedPanel = ToolbarDecorator.createDecorator(this)
            .setToolbarPosition(ActionToolbarPosition.TOP)
            .setPanelBorder(JBUI.Borders.empty())
            .setActionGroup(ActionManager.getInstance().getAction(actionGroup) as ActionGroup)
            .addExtraAction(OtherActionsGroup(this, showOtherActionsCaption))
            .disableRemoveAction()
            .setMinimumSize(JBDimension(200, 200))

        // Drag-and-drop support is forced only when the settings ask for it.
        if (previewDialogSettings.withDnD) {
            decoratedPanel.setForcedDnD()
        }

        val panel = decoratedPanel.createPanel()
        initTree()
        return panel
    }

    /**
     * Returns a new list of the node's direct children, so callers can change the tree while
     * iterating over it.
     */
    fun getChildren(node: DefaultMutableTreeNode): MutableList<DefaultMutableTreeNode> {
        val children = mutableListOf<DefaultMutableTreeNode>()
        for (i in 0 until node.childCount) {
            val child = node.getChildAt(i) as? DefaultMutableTreeNode ?: continue
            children.add(child)
        }
        return children
    }

    fun initTree() {
        isRootVisible = false

        showsRootHandles = true
        // only a multi-row selection is exported as a transferable
        transferHandler = object : TransferHandler() {
            // Returns null for a non-tree component or a missing selection. The selected paths are
            // copied into the transferable, and each path's text is the toString of its last node.
            override fun createTransferable(c: JComponent) : Transferable? {
                val tree = c as? JTree ?: return null
                val selection = tree.selectionPaths ?: return null
                if (selection.size <= 1) {
                    return null
                }
                val paths = selection.copyOf(selection.size)
                return object : TransferableList<TreePath>(*paths) {
                    override fun toString(path: TreePath)= path.lastPathComponent.toString()
                }
            }

            // Both move and copy are offered as source actions.
            override fun getSourceActions(c: JComponent) = MOVE or COPY
        }

        TreeUtil.installActions(this)
        // The popup uses the group named actionGroup with the suffix _popup, at the popup place
        // that makes setPresentationEnabled hide disabled items.
        PopupHandler.installPopupMenu(this, "${actionGroup}_popup", CHANGE_LOG_TREE_POPUP_ACTION_PLACE)

        // Speed search matches the text from nodeText: a file name, a change set id or a change's
        // presentable name.
        TreeSpeedSearch.installOn(this, false) { nodeText(it) }

        // The builder fills rootNode and ignoredNode. The cache is then built from the result, and
        // reload notifies the view of the whole new structure.
        builder.init(changeLogs, myTreeModel, rootNode, ignoredNode)

        collectAntagonistChangesCache()

        (model as DefaultTreeModel).reload()
    }

    /**
     * Rebuilds the cache from every change node below the root at any depth, calling compact only
     * after all nodes have been added.
     */
    private fun collectAntagonistChangesCache() {
        antagonistChangesCache.clear()
        val changeNodes = rootNode.getChildrenNodeByUserObjectType(ChangeModel::class.java, true)
        changeNodes.forEach {
            antagonistChangesCache.add(it)
        }
        antagonistChangesCache.compact()
    }

    /**
     * The last node of the lead selection path, or null when nothing is selected.
     */
    val selectedNode: DefaultMutableTreeNode?
        get() = selectionPath?.lastPathComponent as? DefaultMutableTreeNode

    val selectedNodes: Collection<DefaultMutableTreeNode>
        get() = selectionPaths?.map { it.lastPathComponent }?.filterIsInstance<DefaultMutableTreeNode>() ?: emptyList()

    /**
     * Adds to the current selection, without clearing it, every change set whose overall level
     * equals dangerLevel.
     */
    open fun selectChangesByDangerLevel(dangerLevel: DangerLevel) {
        val changeSetNodes = rootNode.getChildrenNodeByUserObjectType(ChangeSetModel::class.java, true)
        changeSetNodes.forEach {
            val changeSetNode = it
            if (getDangerLevel(changeSetNode) == dangerLevel) {
                addSelectionPath(TreePath(changeSetNode.path))
            }
        }
    }

    /**
     * A change node reports its own level; any other node takes the most severe level among all
     * changes beneath it, checked DANGER first, then CAUTION, then the lowest level. For example,
     * a change set holding one CAUTION change and one DANGER change counts as DANGER, and a change
     * set with no changes gives null.
     */
    private fun getDangerLevel(node: DefaultMutableTreeNode): DangerLevel? {
        val changeSetModel = node.userObject
        if (changeSetModel is ChangeModel) {
            return changeSetModel.dangerLevel
        }

        val changeNodes = node.getChildrenNodeByUserObjectType(ChangeModel::class.java, true)
        return when {
            hasDangerLevel(changeNodes, DangerLevel.DANGER) -> DangerLevel.DANGER
            hasDangerLevel(changeNodes, DangerLevel.CAUTION) -> DangerLevel.CAUTION
            hasDangerLevel(changeNodes, DangerLevel.SAFE) -> DangerLevel.SAFE
            else -> null
        }
    }

    private fun hasDangerLevel(nodes: Collection<DefaultMutableTreeNode>, dangerLevel: DangerLevel) =
        nodes.mapNotNull { it.userObject }
            .filterIsInstance<ChangeModel>()
            .any { it.dangerLevel == dangerLevel }

    fun updateSelectedNode() {
        val node = selectedNode ?: return
        myTreeModel.nodeChanged(node)
    }

    /**
     * addNotNullConstraint always reports intentions. Other tags report intentions only when this
     * node is in the matching create or drop list of the cache, with columns looked up through the
     * change's XML tag; any other tag name gives false.
     */
    fun isNodeContainsIntentions(node: DefaultMutableTreeNode, tagName: String): Boolean {
        if ("addNotNullConstraint" == tagName) return true

        val changeModel = node.userObject as? ChangeModel
        val xmlTag = changeModel?.xmlTag
        when (tagName) {
            "createTable" -> return antagonistChangesCache.tables.createChanges.contains(node)
            "dropTable" -> return antagonistChangesCache.tables.dropChanges.contains(node)
            "addColumn" -> return antagonistChangesCache.findColumnChangeItem(xmlTag)?.createChanges?.contains(node) ?: false
            "dropColumn" -> return antagonistChangesCache.findColumnChangeItem(xmlTag)?.dropChanges?.contains(node) ?: false
            "createSequence" -> return antagonistChangesCache.sequences.createChanges.contains(node)
            "dropSequence" -> return antagonistChangesCache.sequences.dropChanges.contains(node)

            else -> return false
        }
    }

    /**
     * The node shown at a visible row, or null when that row does not exist.
     */
    fun getNodeAt(row: Int) = getPathForRow(row)?.lastPathComponent as? DefaultMutableTreeNode

    /**
     * A change may be dropped into a change set or the ignored node, and a change set into a
     * change log or the ignored node. Subclasses can widen these rules.
     */
    protected open fun isDragInto(draggedUserObject: Any?, targetUserObject: Any?): Boolean {
        return (draggedUserObject is ChangeModel && (targetUserObject is ChangeSetModel || targetUserObject == IGNORED_NAME))
                || (draggedUserObject is ChangeSetModel && (targetUserObject is ChangeLogModel || targetUserObject == IGNORED_NAME))
    }

    /**
     * Removes a change node from every create and drop list in the cache so it no longer counts;
     * other node types are ignored.
     */
    fun removeNodeFromCache(selectedNode: DefaultMutableTreeNode) {
        val changeModel = selectedNode.userObject
        if (changeModel !is ChangeModel) {
            return
        }
        antagonistChangesCache.tables.removeNode(selectedNode)
        antagonistChangesCache.sequences.removeNode(selectedNode)
        antagonistChangesCache.columns.values.forEach { it.removeNode(selectedNode) }
    }

    /**
     * The text speed search matches against, chosen by the type of the node's user object.
     */
    private fun nodeText(path: TreePath): String {
        val node = path.lastPathComponent as DefaultMutableTreeNode
        val userObject = node.userObject
        return when (userObject) {
            is ChangeLogModel -> userObject.fileName
            is ChangeSetModel -> userObject.id
            is ChangeModel -> userObject.presentableName

            is String -> userObject

            else -> userObject.toString()
        }
    }

    /**
     * A tree model that also implements the row-based drag-and-drop contract. Plain row add,
     * remove and exchange do nothing, and canExchangeRows is false, so all moves go through
     * canDrop and drop.
     */
    open inner class MyTreeModel(val tree: ChangeLogTree) : DefaultTreeModel(tree.rootNode), EditableModel, RefinedDropSupport {
        override fun addRow() {

        }

        override fun removeRow(idx: Int) {
        }

        override fun exchangeRows(oldIndex: Int, newIndex: Int) {
        }

        override fun canExchangeRows(oldIndex: Int, newIndex: Int) = false

        /**
         * Rejects indexes outside the visible rows, then requires every selected node to be
         * droppable at the target; a node dropped onto itself is refused. The !! holds because the
         * range check has already made newIndex a visible row.
         */
        override fun canDrop(oldIndex: Int, newIndex: Int, position: RefinedDropSupport.Position): Boolean {
            if (rowCount <= oldIndex || rowCount <= newIndex || oldIndex < 0 || newIndex < 0)
                return false
            val draggedPaths = selectionPaths ?: return false

            val targetNode = getNodeAt(newIndex)!!
            draggedPaths.forEach {
                val draggedNode = it.lastPathComponent as DefaultMutableTreeNode
                if (draggedNode == targetNode) {
                    return false
                }
                if (!canDrop(draggedNode, targetNode, position)) {
                    return false
                }
            }

            return true
        }

        /**
         * The rules apply in this order: the ignored node never moves, and no node goes into its
         * own subtree. Only change logs may go onto the root, and INTO follows isDragInto. Next to
         * a child of the root only change logs may go, and a change may not land next to a change
         * log or change set. Anything else is allowed.
         */
        private fun canDrop(draggedNode: DefaultMutableTreeNode, targetNode: DefaultMutableTreeNode, position: RefinedDropSupport.Position): Boolean {
            val draggedUserObject = draggedNode.userObject
            val targetUserObject = targetNode.userObject

            if (draggedUserObject == IGNORED_NAME) {
                return false
            }
            // A node cannot be dropped beside or into one of its own descendants.
            if (targetNode.isNodeAncestor(draggedNode)) {
                return false
            }
            if (targetNode == rootNode) {
                return draggedUserObject is ChangeLogModel
            }
            if (position == RefinedDropSupport.Position.INTO) {
                return isDragInto(draggedUserObject, targetUserObject)
            }

            // The target has a parent, because the root case returned above.
            val targetParentNode = targetNode.parent as DefaultMutableTreeNode
            if (targetParentNode == rootNode) {
                return draggedUserObject is ChangeLogModel
            }

            if (draggedUserObject is ChangeModel) {
                if (targetUserObject is ChangeLogModel || targetUserObject is ChangeSetModel) {
                    return false
                }
            }
            // Change logs may sit only directly under the root.
            if (draggedUserObject is ChangeLogModel && targetParentNode != rootNode) {
                return false
            }

            return true
        }

        /**
         * Tells the drag support whether hovering over newIndex means dropping INTO that node. It
         * decides from the node at oldIndex, while canDrop and drop work on the whole selection.
         */
        override fun isDropInto(component: JComponent?, oldIndex: Int, newIndex: Int): Boolean {
            val draggedNode = getNodeAt(oldIndex) ?: return false
            val targetNode = getNodeAt(newIndex) ?: return false

            val draggedUserObject = draggedNode.userObject
            val targetUserObject = targetNode.userObject

            return isDragInto(draggedUserObject, targetUserObject)
        }

        /**
         * Moves each selected node in selection order. INTO appends the node as the target's last
         * child. ABOVE and BELOW remove the node first and only then read the target's index, so
         * the index is right even when the node comes from the same parent. For example, children
         * a, b, c with a moved BELOW c: after removal c is at index 1, so a is inserted at 2,
         * giving b, c, a.
         */
        override fun drop(oldIndex: Int, newIndex: Int, position: RefinedDropSupport.Position) {
            val selectedPaths = selectionPaths ?: return
            val targetNode = getNodeAt(newIndex)!!
            val targetParentNode = targetNode.parent as DefaultMutableTreeNode
            selectedPaths.forEach {
                val selectedNode = it.lastPathComponent as DefaultMutableTreeNode
                // Expansion is read before the move, because removing a node from the model
                // discards the expanded state of its path.
                val expanded = isExpanded(TreePath(it.path))
                if (position == RefinedDropSupport.Position.INTO) {
                    removeNodeFromParent(selectedNode)
                    insertNodeInto(selectedNode, targetNode, targetNode.childCount)
                }
                else {
                    removeNodeFromParent(selectedNode)
                    var index = targetParentNode.getIndex(targetNode)
                    if (position == RefinedDropSupport.Position.BELOW) {
                        index++
                    }
                    insertNodeInto(selectedNode, targetParentNode, index)
                }
                val treePath = TreePath(selectedNode.path)
                // Each iteration replaces the selection, so the selection ends on the last node
                // moved.
                selectionPath = treePath
                if (expanded) {
                    expandPath(treePath)
                }
            }
        }

        /**
         * Under the ignored node, any node other than a flattened change set is removed from the
         * cache. An index past the end is clamped: with 3 children, index 5 becomes 3, which
         * appends. When a change set is flattened, its children are listed before the loop,
         * because each insertion detaches one from newChild. They are inserted one after another
         * from index, in their original order, and the emptied change set node is not inserted.
         */
        override fun insertNodeInto(newChild: MutableTreeNode, parent: MutableTreeNode, index: Int) {
            // a change set put into a change set or the ignored node hands over its changes instead of itself
            val parentUserObject = getUserObject(parent)
            val childUserObject = getUserObject(newChild)
            if ((parentUserObject is ChangeSetModel || parentUserObject == IGNORED_NAME) && childUserObject is ChangeSetModel) {
                val droppedNodes =
                    (0 until newChild.childCount).map { newChild.getChildAt(it) }.filterIsInstance<DefaultMutableTreeNode>()
                var offsetIdx = index
                droppedNodes.forEach { droppedNode ->
                    tree.removeNodeFromCache(droppedNode)
                    super.insertNodeInto(droppedNode, parent, offsetIdx++)
                }
            } else {
                if (newChild is DefaultMutableTreeNode && parentUserObject == IGNORED_NAME) {
                    tree.removeNodeFromCache(newChild)
                }
                val parentCount = parent.childCount
                super.insertNodeInto(newChild, parent, if (index > parentCount) parentCount else index)
            }
        }
    }
}
