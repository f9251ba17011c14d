/*
 * Builds the checkbox tree used for bulk selection, with a root holding three section nodes in a
 * fixed order: mapped relations, tables and views. initRelations fills the sections and refreshes
 * the model, and filter narrows every section and reloads the whole tree. Lookups by table query
 * the sections in that same order. Only one path can be selected at a time.
 */
package com.telsaria.ampjpb.ui.re.bulk

import com.telsaria.ampjpb.model.EntityModel
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.intellij.openapi.project.Project
import com.intellij.ui.CheckboxTree
import com.intellij.ui.CheckedTreeNode
import com.intellij.util.ui.tree.TreeUtil
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeModel
import javax.swing.tree.TreePath
import javax.swing.tree.TreeSelectionModel

open class EntityRelationTree(
    val project: Project,
    filterSupplier: () -> String,
    private val rootNode: CheckedTreeNode = CheckedTreeNode("root_node")
) : CheckboxTree(EntityRelationTreeCellRender(filterSupplier), rootNode) {
    val mappedRelationsNode: SectionRelationsNode
    val tablesNode: SectionRelationsNode
    val viewsNode: SectionRelationsNode

    init {
        mappedRelationsNode = SectionRelationsNode(EntityResourceBundle.message("mapped.relations")).also {
            it.isEnabled = false
        }
        tablesNode = SectionRelationsNode(EntityResourceBundle.message("tables"))
        viewsNode = SectionRelationsNode(EntityResourceBundle.message("views"))
        rootNode.add(mappedRelationsNode)
        rootNode.add(tablesNode)
        rootNode.add(viewsNode)
        selectionModel.selectionMode = TreeSelectionModel.SINGLE_TREE_SELECTION
    }

    val selectedNode
        get() = selectionPath?.lastPathComponent as? CheckedTreeNode

    fun initRelations(
        mappedRelationsNodes: List<RelationNode>,
        tablesNodes: List<RelationNode>,
        viewsNodes: List<RelationNode>
    ) {
        mappedRelationsNode.setRelations(mappedRelationsNodes, tablesNodes)
        tablesNode.setRelations(tablesNodes, mappedRelationsNodes)
        viewsNode.setRelations(viewsNodes)
        // An empty views section is disabled and forced unchecked.
        viewsNode.isEnabled = viewsNodes.isNotEmpty()
        if (!viewsNode.isEnabled) {
            viewsNode.isChecked = false
        }
        // The structure change is signalled from the root so all three sections redraw, and then
        // only the tables section is expanded.
        updateNode(rootNode)
        expandPath(TreePath(tablesNode.path))
    }

    fun updateNode(node: DefaultMutableTreeNode) {
        (model as DefaultTreeModel).nodeStructureChanged(node)
    }

    fun isNodeVisible(relationNode: RelationNode): Boolean {
        return mappedRelationsNode.isNodeVisible(relationNode)
                || tablesNode.isNodeVisible(relationNode)
                || viewsNode.isNodeVisible(relationNode)
    }

    fun filter(filter: String?) {
        mappedRelationsNode.filterNodes(filter)
        tablesNode.filterNodes(filter)
        viewsNode.filterNodes(filter)
        (model as DefaultTreeModel).reload()
        TreeUtil.expandAll(this)
    }

    /**
     * Views are not consulted, so a table listed only under views gives false.
     */
    fun isTableSelected(table: String): Boolean {
        return mappedRelationsNode.isRelationSelected(project, table)
                || tablesNode.isRelationSelected(project, table)
    }

    fun findRelationEntityByTable(tableName: String): EntityModel? {
        // Sections are searched in the order mapped relations, tables, views. A match whose entity
        // is not an EntityModel is skipped and the next section is tried, so null comes back only
        // when no section yields one.
        return rootNode.children().iterator().asSequence()
            .filterIsInstance<SectionRelationsNode>()
            .mapNotNull {
                it.findRelationNodeByTableName(project, tableName)?.entity as? EntityModel
            }
            .firstOrNull()
    }
}
