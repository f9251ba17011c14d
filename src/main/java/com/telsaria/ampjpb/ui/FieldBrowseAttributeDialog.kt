/*
 * Shows an attribute tree for the entity given by the field's entityFqnSupplier and ties it to
 * that field in both directions. When the dialog opens, findSelectNode follows the field's current
 * dotted text down the tree to pick the node to select. On commit, the chain of AttributeNodes
 * from the root to the selected node is joined with dots and written back into the field, with the
 * caret placed at the end.
 */
package com.telsaria.ampjpb.ui

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.sdeditor.STextFieldWithCompletion
import com.intellij.openapi.editor.ScrollType
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.TreeNode

class FieldBrowseAttributeDialog(project:Project,
private val completionField:HEntityAttributeAutoCompletionField,
showAttributesRelatedEntities:Boolean):
    BrowseAttributeDialog(project,showAttributesRelatedEntities,completionField.entityFqnSupplier) {

    init {
        // init() runs after completionField has been assigned by the primary constructor.
        init()
    }

    override fun commit() {
        // Only the first selected AttributeNode counts. When none is selected, the field is left
        // as it was.
        val selectedNodes=tree.getSelectedNodes(BrowseAttributeDialog.AttributeNode::class.java,null)
        if (selectedNodes.isEmpty()) return
        val attributeNode=selectedNodes[0]
        val path=attributeNode.path
        // Nodes on the path that are not AttributeNodes are skipped. A path of root, then address,
        // then city becomes "address.city".
        val attrPath=path.filterIsInstance<BrowseAttributeDialog.AttributeNode>().joinToString("."){it.name}
        completionField.setText(attrPath)
        // The editor may be null, in which case only the text is set.
        completionField.childComponent.editor?.let {
            it.caretModel.moveToOffset(attrPath.length)
            it.scrollingModel.scrollToCaret(ScrollType.RELATIVE)
        }
    }

    override fun findSelectNode(rootNode: DefaultMutableTreeNode): DefaultMutableTreeNode {
        // The fallback is the root's first child, or the root itself when it has no children.
        val defaultSelectNode=if (rootNode.childCount==0) rootNode else rootNode.getChildAt(0) as DefaultMutableTreeNode
        val text=completionField.text
        if (StringUtil.isEmpty(text)) return defaultSelectNode
        // Walk the tree along the dot-separated attribute path
        val splitted=text.trim().split("\\.".toRegex())
        var foundNode=rootNode
        for (part in splitted) {
            foundNode = findNodeByPresentation(foundNode, part) ?: return defaultSelectNode
        }
        return foundNode
    }

    /**
     * Only direct children are searched. The first AttributeNode whose name equals part exactly
     * wins, and other node types are ignored.
     */
    private fun findNodeByPresentation(root: DefaultMutableTreeNode, part: String): DefaultMutableTreeNode? {
        for (i in 0 until root.childCount) {
            val childAt = root.getChildAt(i)
            if (childAt is BrowseAttributeDialog.AttributeNode && part == childAt.name) {
                return childAt as DefaultMutableTreeNode
            }
        }
        return null
    }
}
