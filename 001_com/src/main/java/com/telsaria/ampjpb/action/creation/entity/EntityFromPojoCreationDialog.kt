package com.telsaria.ampjpb.action.creation.entity

import com.intellij.ui.CheckedTreeNode

/**
 * Inserts at a given position instead of appending, as the plain add overload does.
 */
fun CheckedTreeNode.add(newChild: CheckedTreeNode, index: Int) = insert(newChild, index)
