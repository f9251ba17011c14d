/*
 * A CheckedTreeNode whose name setter also replaces userObject, the value the tree shows, so
 * changing name changes the caption.
 */
package com.telsaria.ampjpb.ui.re

import com.intellij.ui.CheckedTreeNode

/**
 * Node of the reverse engineering column tree: a group (mapped columns, columns, references) or,
 * as [DbColumnTreeNode], one column. The [name] is the caption the tree shows.
 */
open class ReverseEngineeringTreeNode(name: String? = null) : CheckedTreeNode(name) {
    var name: String? = name
        set(value) {
            field = value
            userObject = value
        }
}
