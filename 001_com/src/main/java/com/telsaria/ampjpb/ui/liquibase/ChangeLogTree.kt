package com.telsaria.ampjpb.ui.liquibase

import com.intellij.openapi.actionSystem.AnActionEvent
import javax.swing.tree.DefaultMutableTreeNode

/**
 * Walks up from this node and returns the first node whose user object is T, or null; also stops
 * at a node with a null user object and returns that node.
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
 * Collects direct children with a user object of the given type or subtype; with isDeep,
 * descendants are added depth-first after each child.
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

fun AnActionEvent.setPresentationEnabled(isEnabled: Boolean) {
    // In the tree popup a disabled action is also hidden; elsewhere it stays visible but greyed.
    if (this.place == "changeLogTreePopup") {
        this.presentation.setEnabledAndVisible(isEnabled)
    } else {
        this.presentation.isEnabled = isEnabled
    }
}
