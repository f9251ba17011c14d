package com.telsaria.ampintellij.ui.ptable

/**
 * Implements the very basic case of a categorized table item with [groupName] defined as the key of the category
 */
open class PTableGroupImpl(
    name: String, val needToExpand: Boolean = true,
    private val tooltipProvider: (() -> String?)? = null
) :
    PTableGroupItem() {

    /**
     * The group name serves as the category key and is also what toString() returns.
     */
    private val groupName: String = name

    override fun getName(): String {
        return groupName
    }

    /**
     * Evaluated on each request; null if no provider was given.
     */
    override fun getTooltipText(): String? {
        return tooltipProvider?.invoke()
    }

    override fun toString(): String {
        return groupName
    }
}
