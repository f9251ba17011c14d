/*
 * Base for name-keyed tree nodes: getOrCreateChild reuses a child with the same name or builds one
 * through the subclass's createNode.
 */
package com.telsaria.ampintellij.ui.toolwindow

abstract class AmplicodeToolWindowNode<T : AmplicodeToolWindowNode<T>>(
    val name: String
) {
    val children: MutableSet<T> = mutableSetOf()

    fun getOrCreateChild(name: String): T =
        children.firstOrNull { it.name == name } ?: createNode(name).also { children.add(it) }

    abstract fun createNode(name: String): T
}
