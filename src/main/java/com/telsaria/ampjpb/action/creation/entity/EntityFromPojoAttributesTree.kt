/*
 * Builds the checkbox tree of POJO attributes, using the POJO renderer unless another is given. It
 * also offers two helpers that sort a node's direct children by their state. The dialog and
 * renderer both follow the rule that a checked but disabled node is an id.
 */
package com.telsaria.ampjpb.action.creation.entity

import com.telsaria.ampjpb.action.creation.projection.AbstractAttributesTreeDialog
import com.intellij.ui.CheckboxTree
import com.intellij.ui.CheckedTreeNode

class EntityFromPojoAttributesTree(
        val root: CheckedTreeNode,
        renderer: CheckboxTree.CheckboxTreeCellRenderer = EntityFromPojoCheckboxTreeCellRenderer()
) : AttributesTree(renderer, root) {
    companion object {
        /**
         * Checked and disabled children count as ids; grandchildren are not visited.
         */
        fun getSelectedIdNodes(node: CheckedTreeNode): List<CheckedTreeNode> =
                node.children().iterator().asSequence()
                        .filter { it is CheckedTreeNode && !it.isEnabled && it.isChecked } // id attribute node
                        .map { it as CheckedTreeNode }
                        .toList()

        /**
         * Enabled children count as chosen when they are checked or have a checked node below
         * them.
         */
        fun getOtherSelectedNodes(node: CheckedTreeNode): List<CheckedTreeNode> =
                node.children().iterator().asSequence()
                        .filter { it is CheckedTreeNode && (it.isChecked || AbstractAttributesTreeDialog.hasCheckedChildNode(it)) && it.isEnabled }
                        .map { it as CheckedTreeNode }
                        .toList()
    }
}
