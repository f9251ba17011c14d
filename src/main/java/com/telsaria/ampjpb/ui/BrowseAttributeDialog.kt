/*
 * Builds a tree of an entity's attributes for picking one attribute, or several when isMultiSelect
 * is set. createCenterPanel fills the tree synchronously from the bean found for
 * entityFqnSupplier, expands two levels, selects the node from findSelectNode and scrolls it to
 * the center. A double-click confirms the same way as OK. Top-level attributes are filtered, and
 * attributes whose type is an Entity are nested up to two more levels when related entities are
 * shown or the attribute is embedded. The tree field is set only in createCenterPanel, so
 * getPreferredFocusedComponent depends on that method having run first.
 */
package com.telsaria.ampjpb.ui

import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.telsaria.ampintellij.util.nonBlocking
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.JdbcAttributePsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.pojo.JdbcPojoBean
import com.telsaria.ampjpb.pojo.PojoBean
import com.telsaria.ampjpb.pojo.PojoBeanSearch
import com.telsaria.ampjpb.util.swing.whenMouseClicked
import com.intellij.ide.util.FileStructurePopup
import com.intellij.ide.util.treeView.NodeRenderer
import com.intellij.openapi.project.Project
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.TreeSpeedSearch
import com.intellij.ui.treeStructure.Tree
import com.intellij.util.ui.tree.TreeUtil
import java.awt.Dimension
import java.awt.event.MouseEvent
import javax.swing.JComponent
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeModel
import javax.swing.tree.TreePath
import javax.swing.tree.TreeSelectionModel

abstract class BrowseAttributeDialog(
    project: Project,
    private val showAttributesRelatedEntities: Boolean,
    private val entityFqnSupplier: () -> String,
    private val isMultiSelect: Boolean = false,
) : HDialogWrapper(project) {

    init {
        title = EntityResourceBundle.message("choose.attribute")
    }

    protected override fun createCenterPanel(): JComponent {
        val rootNode = DefaultMutableTreeNode()
        val treeModel = DefaultTreeModel(rootNode)
        val tree = Tree(treeModel)
        tree.selectionModel.selectionMode =
            if (isMultiSelect) TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION else TreeSelectionModel.SINGLE_TREE_SELECTION
        // Rows are 40% taller; for example, a 20-pixel row becomes 28.
        tree.rowHeight = (tree.rowHeight * 1.4).toInt()
        tree.cellRenderer = NodeRenderer()
        tree.isRootVisible = false
        tree.whenMouseClicked(disposable) { event: MouseEvent ->
            if (event.clickCount == 2) {
                doOKAction()
            }
        }
        this.tree = tree
        // Nodes must exist before the expand, select and scroll steps below; if no bean matches
        // the name, the root stays empty.
        nonBlocking { initTree(rootNode) }.executeSynchronously()
        TreeUtil.expand(tree, 2)
        val toSelectNode = findSelectNode(rootNode)
        val treePath = TreePath(toSelectNode.path)
        tree.selectionPath = treePath
        internalScroll(treePath)
        TreeSpeedSearch.installOn(tree, false) { path: TreePath ->
            TreeUtil.getLastUserObject(path)?.let { FileStructurePopup.getSpeedSearchText(it) }
        }
        return ToolbarDecorator.createDecorator(tree)
            .setPreferredSize(Dimension(250, 300)).createPanel()
    }

    /**
     * getRowForPath gives -1 for a path that is not shown, such as the hidden root chosen when
     * there are no attributes, and then nothing scrolls.
     */
    private fun internalScroll(path: TreePath) {
        val row = tree.getRowForPath(path)
        if (row != -1) {
            TreeUtil.showRowCentered(tree, row, true)
        }
    }

    override fun getPreferredFocusedComponent(): Tree {
        return tree
    }

    lateinit var tree: Tree

    /**
     * Subclasses may override this; by default it picks the first top-level attribute, or the root
     * itself when the tree is empty.
     */
    protected open fun findSelectNode(rootNode: DefaultMutableTreeNode): DefaultMutableTreeNode {
        return if (rootNode.childCount == 0) rootNode else rootNode.getChildAt(0) as DefaultMutableTreeNode
    }

    private fun initTree(rootNode: DefaultMutableTreeNode) {
        val bean = PojoBeanSearch.getInstance(project).findPojoByQualifiedName(entityFqnSupplier())
            ?: return
        initTree(rootNode, getApplicableBaseAttributes(bean), 0)
    }

    private fun getApplicableBaseAttributes(pojo: PojoBean): List<EntityAttribute> {
        return pojo.allAttributes
            .asSequence()
            .filterNot { it.isTransient }
            .filterNot {
                // For JDBC beans, association attributes are dropped unless they are aggregate
                // references; transient attributes are dropped for every bean.
                it is JdbcAttributePsi
                        && pojo is JdbcPojoBean
                        && it.mappingType == EntityAttribute.MappingType.ASSOCIATION
                        && !it.isAggregateReference
            }
            .toList()
    }

    private fun initTree(rootNode: DefaultMutableTreeNode, attributes: List<EntityAttribute>, idx: Int) {
        for (attribute in attributes) {
            val newNode = AttributeNode(attribute.getName())
            rootNode.add(newNode)
            // Depth is capped because only top-level nodes (idx 0) and their children (idx 1) can
            // expand. For example, order.customer.address shows address's attributes but goes no
            // deeper. Nested levels use allAttributes without the top-level filter.
            if (idx < 2) {
                if (showAttributesRelatedEntities || attribute.isEmbedded) {
                    // Attributes whose type is not an Entity stay as leaves.
                    val entity = attribute.getType() as? Entity ?: continue
                    initTree(newNode, entity.allAttributes, idx + 1)
                }
            }
        }
    }

    /**
     * The name is kept in a field rather than in userObject, and toString returns it as the node's
     * text.
     */
    class AttributeNode(val name: String) : DefaultMutableTreeNode() {
        override fun toString(): String {
            return name
        }
    }
}
