/*
 * Predicate that accepts only checked tree nodes; null and any other value give false.
 */
package com.telsaria.ampjpb.action.creation.projection

import com.intellij.ui.CheckedTreeNode

object DtoCreateDialogCheckedNodeFilter : (Any?) -> Boolean {

    override fun invoke(value: Any?) : Boolean {
        return value is CheckedTreeNode
    }
}
