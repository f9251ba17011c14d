/*
 * A checkbox tree of entities drawn by EntityCheckboxTreeCellRenderer, whose default root holds a
 * placeholder pair.
 */
package com.telsaria.ampjpb.liquibase.action

import com.intellij.ui.CheckboxTree
import com.intellij.ui.CheckedTreeNode

class EntityCheckBoxTree(
    val rootNode: CheckedTreeNode = CheckedTreeNode(Pair(null, "root_node"))
) : CheckboxTree(EntityCheckboxTreeCellRenderer(), rootNode) {
}
