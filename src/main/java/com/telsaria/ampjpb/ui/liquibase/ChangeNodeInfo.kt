/*
 * Wraps a change node with the display text "tagName (presentableName)", which is null for
 * non-change nodes, and a selection flag that starts true.
 */
package com.telsaria.ampjpb.ui.liquibase

import javax.swing.tree.DefaultMutableTreeNode

class ChangeNodeInfo(val changeNode: DefaultMutableTreeNode) {

    val presentableText: String? = changeNode.userObject.run {
        if (this is ChangeModel) {
            "$tagName ($presentableName)"
        } else {
            null
        }
    }

    var isSelected = true
}
